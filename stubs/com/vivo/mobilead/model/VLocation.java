// Stand-in for the ad network client library's location value, which the app never fills.
package com.vivo.mobilead.model;

public class VLocation {
}

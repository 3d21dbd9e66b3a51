package com.vivo.adloadsdk.datareporter;

import java.util.HashMap;

/**
 * The host's report channel: its report type and where the runtime's reports go.
 */
public abstract class ReportHelper {

    public abstract int getType();

    public abstract void report(String key, HashMap<String, String> map);
}

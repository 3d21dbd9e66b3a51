/*
 * Immutable pair of an outcome flag and a message describing a plugin file-stream attempt.
 */
package com.vivo.mobilead.appstorePlugin;

public class FileStreamResult {

    public final boolean success;

    public final String message;

    public FileStreamResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}

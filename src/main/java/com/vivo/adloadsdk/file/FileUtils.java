/*
 * File helpers for plugin APKs: a validity check on the APK path, extraction of one ABI's native
 * libraries from the archive, and recursive deletion.
 */
package com.vivo.adloadsdk.file;

import android.text.TextUtils;

import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the plugin's APK is a non-empty file on disk.
     */
    public static boolean isPluginFileValid(Plugin plugin) {
        if (plugin == null || TextUtils.isEmpty(plugin.apkFilePath)) {
            return false;
        }
        File file = new File(plugin.apkFilePath);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Unzips the APK's lib/&lt;abi&gt;/*.so entries into dir, by file name.
     */
    public static void copyLib(File apk, String abi, String dir) throws IOException {
        String prefix = "lib/" + abi + "/";
        File libDir = new File(dir);
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Skips directories, entries outside lib/<abi>/, names not ending in .so and
                // anything in a subfolder. With abi arm64-v8a, lib/arm64-v8a/libx.so is copied as
                // libx.so, but lib/arm64-v8a/sub/liby.so is skipped because a slash follows the
                // prefix.
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so")
                        || name.indexOf('/', prefix.length()) >= 0) {
                    continue;
                }
                // The directory is created only when a matching entry turns up, so an APK with no
                // libraries for this ABI leaves dir untouched.
                if (!libDir.isDirectory() && !libDir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // FileOutputStream truncates, so an existing library of the same name is
                // overwritten.
                File out = new File(libDir, name.substring(prefix.length()));
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Deletes a file or a directory with everything in it.
     */
    public static boolean deleteDir(File dir) {
        // A missing file counts as deleted, so true means nothing is left at that path.
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored; a child that stays makes the final
                // dir.delete() fail, so the false return still shows it.
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}

package com.vivo.adloadsdk.loader;

import com.vivo.adloadsdk.AdLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's classes from its APK and any further class paths; classes the parent knows
 * come from the parent.
 */
public class PluginClassLoader extends DexClassLoader {
    private final Set<String> paths = new HashSet<>();

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        if (dexPath != null) {
            paths.add(dexPath);
        }
    }

    /**
     * Adds the paths not yet on this loader's dex path.
     */
    public synchronized void addClassPaths(List<String> classPaths) {
        for (String path : classPaths) {
            if (path == null || !paths.add(path)) {
                continue;
            }
            try {
                addDexPath(path);
            } catch (Throwable th) {
                paths.remove(path);
                AdLogger.warn("PluginClassLoader", "addDexPath failed " + path, th);
            }
        }
    }
}

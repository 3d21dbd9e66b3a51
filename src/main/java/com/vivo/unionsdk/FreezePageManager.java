package com.vivo.unionsdk;

import java.util.HashSet;

/**
 * Remembers which forced client pages (by package and page type, e.g. 1005 for the account
 * freeze page) are open, so a page is not opened a second time while it shows.
 */
public class FreezePageManager {
    private final HashSet<String> openPages = new HashSet<>();

    public static FreezePageManager getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized boolean hasFreezePage(String pkgName, int type) {
        return openPages.contains(key(pkgName, type));
    }

    public synchronized void addFreezePage(String pkgName, int type) {
        openPages.add(key(pkgName, type));
    }

    public synchronized void removeFreezePage(String pkgName, int type) {
        openPages.remove(key(pkgName, type));
    }

    private static String key(String pkgName, int type) {
        return pkgName + "#" + type;
    }

    private static class InstanceHolder {
        private static final FreezePageManager instance = new FreezePageManager();
    }
}

package com.vivo.unionsdk.dynamic.client.internal;

/**
 * Holds the dynamically loaded client host (the app's PluginActivity serving union client
 * pages): whether it is loaded and its version, 0 until DynamicLoader loads it.
 */
public class HostManager {
    private volatile boolean loaded = false;
    private volatile int hostVersion = 0;

    public static HostManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getHostVersion() {
        return hostVersion;
    }

    public void setLoaded(int hostVersion) {
        this.hostVersion = hostVersion;
        this.loaded = true;
    }

    private static class InstanceHolder {
        private static final HostManager instance = new HostManager();
    }
}

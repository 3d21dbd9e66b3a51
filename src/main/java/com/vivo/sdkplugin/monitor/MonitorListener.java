package com.vivo.sdkplugin.monitor;

/**
 * Told by MonitorScheduler each time a schedule fires, with the schedule's tag.
 */
public interface MonitorListener {
    void onMonitorEvent(String eventTag);
}

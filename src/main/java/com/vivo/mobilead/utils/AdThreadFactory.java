/*
 * A ThreadFactory that names each thread with its name and a running number.
 */
package com.vivo.mobilead.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after the pool: name-1, name-2, ...
 */
public class AdThreadFactory implements ThreadFactory {
    private final String name;
    /**
     * Starts at 0 and is incremented before use, so the first thread is name-1; because it is
     * atomic, parallel calls never share a number.
     */
    private final AtomicInteger count = new AtomicInteger();

    public AdThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}

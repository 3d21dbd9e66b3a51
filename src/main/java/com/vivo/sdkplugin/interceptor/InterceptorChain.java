package com.vivo.sdkplugin.interceptor;

/**
 * Runs its interceptors one after another: each calls proceed to hand on to the next, and after
 * the last one the chain does its own work.
 */
public interface InterceptorChain {
    void proceed();
}

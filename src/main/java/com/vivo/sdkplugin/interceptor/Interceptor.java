package com.vivo.sdkplugin.interceptor;

/**
 * One step of an InterceptorChain. It either lets the chain proceed or ends it.
 */
public interface Interceptor {
    void intercept(InterceptorChain chain);
}

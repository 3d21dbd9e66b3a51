package com.vivo.unionsdk.net;

/**
 * Answer of an HttpRequest, called on the request's worker thread.
 */
public interface DataLoadListener<T extends ParsedEntity> {
    void onDataLoadFailed(DataLoadError error);

    void onDataLoadSucceeded(T entity);
}

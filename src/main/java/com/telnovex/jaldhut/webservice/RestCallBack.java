/*
 * Callback pair for asynchronous web calls: a typed result or a WSException.
 */
package com.telnovex.jaldhut.webservice;

public interface RestCallBack<T> {

    void onResponse(T response);

    void onFailure(WSException wse);
}

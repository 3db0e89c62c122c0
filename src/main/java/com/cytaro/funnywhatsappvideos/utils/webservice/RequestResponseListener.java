/*
 * Callback interface that reports a request's outcome as a success flag plus a typed response.
 */
package com.cytaro.funnywhatsappvideos.utils.webservice;

public interface RequestResponseListener<T> {
    /**
     * isSuccess is a boxed Boolean, so callers may pass null.
     */
    void onResult(Boolean isSuccess, T response);
}

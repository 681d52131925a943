/*
 * Callback that receives a successful response of type T.
 */
package com.naver.plug.core.api.request;

import com.naver.plug.core.api.Response;

public interface RequestListener<T extends Response> {
    void onSuccess(T response);
}

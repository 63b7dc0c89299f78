/*
 * Callback for RequestTask: the parsed object, or a failure message.
 */
package com.pelvoto.zhuangjibibei.utils.net;

public interface RequestListener {
    void onSuccess(Object obj);

    void onFailure(String errorMsg);
}

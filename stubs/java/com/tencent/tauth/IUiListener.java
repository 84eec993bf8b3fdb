package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK's listener (the SDK is not served): one of the three is called
 * for each sign-in.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

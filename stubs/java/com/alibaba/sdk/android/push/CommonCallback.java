// Stand-in for the Aliyun push SDK's result callback: one of the two methods answers each request.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

// Stand-in for the Baidu platform SDK's callback (sign-in and billing service, not served by any registry).
package com.baidu.platformsdk;

public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T extraData);
}

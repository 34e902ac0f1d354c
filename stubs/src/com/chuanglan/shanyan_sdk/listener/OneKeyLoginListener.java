// Stand-in for the Shanyan one-key login SDK's OneKeyLoginListener: the login answer (1000 with the
// token JSON, 1011 when the user backed out).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}

// Stand-in for the Shanyan one-key login SDK's ShanYanUIConfig: the look of the auth page.
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {

    public static class Builder {
        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}

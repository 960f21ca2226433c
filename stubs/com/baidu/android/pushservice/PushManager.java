// Stand-in for the Baidu push SDK's PushManager, written for this build: a plain stand-in; no push
// service is contacted, so no bind result comes back to the receiver by itself.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }
}

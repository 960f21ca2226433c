// Stand-in for the Baidu push SDK's PushManager, written for this build: a plain stand-in that
// records whether push was started and with which key; no push service is contacted.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static boolean sStarted;
    private static String sApiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        sStarted = true;
        sApiKey = apiKey;
    }

    public static void stopWork(Context context) {
        sStarted = false;
    }

    public static boolean isPushEnabled(Context context) {
        return sStarted;
    }
}

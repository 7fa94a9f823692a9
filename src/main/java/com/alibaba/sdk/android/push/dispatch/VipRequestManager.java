/*
 * Lazily created singleton that owns a CallbackRegistry; init stores the application context in a
 * static field and makes sure the instance exists.
 */
package com.alibaba.sdk.android.push.dispatch;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;

public final class VipRequestManager {
    private static Context appContext;
    private CallbackRegistry registry;
    private static AmsLogger logger = AmsLogger.getLogger("MPS:VipRequestManager");
    private static VipRequestManager instance = null;

    private VipRequestManager() {
        this.registry = new CallbackRegistry();
    }

    public static VipRequestManager getInstance() {
        if (instance == null) {
            instance = new VipRequestManager();
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context;
        // getInstance already performs the same null check, so this only ensures creation happens
        // at init time.
        if (instance == null) {
            instance = getInstance();
        }
    }
}

/*
 * Holds callback objects keyed by integer in a concurrent map.
 */
package com.alibaba.sdk.android.push.dispatch;

import java.util.concurrent.ConcurrentHashMap;

public final class CallbackRegistry {
    private ConcurrentHashMap<Integer, Object> callbacks = new ConcurrentHashMap<>();
}

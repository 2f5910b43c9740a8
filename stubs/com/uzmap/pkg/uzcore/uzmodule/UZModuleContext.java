/*
 * Stand-in for the APICloud engine's UZModuleContext: one call from the page, with its JSON
 * params and the callback that hands each answer back to the page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.webkit.ValueCallback;

import org.json.JSONObject;

public class UZModuleContext {
    private final JSONObject params;
    private final ValueCallback<String> callback;

    public UZModuleContext(JSONObject params, ValueCallback<String> callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public double optDouble(String name) {
        return params.optDouble(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean isNull(String name) {
        return params.isNull(name);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onReceiveValue(ret.toString());
    }

    public void success(String ret, boolean isJson, boolean delete) {
        callback.onReceiveValue(ret);
    }
}

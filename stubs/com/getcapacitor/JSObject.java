// Stand-in for Capacitor's JSObject (see README): a JSONObject whose put does not throw.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {}

    public JSObject(String json) throws JSONException { super(json); }

    /**
     * A JSONException is rethrown as IllegalArgumentException. Capacitor's JSObject swallows it
     * and returns itself.
     */
    private JSObject putValue(String key, Object value) {
        try { super.put(key, value); } catch (JSONException e) { throw new IllegalArgumentException(e); }
        return this;
    }

    @Override
    public JSObject put(String key, boolean value) { return putValue(key, value); }

    @Override
    public JSObject put(String key, int value) { return putValue(key, value); }

    public JSObject put(String key, String value) { return putValue(key, value); }
}

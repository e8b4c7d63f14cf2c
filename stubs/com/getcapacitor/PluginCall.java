// Stand-in for Capacitor's PluginCall (see README): one call's JSON data and the way its outcome goes back.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginCall {
    /** Receives a call's outcome: the result when resolved, or the message and code when rejected. */
    public interface Done {
        void done(JSObject result, String error, String code);
    }

    private final JSObject data;
    private final Done done;

    public PluginCall(JSObject data, Done done) {
        this.data = data;
        this.done = done;
    }

    public JSArray getArray(String name, JSArray defaultValue) {
        JSONArray a = data.optJSONArray(name);
        if (a == null) return defaultValue;
        try { return new JSArray(a.toString()); } catch (JSONException e) { return defaultValue; }
    }

    public String getString(String name) {
        Object o = data.opt(name);
        return o instanceof String ? (String) o : null;
    }

    public void resolve() { resolve(new JSObject()); }

    public void resolve(JSObject result) { done.done(result, null, null); }

    public void reject(String message) { reject(message, null); }

    public void reject(String message, String code) { done.done(null, message, code); }
}

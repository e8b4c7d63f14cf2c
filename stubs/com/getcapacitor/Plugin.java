// Stand-in for Capacitor's Plugin (see README): context and permission aliases for a plugin run by BridgeActivity.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.lang.reflect.Method;

public class Plugin {
    BridgeActivity bridge;

    public Context getContext() { return bridge; }

    private String[] permissions(String alias) {
        for (Permission p : getClass().getAnnotation(CapacitorPlugin.class).permissions())
            if (p.alias().equals(alias)) return p.strings();
        return new String[0];
    }

    public PermissionState getPermissionState(String alias) {
        for (String p : permissions(alias))
            if (bridge.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return PermissionState.PROMPT;
        return PermissionState.GRANTED;
    }

    /** Asks the activity for the alias's permissions; the answer runs the named callback with the call. */
    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        bridge.askFor(permissions(alias), () -> {
            try {
                Method m = getClass().getDeclaredMethod(callbackName, PluginCall.class);
                m.setAccessible(true);
                m.invoke(this, call);
            } catch (ReflectiveOperationException e) {
                call.reject(e.toString());
            }
        });
    }
}

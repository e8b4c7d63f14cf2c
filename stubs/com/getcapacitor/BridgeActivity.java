// Stand-in for Capacitor's BridgeActivity (see README): it holds the registered plugins and routes
// the web layer's calls to their @PluginMethod methods; the web view itself is not part of it.
package com.getcapacitor;

import android.app.Activity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<Integer, Runnable> asked = new HashMap<>();
    private int nextRequest = 1;

    public void registerPlugin(Class<? extends Plugin> cls) {
        try {
            Plugin p = cls.getDeclaredConstructor().newInstance();
            p.bridge = this;
            plugins.put(cls.getAnnotation(CapacitorPlugin.class).name(), p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls pluginName.methodName with the JSON data, as the web layer does; done gets the outcome. */
    public void call(String pluginName, String methodName, JSObject data, PluginCall.Done done) {
        PluginCall call = new PluginCall(data, done);
        Plugin p = plugins.get(pluginName);
        try {
            Method m = p == null ? null : p.getClass().getMethod(methodName, PluginCall.class);
            if (m == null || !m.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException();
            m.invoke(p, call);
        } catch (NoSuchMethodException e) {
            call.reject(pluginName + "." + methodName + " is not implemented", "UNIMPLEMENTED");
        } catch (InvocationTargetException | IllegalAccessException e) {
            call.reject(String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
    }

    void askFor(String[] permissions, Runnable then) {
        asked.put(nextRequest, then);
        requestPermissions(permissions, nextRequest++);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable then = asked.remove(requestCode);
        if (then != null) then.run();
    }
}

/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModule(NativeModule module) {
        // A duplicate name silently replaces the earlier module; React Native throws unless the
        // module allows overriding.
        nativeModules.put(module.getName(), module);
    }

    public void onHostResume(Activity activity) {
        // Only records the activity; React Native also calls its lifecycle listeners.
        currentActivity = activity;
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /**
     * What JavaScript's NativeModules.<module>.<method>(args) does: calls the module's method of
     * that name, which must be marked @ReactMethod.
     */
    public void callNativeMethod(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        // The first public match by name and argument count wins; arguments pass unconverted, and
        // the call runs on the caller's thread.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                return;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }
}

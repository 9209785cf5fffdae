package com.caltanix.sdk.example;

import java.lang.reflect.Method;

/**
 * The Unity side of the example: a Unity game reaches the SDK's wrappers through JNI by class and
 * method name, which ignores Java's access rules; this does the same through reflection.
 */
public class ExampleUnity {

    /** Calls a static method of a wrapper under com.caltanix.sdk.unity3d, e.g. "config.CGConfigUnityWrapper". */
    static Object call(String wrapper, String method, Object... args) {
        try {
            for (Method m : Class.forName("com.caltanix.sdk.unity3d." + wrapper).getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(wrapper + "." + method);
    }
}

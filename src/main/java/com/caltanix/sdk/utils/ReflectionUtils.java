package com.caltanix.sdk.utils;

import java.lang.reflect.Method;

/**
 * Calls a class's static method by name, so a helper that is not packaged is found at run time.
 */
public class ReflectionUtils {

    /**
     * Any failure, such as a class that is not there, is rethrown unchecked with its cause.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object... args) {
        int count = args == null ? 0 : args.length;
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(className + "." + methodName);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

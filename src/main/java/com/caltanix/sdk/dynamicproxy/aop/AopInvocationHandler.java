package com.caltanix.sdk.dynamicproxy.aop;

import com.caltanix.sdk.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps an object in a proxy over its interfaces: each call is logged and passed on to the object.
 */
public class AopInvocationHandler implements InvocationHandler {
    private static final String LOG_TAG = "AopInvocationHandler";
    private final Object target;

    private AopInvocationHandler(Object target) {
        this.target = target;
    }

    /**
     * The proxy implements the interfaces the target's class declares, so it can be taken as any
     * of them.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Object target) {
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), new AopInvocationHandler(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                String.format("%s.%s", target.getClass().getSimpleName(), method.getName()));
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The caller sees the target's own exception, not the reflection wrapper.
            throw e.getCause();
        }
    }
}

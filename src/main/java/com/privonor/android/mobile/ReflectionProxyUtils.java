/*
 * Creates java.lang.reflect proxies that implement interfaces with no-op or listener behaviour.
 * Every factory wraps its handler so that equals, hashCode and toString, which are declared by
 * Object, are answered from the proxy's identity by handleObjectMethod. Every other call goes to
 * one of three places: a caller-supplied handler, a map of void handlers keyed by method name, or
 * defaultReturnFor. defaultReturnFor gives the zero value for the declared return type. This lets
 * callers satisfy callback interfaces with objects that accept every call.
 */
package com.privonor.android.mobile;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

final class ReflectionProxyUtils {

    /**
     * Primitive return types get their zero value, because a proxy whose handler returns null for
     * a primitive return type throws NullPointerException. Reference types, including boxed ones,
     * get null.
     */
    public static Object defaultReturnFor(Method method) {
        final Class<?> returnType = method.getReturnType();

        if (returnType == void.class)     return null;
        if (returnType == boolean.class)  return false;
        if (returnType == byte.class)     return (byte) 0;
        if (returnType == short.class)    return (short) 0;
        if (returnType == int.class)      return 0;
        if (returnType == long.class)     return 0L;
        if (returnType == float.class)    return 0.0f;
        if (returnType == double.class)   return 0.0d;
        if (returnType == char.class)     return (char) 0;
        return null;
    }

    public static Object newNoOpProxy(ClassLoader classLoader, Class<?> ifaceClass) {
        final InvocationHandler invocationHandler = (proxy, method, args) -> {
            // Object methods are answered here so that a proxy can be used as a map key or logged
            // without reaching defaultReturnFor.
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, ifaceClass.getName());
            }
            return defaultReturnFor(method);
        };
        return Proxy.newProxyInstance(classLoader, new Class<?>[] { ifaceClass }, invocationHandler);
    }

    /**
     * A call with exactly one Class resolves to the single-interface overload above. This overload
     * builds its toString name by joining all the interface names.
     */
    public static Object newNoOpProxy(ClassLoader classLoader, Class<?>... ifaceClasses) {
        final InvocationHandler invocationHandler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, joinedInterfaceNames(ifaceClasses));
            }
            return defaultReturnFor(method);
        };
        return Proxy.newProxyInstance(classLoader, ifaceClasses, invocationHandler);
    }

    public static Object newProxy(
            final ClassLoader classLoader,
            final Class<?> ifaceClass,
            final InvocationHandler invocationHandler) {
        final InvocationHandler wrappingHandler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, ifaceClass.getName());
            }
            // Every non-Object method goes to the caller's handler, and whatever it returns or
            // throws passes straight through the proxy.
            return invocationHandler.invoke(proxy, method, args);
        };
        return Proxy.newProxyInstance(classLoader, new Class<?>[] { ifaceClass }, wrappingHandler);
    }

    public static Object newVoidListenerProxy(
            final ClassLoader classLoader,
            final Class<?> ifaceClass,
            final String methodName,
            final VoidMethodHandler voidMethodHandler) {
        return newVoidListenerProxy(classLoader, ifaceClass, Collections.singletonMap(methodName, voidMethodHandler));
    }

    public static Object newVoidListenerProxy(
        final ClassLoader classLoader,
        final Class<?> ifaceClass,
        final Map<String,VoidMethodHandler> voidMethodHandlers) {
        final InvocationHandler invocationHandler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, ifaceClass.getName());
            }
            // The lookup uses the method name only, so overloads of one name share a single
            // handler. The handler's result is discarded and the proxy returns null. Names missing
            // from the map get default values.
            final VoidMethodHandler voidMethodHandler = voidMethodHandlers.get(method.getName());
            if (voidMethodHandler != null) {
                voidMethodHandler.handle(proxy, method, args);
                return null;
            }
            return defaultReturnFor(method);
        };
        return Proxy.newProxyInstance(classLoader, new Class<?>[] { ifaceClass }, invocationHandler);
    }

    private static String joinedInterfaceNames(final Class<?>[] ifaceClasses) {
        // A null or empty array falls back to "java.lang.Object" as the name.
        if (ifaceClasses == null || ifaceClasses.length == 0) {
            return Object.class.getName();
        }
        final StringBuilder builder = new StringBuilder();
        for (int idx = 0; idx < ifaceClasses.length; ++idx) {
            if (idx > 0) {
                builder.append("&");
            }
            builder.append(ifaceClasses[idx].getName());
        }
        return builder.toString();
    }

    private static Object handleObjectMethod(
            Object proxy,
            Method method,
            Object[] args,
            String ifaceClassName) {
        // equals is identity, so a proxy equals only itself. hashCode is the identity hash.
        // toString gives the interface name, "@", and that hash in hex, for example
        // "java.lang.Runnable@1b6d3586".
        switch (method.getName()) {
            case "equals":
                final Object other = (args != null && args.length > 0) ? args[0] : null;
                return proxy == other;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return ifaceClassName + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        // Any other method reaching this point gets its zero default, or an empty string where
        // that default would be null.
        final Object defaultValue = defaultReturnFor(method);
        return defaultValue != null ? defaultValue : "";
    }

    @FunctionalInterface
    public interface VoidMethodHandler {
        void handle(final Object proxy, final Method method, final Object[] args) throws Throwable;
    }
}

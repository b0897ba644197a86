package com.zallador.platform.catalina.jndi;

/**
 * The classes of the methods on the current thread's stack, innermost first.
 */
public final class Callstack {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Callstack() {
    }

    public static Class<?>[] getCallstack() {
        return WALKER.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass).toArray(Class<?>[]::new));
    }
}

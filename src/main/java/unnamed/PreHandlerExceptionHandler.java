/*
 * Passes coroutine exceptions to the thread's uncaught-exception pre-handler, but only on API 26
 * and 27. On other API levels handleException does nothing. getUncaughtPreHandler finds the hidden
 * static Thread method by reflection once and caches the result in _preHandler. A failed lookup is
 * cached as null, so the exception is then not forwarded.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.CoroutineContext;

public final class PreHandlerExceptionHandler extends CoroutineContextElementBase implements CoroutineErrorHandler {
    // Holds this until the lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineErrorHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext coroutineContext, Throwable th) throws IllegalAccessException, InvocationTargetException {
        Object invoke;
        // Forwards the exception to the thread's uncaught-exception pre-handler on API 26 and 27
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method preHandlerMethod = getUncaughtPreHandler();
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
            if (preHandlerMethod == null) {
                invoke = null;
            } else {
                // The method is static and takes no arguments, so it is called with a null
                // receiver and an empty argument array.
                invoke = preHandlerMethod.invoke((Object) null, new Object[0]);
            }
            // If the lookup failed or the call returned null or something else, there is no
            // handler and nothing is called.
            if (invoke instanceof Thread.UncaughtExceptionHandler) {
                uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
            }
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
            }
        }
    }

    public final Method getUncaughtPreHandler() {
        Method method;
        Object obj = this._preHandler;
        // Any value other than this means the lookup already ran; a cached null is returned as is,
        // so a failed lookup is not retried.
        if (obj != this) {
            return (Method) obj;
        }
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            boolean isPublicStatic = false;
            // Only a public static method is kept, because handleException calls it with no
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                isPublicStatic = true;
            }
            if (isPublicStatic) {
                method = declaredMethod;
            } else {
                method = null;
            }
        } catch (Throwable unused) {
            method = null;
        }
        this._preHandler = method;
        return method;
    }
}

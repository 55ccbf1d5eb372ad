// Stand-in for the Facebook SDK's com.facebook.internal.Validate (not served by any registry):
// argument checks of the SDK's own classes.
package com.facebook.internal;

public final class Validate {
    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}

/*
 * Declares two native methods implemented in the APIKey library, which the static block loads when
 * the class is first initialized.
 */
package jp.velberia.fitness.fitness.lib;

public abstract class APIKey {

    static {
        System.loadLibrary("APIKey");
    }

    public static native void authPackageName(Object context, boolean isBroadcastOrTelephony);

    public static native String getAPIKey(String private_key1, String private_key2, String gen_id_key, boolean isBroadcastOrTelephony);
}

/*
 * Stand-in for the app's missing native library libAPIKey (jp.velberia.fitness.fitness.lib.APIKey),
 * built by the Maven build with the machine's gcc (see pom.xml, execution "apikey-native") into
 * target/native, which the tests put on java.library.path.
 *
 * authPackageName(context, flag): reads context.getPackageName() and compares it with the app's
 * package name below. When they differ (or the name cannot be read) it refuses by throwing
 * java.lang.SecurityException, so the application does not start under another package.
 *
 * getAPIKey(utime, deviceId, version, flag): the request key sent as "key" with every API call.
 * Derivation (the replacement server checks "key" the same way and refuses any other value):
 *     text = utime + "|" + deviceId + "|" + version        (null arguments count as "")
 *     h    = 64-bit FNV-1a over the UTF-8 bytes of text
 *            (offset basis 0xcbf29ce484222325, prime 0x100000001b3)
 *     key  = h as 16 lower-case hex digits, zero-padded
 * Example: utime "1", deviceId "-1", version "1.0" hash the text "1|-1|1.0".
 * The flag argument does not change the key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

static const char *APP_PACKAGE = "jp.velberia.fitness.fitness";

JNIEXPORT void JNICALL
Java_jp_velberia_fitness_fitness_lib_APIKey_authPackageName(JNIEnv *env, jclass cls, jobject context, jboolean flag)
{
    jclass security = (*env)->FindClass(env, "java/lang/SecurityException");
    const char *name = NULL;
    jstring jname = NULL;
    int same = 0;
    if (context != NULL) {
        jclass ctxClass = (*env)->GetObjectClass(env, context);
        jmethodID getName = (*env)->GetMethodID(env, ctxClass, "getPackageName", "()Ljava/lang/String;");
        if (getName == NULL) {
            return; /* NoSuchMethodError is pending */
        }
        jname = (jstring) (*env)->CallObjectMethod(env, context, getName);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        if (jname != NULL) {
            name = (*env)->GetStringUTFChars(env, jname, NULL);
            same = name != NULL && strcmp(name, APP_PACKAGE) == 0;
            if (name != NULL) {
                (*env)->ReleaseStringUTFChars(env, jname, name);
            }
        }
    }
    if (!same) {
        (*env)->ThrowNew(env, security, "APIKey: package name check failed");
    }
}

static uint64_t fnv1a(uint64_t h, const char *s)
{
    for (; s != NULL && *s != '\0'; s++) {
        h ^= (unsigned char) *s;
        h *= 0x100000001b3ULL;
    }
    return h;
}

static uint64_t hash_arg(JNIEnv *env, uint64_t h, jstring arg)
{
    if (arg != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, arg, NULL);
        h = fnv1a(h, s);
        if (s != NULL) {
            (*env)->ReleaseStringUTFChars(env, arg, s);
        }
    }
    return h;
}

JNIEXPORT jstring JNICALL
Java_jp_velberia_fitness_fitness_lib_APIKey_getAPIKey(JNIEnv *env, jclass cls, jstring utime, jstring deviceId,
                                                     jstring version, jboolean flag)
{
    char key[17];
    uint64_t h = 0xcbf29ce484222325ULL;
    h = hash_arg(env, h, utime);
    h = fnv1a(h, "|");
    h = hash_arg(env, h, deviceId);
    h = fnv1a(h, "|");
    h = hash_arg(env, h, version);
    snprintf(key, sizeof key, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, key);
}

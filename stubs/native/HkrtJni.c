/* Stand-in for the maker's native library HkrtJni, which hides the phone key.
 * getPhoneKey answers the environment variable HKRT_PHONE_KEY, or null when it is unset. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_elrazo_jni_HkrtJni_getPhoneKey(JNIEnv *env, jclass cls) {
    const char *key = getenv("HKRT_PHONE_KEY");
    return key == NULL ? NULL : (*env)->NewStringUTF(env, key);
}

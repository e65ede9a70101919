/*
 * Stand-in for the native "asset" library behind AssetService.asset(): the real asset delivery
 * cannot be worked out from its callers, so this only logs each call through android.util.Log
 * (tag "asset") and returns.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_jp_valdefen_libs_AssetService_asset(JNIEnv *env, jobject thiz)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "asset"),
            (*env)->NewStringUTF(env, "asset delivery started"));
}

#include <jni.h>
#include <sys/stat.h>

/* NativeFileAccess.getAccessTime: the last access time of a file or folder, in seconds. */
JNIEXPORT jlong JNICALL
Java_jp_valdefen_util_NativeFileAccess_getAccessTime(JNIEnv *env, jclass clazz, jstring path_name)
{
    struct stat st;
    jlong atime = 0;
    const char *path = (*env)->GetStringUTFChars(env, path_name, NULL);
    if (path == NULL) {
        return 0;
    }
    if (stat(path, &st) == 0) {
        atime = (jlong) st.st_atime;
    }
    (*env)->ReleaseStringUTFChars(env, path_name, path);
    return atime;
}

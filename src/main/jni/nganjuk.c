/*
 * The app's native library "nganjuk": the body codec of SmartConnection.
 * Body = Base64 of (UTF-8 text XOR the package name's bytes, repeated). nganjukEncrypt reads the
 * package name through the Context it is given and keeps it for nganjukDecrypt, which ignores
 * whitespace before decoding.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static char key[256];
static size_t keyLen;

static void xorKey(unsigned char *data, size_t len) {
    for (size_t i = 0; i < len; i++) {
        data[i] ^= (unsigned char) key[i % keyLen];
    }
}

static int b64Value(char c) {
    const char *p = strchr(B64, c);
    return (c != 0 && p != NULL) ? (int) (p - B64) : -1;
}

JNIEXPORT jstring JNICALL
Java_com_dorvivia_smartshared_utils_SmartConnection_nganjukEncrypt(JNIEnv *env, jobject thiz,
                                                                   jobject context, jstring content) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
    jstring packageName = (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
    if (packageName == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    const char *name = (*env)->GetStringUTFChars(env, packageName, NULL);
    strncpy(key, name, sizeof(key) - 1);
    keyLen = strlen(key);
    (*env)->ReleaseStringUTFChars(env, packageName, name);
    if (keyLen == 0) {
        return NULL;
    }

    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, content, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if (bytes == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    size_t len = (size_t) (*env)->GetArrayLength(env, bytes);
    unsigned char *data = malloc(len + 1);
    char *out = malloc((len + 2) / 3 * 4 + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, (jsize) len, (jbyte *) data);
    xorKey(data, len);

    size_t o = 0;
    for (size_t i = 0; i < len; i += 3) {
        unsigned int n = data[i] << 16;
        if (i + 1 < len) n |= data[i + 1] << 8;
        if (i + 2 < len) n |= data[i + 2];
        out[o++] = B64[(n >> 18) & 63];
        out[o++] = B64[(n >> 12) & 63];
        out[o++] = i + 1 < len ? B64[(n >> 6) & 63] : '=';
        out[o++] = i + 2 < len ? B64[n & 63] : '=';
    }
    out[o] = 0;
    jstring result = (*env)->NewStringUTF(env, out);
    free(data);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_dorvivia_smartshared_utils_SmartConnection_nganjukDecrypt(JNIEnv *env, jobject thiz, jstring content) {
    if (content == NULL || keyLen == 0) {
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    size_t textLen = strlen(text);
    unsigned char *data = malloc(textLen / 4 * 3 + 3);
    size_t len = 0;
    unsigned int n = 0;
    int bits = 0, bad = 0;
    for (size_t i = 0; i < textLen && !bad; i++) {
        char c = text[i];
        if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
            continue;
        }
        if (c == '=') {
            break;
        }
        int v = b64Value(c);
        if (v < 0) {
            bad = 1;
            break;
        }
        n = (n << 6) | (unsigned int) v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            data[len++] = (unsigned char) (n >> bits);
        }
    }
    (*env)->ReleaseStringUTFChars(env, content, text);
    if (bad) {
        free(data);
        return NULL;
    }
    xorKey(data, len);

    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (jbyte *) data);
    free(data);
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, stringClass, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

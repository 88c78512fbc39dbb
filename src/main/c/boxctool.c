/*
 * libboxctool: the native members of com.melrovik.privatebox.tools.CTools.
 * Written anew for this project from what the Java callers need; it holds no hidden data.
 */
#include <jni.h>
#include <string.h>

/* A session stays open this long after the last activity. */
#define SESSION_TIMEOUT_MS (10L * 60L * 1000L)
/* The last-active time is written again only when it is at least this old. */
#define SESSION_REFRESH_MS (30L * 1000L)
/* The file key is derived from the login record's time, moved by this much each way. */
#define KEY_TIME_OFFSET 100L

#define PACKAGE_NAME "com.melrovik.privatebox"

/* Chapter headings: "第十二章 ..." (also 节, 回, 卷, 篇, 部, 集) and "Chapter 12 ..." or "CHAPTER XII ...". */
static const char *TXT_SECTION =
    "\\s*\\u7b2c[0-9\\u96f6\\u3007\\u4e00\\u4e8c\\u4e24\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e\\u5343\\u4e07]{1,10}"
    "[\\u7ae0\\u8282\\u56de\\u5377\\u7bc7\\u90e8\\u96c6](?:[\\s:\\uff1a].{0,40})?";
static const char *TITLE_SECTION =
    "\\s*(?:[Cc]hapter|CHAPTER|[Pp]art|PART)\\s+(?:[0-9]{1,4}|[IVXLCivxlc]{1,8})(?:[\\s.:\\-].{0,40})?";

/* Loading logo: a padlock drawn with absolute M/L/Z commands in a 96-unit wide space. */
static const char *LOGO_PATH =
    "M24 44 L72 44 L72 84 L24 84 Z M32 44 L32 28 L40 20 L56 20 L64 28 L64 44 "
    "M48 58 L52 62 L50 70 L46 70 L44 62 Z";

/* Key and IV material for the app's own raw resources. */
static const char *RESOURCE_KEY = PACKAGE_NAME ".resources";
static const char *RESOURCE_IV = PACKAGE_NAME ".iv";

static jbyteArray new_bytes(JNIEnv *env, const void *data, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL && len > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    }
    return out;
}

/* Joins byte arrays in order; a null part counts as empty. */
static jbyteArray join_arrays(JNIEnv *env, jbyteArray *parts, jsize count) {
    jsize total = 0;
    for (jsize i = 0; i < count; i++) {
        if (parts[i] != NULL) total += (*env)->GetArrayLength(env, parts[i]);
    }
    jbyteArray out = (*env)->NewByteArray(env, total);
    if (out == NULL) return NULL;
    jsize pos = 0;
    for (jsize i = 0; i < count; i++) {
        if (parts[i] == NULL) continue;
        jsize n = (*env)->GetArrayLength(env, parts[i]);
        jbyte *src = (*env)->GetByteArrayElements(env, parts[i], NULL);
        (*env)->SetByteArrayRegion(env, out, pos, n, src);
        (*env)->ReleaseByteArrayElements(env, parts[i], src, JNI_ABORT);
        pos += n;
    }
    return out;
}

static jbyteArray utf8_bytes(JNIEnv *env, jstring s) {
    if (s == NULL) return (*env)->NewByteArray(env, 0);
    jsize n = (*env)->GetStringUTFLength(env, s);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out != NULL && n > 0) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return out;
}

#define FN(name) Java_com_melrovik_privatebox_tools_CTools_##name

/* The session that was last active at `last` is still open at `now`. */
JNIEXPORT jboolean JNICALL FN(isLogin)(JNIEnv *env, jclass cls, jlong last, jlong now) {
    jlong idle = now - last;
    return (jboolean) (last > 0 && idle >= 0 && idle < SESSION_TIMEOUT_MS);
}

/* The last-active time `last` is old enough to be written again at `now`. */
JNIEXPORT jboolean JNICALL FN(differentLogin)(JNIEnv *env, jclass cls, jlong last, jlong now) {
    return (jboolean) (now - last >= SESSION_REFRESH_MS);
}

JNIEXPORT jstring JNICALL FN(getPacketName)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PACKAGE_NAME);
}

JNIEXPORT jstring JNICALL FN(getDownloadProgress)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PACKAGE_NAME ".DOWNLOAD_PROGRESS");
}

JNIEXPORT jstring JNICALL FN(getDownloadPermission)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PACKAGE_NAME ".permission.DOWNLOAD_PROGRESS");
}

JNIEXPORT jbyteArray JNICALL FN(fontVendor)(JNIEnv *env, jclass cls) {
    return new_bytes(env, RESOURCE_KEY, (jsize) strlen(RESOURCE_KEY));
}

JNIEXPORT jbyteArray JNICALL FN(fontVersion)(JNIEnv *env, jclass cls) {
    return new_bytes(env, RESOURCE_IV, (jsize) strlen(RESOURCE_IV));
}

JNIEXPORT jlong JNICALL FN(leftNumber)(JNIEnv *env, jclass cls, jlong time) {
    return time - KEY_TIME_OFFSET;
}

JNIEXPORT jlong JNICALL FN(rightNumber)(JNIEnv *env, jclass cls, jlong time) {
    return time + KEY_TIME_OFFSET;
}

JNIEXPORT jbyteArray JNICALL FN(combineBytes)(JNIEnv *env, jclass cls, jbyteArray header, jbyteArray content) {
    jbyteArray parts[2] = {header, content};
    return join_arrays(env, parts, 2);
}

JNIEXPORT jbyteArray JNICALL FN(combineByteArray)(JNIEnv *env, jclass cls, jobjectArray slices) {
    jsize count = slices == NULL ? 0 : (*env)->GetArrayLength(env, slices);
    jbyteArray parts[count > 0 ? count : 1];
    for (jsize i = 0; i < count; i++) {
        parts[i] = (jbyteArray) (*env)->GetObjectArrayElement(env, slices, i);
    }
    return join_arrays(env, parts, count);
}

/* The record time's digits followed by the stored code, as UTF-8 bytes. */
JNIEXPORT jbyteArray JNICALL FN(linkbytes)(JNIEnv *env, jclass cls, jstring key, jstring content) {
    jbyteArray parts[2] = {utf8_bytes(env, key), utf8_bytes(env, content)};
    return join_arrays(env, parts, 2);
}

JNIEXPORT jstring JNICALL FN(cipherStr)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "AES/CBC/PKCS5Padding");
}

JNIEXPORT jstring JNICALL FN(shaStr)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "SHA-256");
}

JNIEXPORT jstring JNICALL FN(drawStr)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, LOGO_PATH);
}

/* The file key split in two: its first half keys the cipher, its second half is the IV. */
JNIEXPORT jobjectArray JNICALL FN(split)(JNIEnv *env, jclass cls, jbyteArray content) {
    jsize n = content == NULL ? 0 : (*env)->GetArrayLength(env, content);
    jbyte buf[n > 0 ? n : 1];
    if (n > 0) (*env)->GetByteArrayRegion(env, content, 0, n, buf);
    jsize half = n / 2;
    jclass byteArrayClass = (*env)->FindClass(env, "[B");
    jobjectArray out = (*env)->NewObjectArray(env, 2, byteArrayClass, NULL);
    if (out == NULL) return NULL;
    if (half == 0) {
        (*env)->SetObjectArrayElement(env, out, 0, new_bytes(env, buf, n));
        (*env)->SetObjectArrayElement(env, out, 1, new_bytes(env, buf, n));
    } else {
        (*env)->SetObjectArrayElement(env, out, 0, new_bytes(env, buf, half));
        (*env)->SetObjectArrayElement(env, out, 1, new_bytes(env, buf + half, n - half));
    }
    return out;
}

JNIEXPORT jstring JNICALL FN(titleSection)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, TITLE_SECTION);
}

JNIEXPORT jstring JNICALL FN(txtSection)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, TXT_SECTION);
}

/* A whole trimmed line that matches either heading pattern. */
JNIEXPORT jboolean JNICALL FN(isTitle)(JNIEnv *env, jclass cls, jstring content) {
    if (content == NULL || (*env)->GetStringLength(env, content) == 0) return JNI_FALSE;
    jclass pattern = (*env)->FindClass(env, "java/util/regex/Pattern");
    jmethodID matches = (*env)->GetStaticMethodID(env, pattern, "matches",
                                                  "(Ljava/lang/String;Ljava/lang/CharSequence;)Z");
    const char *sources[2] = {TXT_SECTION, TITLE_SECTION};
    for (int i = 0; i < 2; i++) {
        jstring regex = (*env)->NewStringUTF(env, sources[i]);
        jboolean hit = (*env)->CallStaticBooleanMethod(env, pattern, matches, regex, content);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            return JNI_FALSE;
        }
        if (hit) return JNI_TRUE;
    }
    return JNI_FALSE;
}

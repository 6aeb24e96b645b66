/*
 * Stand-in for the native FHIR core, libBrarozoFHIR_jni, which can't be had here.
 *
 * It implements the native methods of FHIRSettingsManager.CppProxy and FHIRCryptography.CppProxy:
 * the folder path and the two keys are kept and returned; the filtered lists come back empty, as
 * nothing sets a filter. decrypt(fileName) does no cryptography, as the real cipher can't be had:
 * it returns the text of that file in the set folder (null when the file can't be read).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *folder_path, *public_key, *private_key;

static void keep(JNIEnv *env, char **slot, jstring value) {
    free(*slot);
    *slot = NULL;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    *slot = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static jstring give(JNIEnv *env, const char *value) {
    return (*env)->NewStringUTF(env, value ? value : "");
}

static jobject empty_list(JNIEnv *env) {
    jclass list = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, list, (*env)->GetMethodID(env, list, "<init>", "()V"));
}

#define SETTINGS(name) Java_ai_brarozo_medicuscore_FHIRSettingsManager_00024CppProxy_##name

JNIEXPORT void JNICALL SETTINGS(nativeDestroy)(JNIEnv *env, jobject self, jlong ref) {
    /* no native object is ever made, so there is nothing to free */
}

JNIEXPORT void JNICALL SETTINGS(setFolderPath)(JNIEnv *env, jclass cls, jstring v) { keep(env, &folder_path, v); }
JNIEXPORT jstring JNICALL SETTINGS(getFolderPath)(JNIEnv *env, jclass cls) { return give(env, folder_path); }
JNIEXPORT void JNICALL SETTINGS(setPublicKey)(JNIEnv *env, jclass cls, jstring v) { keep(env, &public_key, v); }
JNIEXPORT jstring JNICALL SETTINGS(getPublicKey)(JNIEnv *env, jclass cls) { return give(env, public_key); }
JNIEXPORT void JNICALL SETTINGS(setPrivateKey)(JNIEnv *env, jclass cls, jstring v) { keep(env, &private_key, v); }
JNIEXPORT jstring JNICALL SETTINGS(getPrivateKey)(JNIEnv *env, jclass cls) { return give(env, private_key); }
JNIEXPORT jobject JNICALL SETTINGS(getFilteredProfileAttributesList)(JNIEnv *env, jclass cls) { return empty_list(env); }
JNIEXPORT jobject JNICALL SETTINGS(getFilteredBiomarkersList)(JNIEnv *env, jclass cls) { return empty_list(env); }

JNIEXPORT jstring JNICALL Java_ai_brarozo_medicuscore_FHIRCryptography_00024CppProxy_decrypt(
        JNIEnv *env, jclass cls, jstring fileName) {
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    const char *folder = folder_path ? folder_path : "";
    char *path = malloc(strlen(folder) + strlen(name) + 1);
    strcpy(path, folder);
    strcat(path, name);
    (*env)->ReleaseStringUTFChars(env, fileName, name);

    FILE *file = fopen(path, "rb");
    free(path);
    if (file == NULL) return NULL;
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    rewind(file);
    char *bytes = malloc(size > 0 ? size : 1);
    size_t read = fread(bytes, 1, size, file);
    fclose(file);

    /* the text is UTF-8: new String(bytes, "UTF-8") */
    jbyteArray array = (*env)->NewByteArray(env, (jsize) read);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) read, (const jbyte *) bytes);
    free(bytes);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, array, (*env)->NewStringUTF(env, "UTF-8"));
}

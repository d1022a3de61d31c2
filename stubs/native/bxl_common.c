/*
 * Stand-in for the printer maker's native library bxl_common (not served by any registry): the
 * native side of com.bixolon.commonlib.parser.BXLParser. DataParser splits what a printer sends
 * into automatic status back blocks (4 bytes, first byte 0xx1xx00 in binary, while ASB mode is
 * on), passed to PrinterAsbCB, and other data, passed to PrinterDataCB. Nothing is passed on
 * before RegisterNativeCallback. One parser state serves the process.
 */
#include <jni.h>

static struct {
    jint interpreter;
    jboolean asb_mode;
    jint smart_card;
    jobject callback;
    jmethodID asb_cb, data_cb;
} parser;

#define FN(name) Java_com_bixolon_commonlib_parser_BXLParser_##name

JNIEXPORT void JNICALL FN(CreateParser)(JNIEnv *env, jobject self, jint interpreter) {
    parser.interpreter = interpreter;
    parser.asb_mode = JNI_FALSE;
    parser.smart_card = 0;
}

JNIEXPORT void JNICALL FN(RegisterNativeCallback)(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    if (parser.callback != NULL) (*env)->DeleteGlobalRef(env, parser.callback);
    parser.callback = (*env)->NewGlobalRef(env, self);
    parser.asb_cb = (*env)->GetMethodID(env, cls, "PrinterAsbCB", "(I[BI)V");
    parser.data_cb = (*env)->GetMethodID(env, cls, "PrinterDataCB", "(I[BI)V");
}

static void forward(JNIEnv *env, jmethodID method, const jbyte *bytes, jint len) {
    jbyteArray array = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, array, 0, len, bytes);
    (*env)->CallVoidMethod(env, parser.callback, method, parser.interpreter, array, len);
    (*env)->DeleteLocalRef(env, array);
}

JNIEXPORT void JNICALL FN(DataParser)(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    if (parser.callback == NULL || data == NULL) return;
    jsize size = (*env)->GetArrayLength(env, data);
    if (len > size) len = size;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jint start = 0;
    while (parser.asb_mode && len - start >= 4 && (bytes[start] & 0x93) == 0x10) {
        forward(env, parser.asb_cb, bytes + start, 4);
        start += 4;
    }
    if (len > start) forward(env, parser.data_cb, bytes + start, len - start);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(SetAsbMode)(JNIEnv *env, jobject self, jboolean on) {
    parser.asb_mode = on;
}

JNIEXPORT jboolean JNICALL FN(GetAsbMode)(JNIEnv *env, jobject self) {
    return parser.asb_mode;
}

JNIEXPORT void JNICALL FN(SetSmartCardEnable)(JNIEnv *env, jobject self, jint usage) {
    parser.smart_card = usage;
}

JNIEXPORT jint JNICALL FN(GetSmartCardEnable)(JNIEnv *env, jobject self) {
    return parser.smart_card;
}

/*
 * Stand-in for the native library libkcmlzma, which can't be had: the two natives of
 * com.welsaro.UnLzma, decoding the .lzma (LZMA_Alone) format with liblzma.
 * Status: 0 success, 1 input can't be read, 2 output can't be written, 3 decoder can't start,
 * 4 corrupt or truncated input.
 */
#include <jni.h>
#include <lzma.h>
#include <stdio.h>
#include <string.h>

#define ST_OK 0
#define ST_INPUT 1
#define ST_OUTPUT 2
#define ST_INIT 3
#define ST_DATA 4

/* Where the compressed bytes come from: a file, or UnLzma.readData. */
typedef struct {
    FILE *file;
    JNIEnv *env;
    jclass cls;
    jmethodID read;
} source_t;

static size_t source_read(source_t *src, uint8_t *buf, size_t size, int *error) {
    if (src->file) {
        size_t n = fread(buf, 1, size, src->file);
        if (ferror(src->file)) *error = 1;
        return n;
    }
    jbyteArray arr = (jbyteArray)(*src->env)->CallStaticObjectMethod(src->env, src->cls, src->read, (jint)size);
    if ((*src->env)->ExceptionCheck(src->env) || arr == NULL) {
        (*src->env)->ExceptionClear(src->env);
        *error = 1;
        return 0;
    }
    jsize n = (*src->env)->GetArrayLength(src->env, arr);
    (*src->env)->GetByteArrayRegion(src->env, arr, 0, n, (jbyte *)buf);
    (*src->env)->DeleteLocalRef(src->env, arr);
    return (size_t)n;
}

static int decode(source_t *src, const char *out_path) {
    lzma_stream strm = LZMA_STREAM_INIT;
    if (lzma_alone_decoder(&strm, UINT64_MAX) != LZMA_OK) return ST_INIT;
    FILE *out = fopen(out_path, "wb");
    if (!out) {
        lzma_end(&strm);
        return ST_OUTPUT;
    }
    uint8_t inbuf[8192], outbuf[8192];
    int status = ST_OK, read_error = 0;
    lzma_action action = LZMA_RUN;
    strm.next_out = outbuf;
    strm.avail_out = sizeof(outbuf);
    for (;;) {
        if (strm.avail_in == 0 && action == LZMA_RUN) {
            strm.next_in = inbuf;
            strm.avail_in = source_read(src, inbuf, sizeof(inbuf), &read_error);
            if (read_error) {
                status = ST_INPUT;
                break;
            }
            if (strm.avail_in == 0) action = LZMA_FINISH;
        }
        lzma_ret ret = lzma_code(&strm, action);
        if (strm.avail_out == 0 || ret == LZMA_STREAM_END) {
            size_t n = sizeof(outbuf) - strm.avail_out;
            if (fwrite(outbuf, 1, n, out) != n) {
                status = ST_OUTPUT;
                break;
            }
            strm.next_out = outbuf;
            strm.avail_out = sizeof(outbuf);
        }
        if (ret == LZMA_STREAM_END) break;
        if (ret != LZMA_OK) {
            status = ST_DATA;
            break;
        }
    }
    lzma_end(&strm);
    if (fclose(out) != 0 && status == ST_OK) status = ST_OUTPUT;
    if (status != ST_OK) remove(out_path);
    return status;
}

JNIEXPORT jint JNICALL Java_com_welsaro_UnLzma_unLzma(JNIEnv *env, jobject self, jstring in, jstring out) {
    const char *in_path = (*env)->GetStringUTFChars(env, in, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, out, NULL);
    source_t src;
    memset(&src, 0, sizeof(src));
    src.file = fopen(in_path, "rb");
    int status = ST_INPUT;
    if (src.file) {
        status = decode(&src, out_path);
        fclose(src.file);
    }
    (*env)->ReleaseStringUTFChars(env, in, in_path);
    (*env)->ReleaseStringUTFChars(env, out, out_path);
    return status;
}

JNIEXPORT jint JNICALL Java_com_welsaro_UnLzma_unLzmaDirectly(JNIEnv *env, jclass cls, jstring out) {
    const char *out_path = (*env)->GetStringUTFChars(env, out, NULL);
    source_t src;
    memset(&src, 0, sizeof(src));
    src.env = env;
    src.cls = cls;
    src.read = (*env)->GetStaticMethodID(env, cls, "readData", "(I)[B");
    jmethodID close = (*env)->GetStaticMethodID(env, cls, "closeFile", "()V");
    int status = src.read ? decode(&src, out_path) : ST_INPUT;
    if (close) (*env)->CallStaticVoidMethod(env, cls, close);
    (*env)->ReleaseStringUTFChars(env, out, out_path);
    return status;
}

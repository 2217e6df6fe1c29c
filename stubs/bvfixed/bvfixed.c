/*
 * Stand-in for the BroadVoice32 encoder library (libbvfixed) that
 * com.synenix.audio.codec.BroadVoice32FixedPointEncoder loads for the cloud upload and that can't be
 * had. It is not BroadVoice32: it cuts the 16-bit PCM it is given into frames of 80 samples (5 ms at
 * 16 kHz, BroadVoice32's frame) and codes each sample with G.711 mu-law, so the upload carries the
 * samples at 8 bits each. A frame is one byte with its sample count (the last frame of a chunk may be
 * short), then that many mu-law bytes. The recognition stand-in (com.synenix.standin.CloudRecogServer)
 * reads them back. build/prepare.py builds it into target/native.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define FRAME 80

/* What startJni keeps in the session's handle: the byte order of the samples. */
struct encoder {
    int big_endian;
};

static int get_int(JNIEnv *env, jobject obj, const char *name) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()I");
    return (*env)->CallIntMethod(env, obj, get);
}

static unsigned char mulaw(int s) {
    int sign = 0, exp = 7, mask;
    if (s < 0) {
        sign = 0x80;
        s = -s;
    }
    if (s > 32635)
        s = 32635;
    s += 0x84;
    for (mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1)
        exp--;
    return (unsigned char) ~(sign | (exp << 4) | ((s >> (exp + 3)) & 0x0f));
}

static struct encoder *handle(JNIEnv *env, jobject session) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, session), "getHandle", "()J");
    return (struct encoder *) (intptr_t) (*env)->CallLongMethod(env, session, get);
}

/* CodecError: 0 NONE, 2 PARAM_INVALID. */
JNIEXPORT jint JNICALL Java_com_synenix_audio_codec_BroadVoice32FixedPointEncoder_startJni(JNIEnv *env, jclass cls, jobject param, jobject session) {
    struct encoder *e;
    if (get_int(env, param, "getBits") != 16)
        return 2;
    e = malloc(sizeof *e);
    if (e == NULL)
        return 2;
    e->big_endian = get_int(env, param, "getEndianness") == 1;
    (*env)->CallVoidMethod(env, session, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, session), "setHandle", "(J)V"), (jlong) (intptr_t) e);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_codec_BroadVoice32FixedPointEncoder_encodeJni(JNIEnv *env, jclass cls, jobject session, jbyteArray data, jobject result) {
    struct encoder *e = handle(env, session);
    jsize bytes = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    jsize samples = bytes / 2, frames = (samples + FRAME - 1) / FRAME, i, o = 0;
    unsigned char *out = malloc(samples + frames + 1);
    jbyte *pcm;
    jbyteArray audio;
    if (out == NULL)
        return 2;
    pcm = data == NULL ? NULL : (*env)->GetByteArrayElements(env, data, NULL);
    for (i = 0; i < samples; i++) {
        unsigned char lo = (unsigned char) pcm[2 * i + e->big_endian], hi = (unsigned char) pcm[2 * i + 1 - e->big_endian];
        if (i % FRAME == 0)
            out[o++] = (unsigned char) (samples - i < FRAME ? samples - i : FRAME);
        out[o++] = mulaw((int16_t) (lo | hi << 8));
    }
    if (pcm != NULL)
        (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    audio = (*env)->NewByteArray(env, o);
    (*env)->SetByteArrayRegion(env, audio, 0, o, (jbyte *) out);
    free(out);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, result), "setAudio", "([B)V"), audio);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_synenix_audio_codec_BroadVoice32FixedPointEncoder_stopJni(JNIEnv *env, jclass cls, jobject session) {
    free(handle(env, session));
    return 0;
}

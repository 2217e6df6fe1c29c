/*
 * Stand-in for the joylink native library (libjdlink) that com.jd.smart.jdlink.JDLink loads and that
 * can't be had. It is not the real library: the two natives the JD device set-up calls, the one-step
 * frame and the LAN command, hand over to the Java half, jdlink.Joylink (stubs/jdlink/Joylink.java),
 * where the stand-in devices hear them. The other natives are left out, so they keep failing as
 * without the library. build/prepare.py builds it into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_jd_smart_jdlink_JDLink_joylink2_1onestep_1config(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    jclass lan = (*env)->FindClass(env, "jdlink/Joylink");
    jmethodID send = lan == NULL ? NULL : (*env)->GetStaticMethodID(env, lan, "onestepConfig", "([BI)I");
    return send == NULL ? 0 : (*env)->CallStaticIntMethod(env, lan, send, data, len);
}

JNIEXPORT jstring JNICALL Java_com_jd_smart_jdlink_JDLink_joylink2_1cmd_1exec(JNIEnv *env, jobject self, jstring command) {
    jclass lan = (*env)->FindClass(env, "jdlink/Joylink");
    jmethodID exec = lan == NULL ? NULL : (*env)->GetStaticMethodID(env, lan, "cmdExec", "(Ljava/lang/String;)Ljava/lang/String;");
    return exec == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, lan, exec, command);
}

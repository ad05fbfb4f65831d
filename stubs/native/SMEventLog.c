/*
 * Stand-in for the Windows event log library SMEventLog (SMEventLog.dll), used by
 * zaltevo.logger.windows.WindowsEventLogger. Built for Linux by build.sh; it appends each
 * event as one line to the file named by the environment variable SMEVENTLOG_FILE
 * (default: SMEventLog.log in the working directory) instead of the Windows event log.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void append(JNIEnv *env, jstring source, jint type, jstring message)
{
    const char *path = getenv("SMEVENTLOG_FILE");
    FILE *file = fopen(path != NULL ? path : "SMEventLog.log", "a");
    const char *src = (*env)->GetStringUTFChars(env, source, NULL);
    const char *msg = message != NULL ? (*env)->GetStringUTFChars(env, message, NULL) : "";
    if (file != NULL)
    {
        fprintf(file, "source=%s type=%d message=%s\n", src, (int) type, msg);
        fclose(file);
    }
    (*env)->ReleaseStringUTFChars(env, source, src);
    if (message != NULL)
    {
        (*env)->ReleaseStringUTFChars(env, message, msg);
    }
}

JNIEXPORT void JNICALL Java_zaltevo_logger_windows_WindowsEventLogger_writeLogEvent(
    JNIEnv *env, jclass cls, jstring source, jint type, jstring message)
{
    append(env, source, type, message);
}

JNIEXPORT void JNICALL Java_zaltevo_logger_windows_WindowsEventLogger_writeEvent(
    JNIEnv *env, jclass cls, jstring source, jint type)
{
    append(env, source, type, NULL);
}

/* Stand-in for the bridge SDK's native library (libhuesdk.so): forwards the native methods that the
 * app reaches to the SDK stand-in's Java code (com.philips.lighting.hue.sdk.wrapper.internal.Native). */
#include <jni.h>
#include <stdarg.h>

#define NATIVE "com/philips/lighting/hue/sdk/wrapper/internal/Native"
#define LP "Lcom/philips/lighting/hue/sdk/wrapper/domain/device/light/LightPoint;"
#define CB "Lcom/philips/lighting/hue/sdk/wrapper/connection/BridgeResponseCallback;"
#define STATE "Lcom/philips/lighting/hue/sdk/wrapper/domain/device/DeviceState;"
#define CONFIG "Lcom/philips/lighting/hue/sdk/wrapper/domain/device/DeviceConfiguration;"
#define JNAME(cls, method) Java_com_philips_lighting_hue_sdk_wrapper_domain_device_light_##cls##_##method

/* Calls the static method of Native; a Java exception it throws stays pending for the caller. */
static void forward(JNIEnv *env, const char *name, const char *signature, ...)
{
    va_list args;
    jclass cls = (*env)->FindClass(env, NATIVE);
    jmethodID method = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, signature);
    if (method == NULL) {
        return;
    }
    va_start(args, signature);
    (*env)->CallStaticVoidMethodV(env, cls, method, args);
    va_end(args);
}

#define SYNC(cls) \
    JNIEXPORT void JNICALL JNAME(cls, syncNative)(JNIEnv *env, jobject self) \
    { forward(env, "sync", "(" LP ")V", self); }

SYNC(LightPoint)
SYNC(LightSource)
SYNC(MultiSourceLuminaire)

JNIEXPORT void JNICALL JNAME(LightPoint, fetchNative)(JNIEnv *env, jobject self, jint type, jobject callback)
{
    forward(env, "fetch", "(" LP "I" CB ")V", self, type, callback);
}

JNIEXPORT void JNICALL JNAME(LightPoint, updateStateNative)(JNIEnv *env, jobject self, jobject state, jint type, jobject callback,
        jboolean deltas)
{
    forward(env, "updateState", "(" LP STATE "I" CB "Z)V", self, state, type, callback, deltas);
}

JNIEXPORT void JNICALL JNAME(LightPoint, updateConfigurationNative)(JNIEnv *env, jobject self, jobject config, jint type,
        jobject callback, jboolean deltas)
{
    forward(env, "updateConfiguration", "(" LP CONFIG "I" CB "Z)V", self, config, type, callback, deltas);
}

#define COMPOUND(cls) \
    JNIEXPORT void JNICALL JNAME(cls, updateStateNative)(JNIEnv *env, jobject self, jobject state, jint type, jobject callback, \
            jint mode) \
    { forward(env, "updateCompoundState", "(" LP STATE "I" CB "I)V", self, state, type, callback, mode); } \
    JNIEXPORT void JNICALL JNAME(cls, updateConfigurationNative)(JNIEnv *env, jobject self, jobject config, jint type, \
            jobject callback) \
    { forward(env, "updateCompoundConfiguration", "(" LP CONFIG "I" CB ")V", self, config, type, callback); }

COMPOUND(LightSource)
COMPOUND(MultiSourceLuminaire)

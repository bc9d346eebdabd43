/* Stand-in for the bridge SDK's native library (libhuesdk.so): forwards the native methods that the
 * app reaches to the SDK stand-in's Java code. */
#include <jni.h>

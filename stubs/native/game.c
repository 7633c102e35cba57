/*
 * Stand-in for the native game engine, libgame.so (a whole engine is not rebuilt).
 * It implements every native method of com.lormetro.playground.PlaygroundGame, keeps what it
 * is given, and logs each call as one line through android.util.Log with the tag "engine",
 * so a run shows what reached the engine. getStoreType answers the system property
 * playground.storeType (0 Amazon, 1 Google Play; 1 when unset).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_lormetro_playground_PlaygroundGame_##name
#define MAX_TAGS 16
#define MAX_FILES 64
#define MAX_HANDLES 256
#define PROGRESS_STEP 50

static jobject game;                      /* the PlaygroundGame from nativeInit */
static int displayWidth, displayHeight, displayRotation;
static int fileInfoCount, fileHandleCount, frameCount;
static jobject fileInfos[MAX_FILES];         /* the ApkFileInfo objects received */
static int fileHandles[MAX_HANDLES];          /* the descriptors of the APK received */
static char version[64], flurryId[128];
static int progressTags[MAX_TAGS], progressValues[MAX_TAGS], progressCount;

static void logLine(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf ("" for null). */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = 0;
	if (s != NULL)
	{
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass cls, jobject obj)
{
	if (game != NULL)
		(*env)->DeleteGlobalRef(env, game);
	game = (*env)->NewGlobalRef(env, obj);
	for (int i = 0; i < fileInfoCount && i < MAX_FILES; i++)
		(*env)->DeleteGlobalRef(env, fileInfos[i]);
	fileInfoCount = fileHandleCount = frameCount = progressCount = 0;
	logLine(env, "nativeInit");
}

JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jclass cls)
{
	if (game != NULL)
		(*env)->DeleteGlobalRef(env, game);
	game = NULL;
	logLine(env, "nativeRelease");
}

JNIEXPORT void JNICALL FN(preInit)(JNIEnv *env, jclass cls, jstring ver, jint adBacklogSize, jstring fabricKey,
		jstring flurryApiKey, jstring flurry, jstring geminiKey, jstring amazonPlatformId, jstring revmobAppId,
		jstring permutiveId, jstring tapLabAppId, jstring tapLabKey)
{
	str(env, ver, version, sizeof version);
	str(env, flurry, flurryId, sizeof flurryId);
	logLine(env, "preInit %s", version);
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls) { logLine(env, "init"); }
JNIEXPORT void JNICALL FN(shutdown)(JNIEnv *env, jclass cls) { logLine(env, "shutdown"); }
JNIEXPORT void JNICALL FN(pause)(JNIEnv *env, jclass cls) { logLine(env, "pause"); }
JNIEXPORT void JNICALL FN(back)(JNIEnv *env, jclass cls) { logLine(env, "back"); }

JNIEXPORT void JNICALL FN(setDisplay)(JNIEnv *env, jclass cls, jint top, jint left, jint width, jint height, jint rotation)
{
	displayWidth = width;
	displayHeight = height;
	displayRotation = rotation;
	logLine(env, "setDisplay %d %d %d %d %d", top, left, width, height, rotation);
}

JNIEXPORT jint JNICALL FN(drawFrame)(JNIEnv *env, jclass cls)
{
	logLine(env, "drawFrame %d", ++frameCount);
	return frameCount;
}

JNIEXPORT void JNICALL FN(touchEvent)(JNIEnv *env, jclass cls, jlong time, jint action, jfloat x, jfloat y, jint id)
{
	logLine(env, "touchEvent %d %.0f %.0f %d", action, x, y, id);
}

JNIEXPORT void JNICALL FN(keyEvent)(JNIEnv *env, jclass cls, jint keyCode, jint action)
{
	logLine(env, "keyEvent %d %d", keyCode, action);
}

JNIEXPORT void JNICALL FN(onAlertDismissed)(JNIEnv *env, jclass cls, jint tag, jint button)
{
	logLine(env, "onAlertDismissed %d %d", tag, button);
}

/* Each poll of a tag advances its progress by PROGRESS_STEP, up to 100. */
JNIEXPORT jint JNICALL FN(alertGetValue)(JNIEnv *env, jclass cls, jint tag)
{
	int i = 0;
	while (i < progressCount && progressTags[i] != tag)
		i++;
	if (i == progressCount)
	{
		if (progressCount == MAX_TAGS)
			return -1;
		progressTags[i] = tag;
		progressValues[i] = 0;
		progressCount++;
	}
	progressValues[i] += PROGRESS_STEP;
	if (progressValues[i] > 100)
		progressValues[i] = 100;
	logLine(env, "alertGetValue %d %d", tag, progressValues[i]);
	return progressValues[i];
}

JNIEXPORT void JNICALL FN(amazonPurchaseResponse)(JNIEnv *env, jclass cls, jint code, jstring sku)
{
	char s[256];
	logLine(env, "amazonPurchaseResponse %d %s", code, str(env, sku, s, sizeof s));
}

JNIEXPORT void JNICALL FN(googlePurchaseResponse)(JNIEnv *env, jclass cls, jint code, jstring sku)
{
	char s[256];
	logLine(env, "googlePurchaseResponse %d %s", code, str(env, sku, s, sizeof s));
}

static void itemResponse(JNIEnv *env, const char *store, jstring sku, jstring title, jstring description,
		jstring priceText, jfloat price, jstring extra)
{
	char s[128], t[256], d[256], p[64], e[64];
	logLine(env, "%sItemResponse %s|%s|%s|%s|%.2f|%s", store, str(env, sku, s, sizeof s), str(env, title, t, sizeof t),
			str(env, description, d, sizeof d), str(env, priceText, p, sizeof p), price, str(env, extra, e, sizeof e));
}

JNIEXPORT void JNICALL FN(amazonItemResponse)(JNIEnv *env, jclass cls, jstring sku, jstring title, jstring description,
		jstring priceText, jfloat price, jstring locale)
{
	itemResponse(env, "amazon", sku, title, description, priceText, price, locale);
}

JNIEXPORT void JNICALL FN(googleItemResponse)(JNIEnv *env, jclass cls, jstring sku, jstring title, jstring description,
		jstring priceText, jfloat price, jstring currency)
{
	itemResponse(env, "google", sku, title, description, priceText, price, currency);
}

JNIEXPORT jstring JNICALL FN(getFlurryId)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, flurryId);
}

JNIEXPORT jint JNICALL FN(getStoreType)(JNIEnv *env, jclass cls)
{
	char value[16];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring setting = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "playground.storeType"));
	int storeType = setting == NULL ? 1 : atoi(str(env, setting, value, sizeof value));
	logLine(env, "getStoreType %d", storeType);
	return storeType;
}

JNIEXPORT void JNICALL FN(mediaCompleteCallback)(JNIEnv *env, jclass cls, jint handle)
{
	logLine(env, "mediaCompleteCallback %d", handle);
}

JNIEXPORT void JNICALL FN(addApkFileInfo)(JNIEnv *env, jclass cls, jobject info)
{
	char name[256];
	jclass infoClass = (*env)->GetObjectClass(env, info);
	jstring filename = (jstring) (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, infoClass, "filename", "Ljava/lang/String;"));
	jlong offset = (*env)->GetLongField(env, info, (*env)->GetFieldID(env, infoClass, "offset", "J"));
	jlong length = (*env)->GetLongField(env, info, (*env)->GetFieldID(env, infoClass, "length", "J"));
	if (fileInfoCount < MAX_FILES)
		fileInfos[fileInfoCount] = (*env)->NewGlobalRef(env, info);
	fileInfoCount++;
	logLine(env, "addApkFileInfo %s %lld %lld", str(env, filename, name, sizeof name), (long long) offset, (long long) length);
}

JNIEXPORT void JNICALL FN(addApkFileHandle)(JNIEnv *env, jclass cls, jobject fd)
{
	jint descriptor = (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I"));
	if (fileHandleCount < MAX_HANDLES)
		fileHandles[fileHandleCount] = descriptor;
	logLine(env, "addApkFileHandle %d %d", ++fileHandleCount, descriptor);
}

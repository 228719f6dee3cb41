/*
 * Stand-in for the cast library's native part, libjaldeVia-jni (no registry serves it), behind
 * com.jaldeVia.ikids.UPnP. It offers one media renderer; each call acts on that renderer's state
 * (the URL it plays, playing/paused/stopped, the position, the volume and mute) and answers
 * through UPnP.OnStatusChange on the calling thread. Built by the pom with gcc.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define DEVICE_ID "uuid:stand-in-renderer-1"
#define DEVICE_NAME "Living room TV"
#define MEDIA_RENDER 0

enum { DEVICE_CHANGE, DEVICE_STATUS_CHANGE, RESP_OF_GETMEDIAINFO, RESP_OF_GETPOSITION, RESP_OF_GETVOLUME, RESP_OF_GETMUTE };
enum { STOPPED, PLAYING, PAUSED };

typedef struct {
	int started;
	char url[4096];
	int state;
	long base_ms;  /* position when the state last changed */
	long since_ms; /* clock when playing began */
	int volume;
	int mute;
} renderer;

static long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static long position_ms(renderer *r) {
	return r->state == PLAYING ? r->base_ms + now_ms() - r->since_ms : r->base_ms;
}

static int answer(JNIEnv *env, jclass cls, int what, const char *message) {
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "OnStatusChange", "(ILjava/lang/String;ILjava/lang/String;)I");
	if (m == NULL) return -1;
	jstring id = (*env)->NewStringUTF(env, DEVICE_ID);
	jstring msg = (*env)->NewStringUTF(env, message);
	int ret = (*env)->CallStaticIntMethod(env, cls, m, what, id, MEDIA_RENDER, msg);
	(*env)->DeleteLocalRef(env, id);
	(*env)->DeleteLocalRef(env, msg);
	return (*env)->ExceptionCheck(env) ? -1 : ret;
}

/* The renderer when the handle is started and the id names it, else NULL. */
static renderer *target(JNIEnv *env, jlong self, jstring id) {
	renderer *r = (renderer *) (intptr_t) self;
	if (r == NULL || !r->started || id == NULL) return NULL;
	const char *s = (*env)->GetStringUTFChars(env, id, NULL);
	int same = strcmp(s, DEVICE_ID) == 0;
	(*env)->ReleaseStringUTFChars(env, id, s);
	return same ? r : NULL;
}

static int set_state(JNIEnv *env, jclass cls, renderer *r, int state) {
	r->base_ms = state == STOPPED ? 0 : position_ms(r);
	r->since_ms = now_ms();
	r->state = state;
	const char *name = state == PLAYING ? "PLAYING" : state == PAUSED ? "PAUSED_PLAYBACK" : "STOPPED";
	char msg[64];
	snprintf(msg, sizeof msg, "TransportState|%s", name);
	return answer(env, cls, DEVICE_STATUS_CHANGE, msg);
}

JNIEXPORT jlong JNICALL Java_com_jaldeVia_ikids_UPnP__1init(JNIEnv *env, jclass cls) {
	renderer *r = calloc(1, sizeof(renderer));
	r->volume = 50;
	return (jlong) (intptr_t) r;
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1start(JNIEnv *env, jclass cls, jlong self) {
	renderer *r = (renderer *) (intptr_t) self;
	if (r == NULL) return -1;
	r->started = 1;
	return answer(env, cls, DEVICE_CHANGE, "add|" DEVICE_NAME);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1stop(JNIEnv *env, jclass cls, jlong self) {
	renderer *r = (renderer *) (intptr_t) self;
	if (r == NULL) return -1;
	r->started = 0;
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_jaldeVia_ikids_UPnP__1get_1device_1list(JNIEnv *env, jclass cls, jlong self) {
	jclass list_cls = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, list_cls, (*env)->GetMethodID(env, list_cls, "<init>", "()V"));
	renderer *r = (renderer *) (intptr_t) self;
	if (r != NULL && r->started) {
		/* FindClass in a native method looks in the loader of UPnP, the app's */
		jclass dev_cls = (*env)->FindClass(env, "com/jaldeVia/ikids/Device");
		if (dev_cls == NULL) return list;
		jobject dev = (*env)->NewObject(env, dev_cls, (*env)->GetMethodID(env, dev_cls, "<init>", "(ILjava/lang/String;Ljava/lang/String;)V"),
				MEDIA_RENDER, (*env)->NewStringUTF(env, DEVICE_ID), (*env)->NewStringUTF(env, DEVICE_NAME));
		(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, list_cls, "add", "(Ljava/lang/Object;)Z"), dev);
	}
	return list;
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1open_1url(JNIEnv *env, jclass cls, jlong self, jstring id, jstring url) {
	renderer *r = target(env, self, id);
	if (r == NULL || url == NULL) return -1;
	const char *s = (*env)->GetStringUTFChars(env, url, NULL);
	snprintf(r->url, sizeof r->url, "%s", s);
	(*env)->ReleaseStringUTFChars(env, url, s);
	r->state = STOPPED;
	return set_state(env, cls, r, PLAYING);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1play(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL || r->url[0] == 0) return -1;
	return r->state == PLAYING ? 0 : set_state(env, cls, r, PLAYING);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1pause(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL || r->state != PLAYING) return -1;
	return set_state(env, cls, r, PAUSED);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1stopPlayer(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	return set_state(env, cls, r, STOPPED);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1getMediainfo(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	char msg[4200];
	snprintf(msg, sizeof msg, "current_uri=%s;", r->url);
	return answer(env, cls, RESP_OF_GETMEDIAINFO, msg);
}

/* The renderer does not know the length of what it plays: track_duration is 0. */
JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1getPosition(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	char msg[64];
	snprintf(msg, sizeof msg, "track_duration=0;rel_time=%ld;", position_ms(r) / 1000);
	return answer(env, cls, RESP_OF_GETPOSITION, msg);
}

/* position is HH:MM:SS */
JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1seek(JNIEnv *env, jclass cls, jlong self, jstring id, jstring position) {
	renderer *r = target(env, self, id);
	if (r == NULL || position == NULL || r->url[0] == 0) return -1;
	const char *s = (*env)->GetStringUTFChars(env, position, NULL);
	int h, m, sec, n = sscanf(s, "%d:%d:%d", &h, &m, &sec);
	(*env)->ReleaseStringUTFChars(env, position, s);
	if (n != 3) return -1;
	r->base_ms = (h * 3600L + m * 60L + sec) * 1000L;
	r->since_ms = now_ms();
	return Java_com_jaldeVia_ikids_UPnP__1getPosition(env, cls, self, id);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1getVolume(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	char msg[32];
	snprintf(msg, sizeof msg, "volume=%d;", r->volume);
	return answer(env, cls, RESP_OF_GETVOLUME, msg);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1setVolume(JNIEnv *env, jclass cls, jlong self, jstring id, jint value) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	r->volume = value < 0 ? 0 : value > 100 ? 100 : value;
	return Java_com_jaldeVia_ikids_UPnP__1getVolume(env, cls, self, id);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1getMute(JNIEnv *env, jclass cls, jlong self, jstring id) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	char msg[32];
	snprintf(msg, sizeof msg, "mute=%d;", r->mute);
	return answer(env, cls, RESP_OF_GETMUTE, msg);
}

JNIEXPORT jint JNICALL Java_com_jaldeVia_ikids_UPnP__1setMute(JNIEnv *env, jclass cls, jlong self, jstring id, jint value) {
	renderer *r = target(env, self, id);
	if (r == NULL) return -1;
	r->mute = value != 0;
	return Java_com_jaldeVia_ikids_UPnP__1getMute(env, cls, self, id);
}

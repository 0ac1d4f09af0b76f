/*
 * Stand-in for the P2P kernel library (libfsp2p) that com.obrilor.video.mobile.p2p.FSP2P loads: a
 * plain JNI library, built by the pom with the machine's gcc. It keeps the kernel's task table,
 * answers FSP2P's 29 natives and sends the kernel's answers back through FSP2P.postEventFromNative
 * (hello, task enumeration, task lists and details, play URLs). It moves no data by P2P: the play
 * URL of a task is the media of that hash on the replacement back end (MEDIA_URL). Each call is
 * written, one line, to fsp2p.log in the log directory given to native_init.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MEDIA_URL "http://127.0.0.1:8088/fsp/"
#define MAX_TASKS 32
#define PIECE_SIZE 262144

/* answer codes, as in Constants */
#define HELLO_RESP 513
#define QUERY_TASKINFO_RESP 516
#define ENUM_TASK_RESP 521
#define ADD_VIRTUAL_TASK_RESP 534
#define ADD_HTTP_TASK_RESP 543
#define QUERY_TASK_SIMPLE_INFO_RESP 544

/* task states, as in Constants.TaskState; play types, as in P2PTask.PlayType */
#define STATE_DOWNLOADING 2
#define STATE_PAUSE 3
#define STATE_INIT 5
#define TYPE_PLAY 0
#define TYPE_PRELOAD 1

typedef struct {
	int used;
	int id;
	char hash[128];
	char father[128];
	char path[512];
	int type;
	int state;
	int rate;
	int pos;
	long long size;
} task_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static task_t tasks[MAX_TASKS];
static int next_id = 1;
static int initialized, connected, net_type = -1;
static int params[16];
static char mac[64];
static FILE *logf;
static jclass fsp2p_class;
static jobject weak_this;
static jmethodID post_event;


static void logline(const char *fmt, ...) {
	va_list ap;
	if (!logf) return;
	va_start(ap, fmt);
	vfprintf(logf, fmt, ap);
	va_end(ap);
	fputc('\n', logf);
	fflush(logf);
}

static void mkdirs(const char *dir) {
	char buf[1024];
	snprintf(buf, sizeof buf, "%s", dir);
	for (char *p = buf + 1; *p; p++) {
		if (*p == '/') { *p = 0; mkdir(buf, 0777); *p = '/'; }
	}
	mkdir(buf, 0777);
}

/* copies a Java string into buf ("" for null) */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t n) {
	buf[0] = 0;
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, n, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

/* the hash of an fsp url: from two characters after the first '/' to the first '|' */
static void fsp_hash(const char *url, char *out, size_t n) {
	const char *s = strchr(url, '/'), *e = strchr(url, '|');
	out[0] = 0;
	if (s && e && e > s + 2) snprintf(out, n, "%.*s", (int) (e - s - 2), s + 2);
}

static long long fsp_size(const char *url) {
	const char *s = strstr(url, "|sz=");
	return s ? atoll(s + 4) : 0;
}

static task_t *find(const char *hash) {
	for (int i = 0; i < MAX_TASKS; i++)
		if (tasks[i].used && strcasecmp(tasks[i].hash, hash) == 0) return &tasks[i];
	return NULL;
}

static task_t *add(const char *hash, const char *father, const char *path, long long size, int type) {
	task_t *t = find(hash);
	for (int i = 0; !t && i < MAX_TASKS; i++)
		if (!tasks[i].used) t = &tasks[i];
	if (!t) return NULL;
	memset(t, 0, sizeof *t);
	t->used = 1;
	t->id = next_id++;
	snprintf(t->hash, sizeof t->hash, "%s", hash);
	snprintf(t->father, sizeof t->father, "%s", father);
	snprintf(t->path, sizeof t->path, "%s", path);
	t->size = size;
	t->type = type;
	t->state = STATE_INIT;
	return t;
}

static int count(void) {
	int n = 0;
	for (int i = 0; i < MAX_TASKS; i++) n += tasks[i].used;
	return n;
}

static void post(JNIEnv *env, int what, int arg1, int arg2, jobject obj) {
	if (!post_event) return;
	(*env)->CallStaticVoidMethod(env, fsp2p_class, post_event, weak_this, what, arg1, arg2, obj);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static jobject new_object(JNIEnv *env, const char *name) {
	jclass c = (*env)->FindClass(env, name);
	jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, c);
	return o;
}

static void set(JNIEnv *env, jobject o, const char *field, const char *sig, const void *value) {
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, field, sig);
	if (sig[0] == 'I') (*env)->SetIntField(env, o, f, *(const int *) value);
	else if (sig[0] == 'J') (*env)->SetLongField(env, o, f, *(const long long *) value);
	else {
		jstring s = (*env)->NewStringUTF(env, (const char *) value);
		(*env)->SetObjectField(env, o, f, s);
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, c);
}

static jobject new_list(JNIEnv *env) {
	return new_object(env, "java/util/ArrayList");
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
	jclass c = (*env)->GetObjectClass(env, list);
	(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), item);
	(*env)->DeleteLocalRef(env, c);
	(*env)->DeleteLocalRef(env, item);
}

static void play_url(const task_t *t, char *out, size_t n) {
	snprintf(out, n, MEDIA_URL "%s", t->hash);
}

JNIEXPORT jstring JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_unimplementedStringFromJNI(JNIEnv *env, jobject thiz) {
	return (*env)->NewStringUTF(env, "unimplemented");
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_native_1init(JNIEnv *env, jobject thiz, jstring logPath, jint level) {
	char dir[512], file[600];
	str(env, logPath, dir, sizeof dir);
	pthread_mutex_lock(&lock);
	if (logf) fclose(logf);
	logf = NULL;
	if (dir[0]) {
		mkdirs(dir);
		snprintf(file, sizeof file, "%s/fsp2p.log", dir);
		logf = fopen(file, "a");
	}
	logline("native_init %s %d", dir, level);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_native_1setup(JNIEnv *env, jobject thiz, jobject weak) {
	pthread_mutex_lock(&lock);
	if (weak_this) (*env)->DeleteGlobalRef(env, weak_this);
	if (fsp2p_class) (*env)->DeleteGlobalRef(env, fsp2p_class);
	jclass c = (*env)->GetObjectClass(env, thiz);
	fsp2p_class = (*env)->NewGlobalRef(env, c);
	weak_this = (*env)->NewGlobalRef(env, weak);
	post_event = (*env)->GetStaticMethodID(env, c, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
	logline("native_setup");
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_initializeObrilorServiceWithMacIp(JNIEnv *env, jobject thiz,
		jstring jmac, jstring ip, jstring dataPath, jstring uiVer, jint enableDataCompute) {
	char a[256], b[512], c[128];
	pthread_mutex_lock(&lock);
	str(env, jmac, mac, sizeof mac);
	initialized = 1;
	logline("initialize mac=%s ip=%s path=%s ui=%s %d", mac, str(env, ip, a, sizeof a), str(env, dataPath, b, sizeof b),
			str(env, uiVer, c, sizeof c), enableDataCompute);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_connectFsService(JNIEnv *env, jobject thiz, jstring ip) {
	char a[128];
	pthread_mutex_lock(&lock);
	connected = initialized;
	logline("connectFsService %s %s", str(env, ip, a, sizeof a), connected ? "ok" : "not initialized");
	pthread_mutex_unlock(&lock);
	return connected ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_isconnectFsService(JNIEnv *env, jobject thiz) {
	return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_disconnectFsService(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	connected = 0;
	logline("disconnectFsService");
	pthread_mutex_unlock(&lock);
}

static jint activate(JNIEnv *env, const char *name) {
	pthread_mutex_lock(&lock);
	logline("%s", name);
	if (connected) post(env, HELLO_RESP, 0, 0, NULL);
	pthread_mutex_unlock(&lock);
	return connected ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_activeFspService(JNIEnv *env, jobject thiz) {
	return activate(env, "activeFspService");
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_activeFspServiceBlock(JNIEnv *env, jobject thiz) {
	return activate(env, "activeFspServiceBlock");
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_inactiveFspService(JNIEnv *env, jobject thiz, jint force) {
	pthread_mutex_lock(&lock);
	logline("inactiveFspService %d", force);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_releaseObrilorSercice(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	memset(tasks, 0, sizeof tasks);
	initialized = connected = 0;
	logline("releaseObrilorSercice");
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_manageTask(JNIEnv *env, jobject thiz, jstring jhash, jint cmd,
		jint param, jboolean full) {
	char hash[128];
	int ret = 0;
	str(env, jhash, hash, sizeof hash);
	pthread_mutex_lock(&lock);
	logline("manageTask %s %d %d", hash, cmd, param);
	if (cmd == 0) {
		jobject list = new_list(env);
		for (int i = 0; i < MAX_TASKS; i++) {
			task_t *t = &tasks[i];
			if (!t->used) continue;
			jobject info = new_object(env, "com/obrilor/video/mobile/p2p/P2PTaskEnumInfo");
			int progress = 1000;
			set(env, info, "hash_id_son_", "Ljava/lang/String;", t->hash);
			set(env, info, "hash_id_father_", "Ljava/lang/String;", t->father);
			set(env, info, "fsp_save_path_", "Ljava/lang/String;", t->path);
			set(env, info, "order_", "I", &i);
			set(env, info, "progress_", "I", &progress);
			set(env, info, "status_", "I", &t->state);
			list_add(env, list, info);
		}
		post(env, ENUM_TASK_RESP, 0, count(), list);
		(*env)->DeleteLocalRef(env, list);
	} else {
		task_t *t = find(hash);
		if (!t) ret = -1;
		else if (cmd == 1) t->state = STATE_DOWNLOADING;
		else if (cmd == 2) t->state = STATE_PAUSE;
		else if (cmd == 3) t->state = STATE_INIT;
		else if (cmd == 4 || cmd == 5) t->used = 0;
		else if (cmd == 8) t->rate = param;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_queryListTaskInfo(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	jobject list = new_list(env);
	for (int i = 0; i < MAX_TASKS; i++) {
		if (!tasks[i].used) continue;
		jobject info = new_object(env, "com/obrilor/video/mobile/p2p/P2PTaskInfo");
		int progress = 1000;
		set(env, info, "hash_id_", "Ljava/lang/String;", tasks[i].hash);
		set(env, info, "download_progress_", "I", &progress);
		list_add(env, list, info);
	}
	post(env, QUERY_TASK_SIMPLE_INFO_RESP, 0, 0, list);
	(*env)->DeleteLocalRef(env, list);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_queryListTaskSubInfo(JNIEnv *env, jobject thiz) {
	return 0;
}

/* the whole file is on the back end: every piece is in the window and the download is complete */
JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_queryTaskDetailInfo(JNIEnv *env, jobject thiz, jstring jhash) {
	char hash[128], url[600];
	str(env, jhash, hash, sizeof hash);
	pthread_mutex_lock(&lock);
	task_t *t = find(hash);
	if (!t) {
		post(env, QUERY_TASKINFO_RESP, 1, 0, NULL);
	} else {
		jobject info = new_object(env, "com/obrilor/video/mobile/p2p/P2PTaskDetailInfo");
		int pieces = (int) ((t->size + PIECE_SIZE - 1) / PIECE_SIZE), progress = 1000, zero = 0;
		play_url(t, url, sizeof url);
		set(env, info, "status_", "I", &t->state);
		set(env, info, "file_size_", "J", &t->size);
		set(env, info, "slide_window_start_", "I", &pieces);
		set(env, info, "download_progress_", "I", &progress);
		set(env, info, "download_speed_", "I", &zero);
		set(env, info, "play_pos_", "I", &t->pos);
		set(env, info, "url_", "Ljava/lang/String;", url);
		set(env, info, "fsp_save_path_", "Ljava/lang/String;", t->path);
		post(env, QUERY_TASKINFO_RESP, 0, 0, info);
		(*env)->DeleteLocalRef(env, info);
	}
	pthread_mutex_unlock(&lock);
	return t ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_queryTrackerInfo(JNIEnv *env, jobject thiz, jstring hash) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_queryPeerInfo(JNIEnv *env, jobject thiz, jstring hash) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_setDownloadPosition(JNIEnv *env, jobject thiz, jstring jhash,
		jint size, jint pos) {
	char hash[128];
	str(env, jhash, hash, sizeof hash);
	pthread_mutex_lock(&lock);
	task_t *t = find(hash);
	if (t) t->pos = pos;
	logline("setDownloadPosition %s %d %d", hash, size, pos);
	pthread_mutex_unlock(&lock);
	return t ? 0 : -1;
}

/* adds the task of an fsp url and answers with its play URL; a url without a hash is refused */
static void add_task(JNIEnv *env, const char *name, const char *hash, const char *father, const char *path, long long size,
		int type, int what) {
	char url[600] = "";
	task_t *t = hash[0] ? add(hash, father, path, size, type) : NULL;
	if (t) play_url(t, url, sizeof url);
	logline("%s %s %s %lld -> %d %s", name, hash, path, size, t ? t->id : -1, url);
	jstring jurl = t ? (*env)->NewStringUTF(env, url) : NULL;
	post(env, what, t ? t->id : -1, type, jurl);
	if (jurl) (*env)->DeleteLocalRef(env, jurl);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_addVirtualTask(JNIEnv *env, jobject thiz, jstring jurl,
		jstring jpath, jint size, jint storage, jlong cache) {
	char url[2048], path[512], hash[128];
	str(env, jurl, url, sizeof url);
	str(env, jpath, path, sizeof path);
	fsp_hash(url, hash, sizeof hash);
	pthread_mutex_lock(&lock);
	add_task(env, "addVirtualTask", hash, "", path, fsp_size(url), TYPE_PLAY, ADD_VIRTUAL_TASK_RESP);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_addLiveTask(JNIEnv *env, jobject thiz, jstring jurl,
		jstring jpath, jint storage, jlong cache) {
	char url[2048], path[512], hash[128];
	str(env, jurl, url, sizeof url);
	str(env, jpath, path, sizeof path);
	fsp_hash(url, hash, sizeof hash);
	pthread_mutex_lock(&lock);
	add_task(env, "addLiveTask", hash, "", path, fsp_size(url), TYPE_PLAY, ADD_VIRTUAL_TASK_RESP);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_addHttpTask(JNIEnv *env, jobject thiz, jstring jhash,
		jstring jname, jint size) {
	char hash[128], name[512];
	str(env, jhash, hash, sizeof hash);
	str(env, jname, name, sizeof name);
	pthread_mutex_lock(&lock);
	add_task(env, "addHttpTask", hash, "", name, size, TYPE_PLAY, ADD_HTTP_TASK_RESP);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_addNextPlayTask(JNIEnv *env, jobject thiz, jstring jurl,
		jstring jpath, jstring jcurrent, jint size, jlong cache) {
	char url[2048], path[512], hash[128], current[128];
	str(env, jurl, url, sizeof url);
	str(env, jpath, path, sizeof path);
	str(env, jcurrent, current, sizeof current);
	fsp_hash(url, hash, sizeof hash);
	pthread_mutex_lock(&lock);
	add_task(env, "addNextPlayTask", hash, current, path, fsp_size(url), TYPE_PRELOAD, ADD_HTTP_TASK_RESP);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_setNetType(JNIEnv *env, jobject thiz, jint type) {
	pthread_mutex_lock(&lock);
	net_type = type;
	logline("setNetType %d", type);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_setGlobeParam(JNIEnv *env, jobject thiz, jint key, jint value) {
	pthread_mutex_lock(&lock);
	if (key >= 0 && key < 16) params[key] = value;
	logline("setGlobeParam %d %d", key, value);
	pthread_mutex_unlock(&lock);
	return key >= 0 && key < 16 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_getGlobeParam(JNIEnv *env, jobject thiz, jint key) {
	return key >= 0 && key < 16 ? params[key] : -1;
}

/* a peer id made from the MAC given at initialization */
JNIEXPORT jint JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_getPeerId(JNIEnv *env, jobject thiz) {
	unsigned int h = 5381;
	for (const char *c = mac; *c; c++) h = h * 33 + (unsigned char) *c;
	return (jint) (h & 0x7fffffff);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_p2p_1report(JNIEnv *env, jobject thiz, jstring text) {
	char buf[1024];
	str(env, text, buf, sizeof buf);
	pthread_mutex_lock(&lock);
	logline("p2p_report %s", buf);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_upload_1user_1feedback_1info(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	logline("upload_user_feedback_info");
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrilor_video_mobile_p2p_FSP2P_testDump(JNIEnv *env, jobject thiz, jint mode) {
	pthread_mutex_lock(&lock);
	logline("testDump %d", mode);
	pthread_mutex_unlock(&lock);
}

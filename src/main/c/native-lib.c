/* The SDK's native detector library: module init, upcalls to the Java directors, logging, value
 * types and lists. */
#include "detector.h"

#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NAMED(name, fn, sig) { name, sig, (void *)fn }
#define TRAIL_CB "CTripTrailGenerator$CTripTrailGeneratorCallback"
#define WALK_CB "CWalkingDetector$CWalkingDetectorCallback"

static JavaVM *vm;
static jclass jni_class; /* cdetectorlibJNI, home of the static SwigDirector_* upcalls */

enum { UP_SAVE_EVENT, UP_LOG, UP_GET_GPS = UP_LOG + 4, UP_GET_MOTION, UP_TRAIL_POINT,
       UP_WALKING_DETECTED, UP_WALKING_STOPPED, UP_COUNT };
static jmethodID upcall[UP_COUNT];
static const char *const upcall_name[UP_COUNT][2] = {
  {"SwigDirector_CCallback_saveEvent", "(" OBJ("CCallback") "J)V"},
  {"SwigDirector_CLoggerSink_logDebug", "(" OBJ("CLoggerSink") STRING STRING ")V"},
  {"SwigDirector_CLoggerSink_logInfo", "(" OBJ("CLoggerSink") STRING STRING ")V"},
  {"SwigDirector_CLoggerSink_logWarn", "(" OBJ("CLoggerSink") STRING STRING ")V"},
  {"SwigDirector_CLoggerSink_logError", "(" OBJ("CLoggerSink") STRING STRING ")V"},
  {"SwigDirector_CDataSource_getGps", "(" OBJ("CDataSource") "JJZI)J"},
  {"SwigDirector_CDataSource_getMotion", "(" OBJ("CDataSource") "JJZI)J"},
  {"SwigDirector_CTripTrailGenerator_CTripTrailGeneratorCallback_saveTripTrailPoint", "(" OBJ(TRAIL_CB) "J)V"},
  {"SwigDirector_CWalkingDetector_CWalkingDetectorCallback_walkingDetected", "(" OBJ(WALK_CB) "J)V"},
  {"SwigDirector_CWalkingDetector_CWalkingDetectorCallback_walkingStopped", "(" OBJ(WALK_CB) "J)V"},
};

static Director *log_sink;          /* CLoggerConfiguration.setLoggerSink; NULL logs nowhere */
static int log_level = LOG_INFO;

/* ---- lists, geometry, numbers ---- */

void list_init(List *l, size_t elem) {
  l->items = NULL;
  l->size = l->capacity = 0;
  l->elem = elem;
}

void list_reserve(List *l, size_t n) {
  if (n <= l->capacity) return;
  l->items = realloc(l->items, n * l->elem);
  l->capacity = n;
}

void list_add(List *l, const void *item) {
  if (l->size == l->capacity) list_reserve(l, l->capacity ? 2 * l->capacity : 16);
  memcpy(AT(char, l, l->size++), item, l->elem);
}

void list_free(List *l) {
  free(l->items);
  list_init(l, l->elem);
}

static double rad(double deg) { return deg * M_PI / 180.0; }

double geo_distance(double lat1, double lon1, double lat2, double lon2) {
  double a = pow(sin(rad(lat2 - lat1) / 2), 2) +
             cos(rad(lat1)) * cos(rad(lat2)) * pow(sin(rad(lon2 - lon1) / 2), 2);
  return 2 * EARTH_RADIUS_M * asin(fmin(1.0, sqrt(a)));
}

double geo_bearing(double lat1, double lon1, double lat2, double lon2) {
  double y = sin(rad(lon2 - lon1)) * cos(rad(lat2));
  double x = cos(rad(lat1)) * sin(rad(lat2)) - sin(rad(lat1)) * cos(rad(lat2)) * cos(rad(lon2 - lon1));
  return fmod(atan2(y, x) * 180.0 / M_PI + 360.0, 360.0);
}

double gps_speed(const CGps *g) {
  return g->rawSpeed >= 0 ? g->rawSpeed : g->estimatedSpeed;
}

bool gps_has_position(const CGps *g) {
  return g->horizontalAccuracy >= 0 && fabs(g->latitude) <= 90 && fabs(g->longitude) <= 180;
}

#define DIGIT(c) ((c) >= '0' && (c) <= '9')

double num_parse(const char *s, const char **end) {
  const char *p = s;
  double v = 0, scale = 1, sign = 1;
  int exp = 0, exp_sign = 1;
  bool digits = false;
  if (*p == '-' || *p == '+') sign = *p++ == '-' ? -1 : 1;
  for (; DIGIT(*p); p++, digits = true) v = v * 10 + (*p - '0');
  if (*p == '.')
    for (p++; DIGIT(*p); p++, digits = true) { v = v * 10 + (*p - '0'); scale *= 10; }
  if (!digits) { *end = s; return 0; }
  if (*p == 'e' || *p == 'E') {
    const char *q = p + 1;
    if (*q == '-' || *q == '+') exp_sign = *q++ == '-' ? -1 : 1;
    if (DIGIT(*q)) {
      for (; DIGIT(*q); q++) exp = exp * 10 + (*q - '0');
      p = q;
    }
  }
  *end = p;
  return sign * v / scale * pow(10, exp_sign * exp);
}

const char *num_str(char *buf, size_t n, double x) {
  long long m = llround(fabs(x) * 1000);
  snprintf(buf, n, "%s%lld.%03lld", x < 0 && m ? "-" : "", m / 1000, m % 1000);
  return buf;
}

/* ---- upcalls ---- */

static JNIEnv *env_now(void) {
  JNIEnv *env = NULL;
  if (!vm || (*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return NULL;
  return env;
}

/* A local ref to the director's Java object, or NULL when there is nothing to call. */
static jobject self_of(JNIEnv *env, Director *d) {
  if (!env || !d || !d->self || (*env)->ExceptionCheck(env)) return NULL;
  return (*env)->NewLocalRef(env, d->self); /* NULL once a weakly held object is collected */
}

static bool after_upcall(JNIEnv *env, jobject self) {
  (*env)->DeleteLocalRef(env, self);
  return !(*env)->ExceptionCheck(env);
}

static void upcall_with_long(Director *d, int which, jlong arg) {
  JNIEnv *env = env_now();
  jobject self = self_of(env, d);
  if (!self) return;
  (*env)->CallStaticVoidMethod(env, jni_class, upcall[which], self, arg);
  after_upcall(env, self);
}

void upcall_save_event(Director *d, CEvent *ev) { upcall_with_long(d, UP_SAVE_EVENT, JPTR(ev)); }

void upcall_trail_point(Director *d, CTripTrailPoint *p) { upcall_with_long(d, UP_TRAIL_POINT, JPTR(p)); }

void upcall_walking(Director *d, bool detected, int64_t ts) {
  upcall_with_long(d, detected ? UP_WALKING_DETECTED : UP_WALKING_STOPPED, ts);
}

void upcall_get_gps(Director *d, int64_t start, int64_t end, List *out) {
  JNIEnv *env = env_now();
  jobject self = self_of(env, d);
  if (!self) return;
  jlong p = (*env)->CallStaticLongMethod(env, jni_class, upcall[UP_GET_GPS], self,
                                         (jlong)start, (jlong)end, JNI_TRUE, (jint)-1);
  if (!after_upcall(env, self) || !p) return;
  List *borrowed = PTR(List, p); /* the Java side keeps it alive; copy it at once */
  for (size_t i = 0; i < borrowed->size; i++) list_add(out, AT(CGps, borrowed, i));
}

void lib_log(int level, const char *tag, const char *fmt, ...) {
  if (level < log_level || !log_sink) return;
  JNIEnv *env = env_now();
  jobject self = self_of(env, log_sink);
  if (!self) return;
  char msg[512];
  va_list ap;
  va_start(ap, fmt);
  vsnprintf(msg, sizeof msg, fmt, ap);
  va_end(ap);
  jstring jtag = (*env)->NewStringUTF(env, tag), jmsg = (*env)->NewStringUTF(env, msg);
  if (jtag && jmsg) (*env)->CallStaticVoidMethod(env, jni_class, upcall[UP_LOG + level], self, jtag, jmsg);
  (*env)->DeleteLocalRef(env, jtag);
  (*env)->DeleteLocalRef(env, jmsg);
  after_upcall(env, self);
}

/* ---- directors: one native shape serves all five classes ---- */

static jlong director_new(JNIEnv *env, jclass cls) { return JPTR(calloc(1, sizeof(Director))); }

static void director_drop_ref(JNIEnv *env, Director *d) {
  if (!d->self) return;
  if (d->weak) (*env)->DeleteWeakGlobalRef(env, d->self);
  else (*env)->DeleteGlobalRef(env, d->self);
  d->self = NULL;
}

/* Destructors never upcall; whoever still points at a freed director must already be gone. */
static void director_delete(JNIEnv *env, jclass cls, jlong p) {
  Director *d = PTR(Director, p);
  if (!d) return;
  if (d == log_sink) log_sink = NULL;
  director_drop_ref(env, d);
  free(d);
}

static void director_connect(JNIEnv *env, jclass cls, jobject self, jlong p, jboolean mem_own,
                             jboolean weak_global) {
  Director *d = PTR(Director, p);
  director_drop_ref(env, d);
  d->weak = weak_global || !mem_own;
  d->self = d->weak ? (*env)->NewWeakGlobalRef(env, self) : (*env)->NewGlobalRef(env, self);
}

/* take: Java owns the native object, so native holds the Java object weakly; release: strongly. */
static void director_change_ownership(JNIEnv *env, jclass cls, jobject self, jlong p, jboolean take) {
  Director *d = PTR(Director, p);
  if (!d || d->weak == (bool)take) return;
  director_drop_ref(env, d);
  d->weak = take;
  d->self = take ? (*env)->NewWeakGlobalRef(env, self) : (*env)->NewGlobalRef(env, self);
}

/* Base bodies of the virtual methods, reached when Java calls the base class's method. */
static void base_noop_ptr(JNIEnv *env, jclass cls, jlong p, jobject self, jlong arg, jobject arg_) {}
static void base_noop_long(JNIEnv *env, jclass cls, jlong p, jobject self, jlong arg) {}
static void base_noop_log(JNIEnv *env, jclass cls, jlong p, jobject self, jstring tag, jstring msg) {}

static List *list_new(size_t elem, jlong n) {
  List *l = malloc(sizeof *l);
  list_init(l, elem);
  if (n > 0) {
    list_reserve(l, (size_t)n);
    memset(l->items, 0, (size_t)n * elem);
    l->size = (size_t)n;
  }
  return l;
}

/* The base data source has no data: an empty list, owned by the Java caller. */
static jlong base_get_gps(JNIEnv *env, jclass cls, jlong p, jobject self, jlong start, jlong end,
                          jboolean sort, jint size) {
  return JPTR(list_new(sizeof(CGps), 0));
}

static jlong base_get_motion(JNIEnv *env, jclass cls, jlong p, jobject self, jlong start, jlong end,
                             jboolean sort, jint size) {
  return JPTR(list_new(sizeof(CMotion), 0));
}

static void CLoggerConfiguration_setLoggerSink(JNIEnv *env, jclass cls, jlong p, jobject sink) {
  log_sink = PTR(Director, p);
}

static void CLoggerConfiguration_setLogLevel(JNIEnv *env, jclass cls, jint level) {
  log_level = level < LOG_DEBUG ? LOG_DEBUG : level > LOG_ERROR ? LOG_ERROR : level;
}

/* ---- value types ---- */

#define GETTER(T, F, JT) \
  static JT T##_##F##_get(JNIEnv *env, jclass cls, jlong p, jobject o) { return (JT)PTR(T, p)->F; }
#define FIELD(T, F, JT) GETTER(T, F, JT) \
  static void T##_##F##_set(JNIEnv *env, jclass cls, jlong p, jobject o, JT v) { PTR(T, p)->F = v; }
#define FIELD_NATIVES(T, F, S) \
  NATIVE(T##_##F##_get, SELF(#T) ")" S), NATIVE(T##_##F##_set, SELF(#T) S ")V")

static void delete_plain(JNIEnv *env, jclass cls, jlong p) { free(PTR(void, p)); }

static jlong new_CGps__SWIG_0(JNIEnv *env, jclass cls) { return JPTR(calloc(1, sizeof(CGps))); }

static jlong new_CGps__SWIG_2(JNIEnv *env, jclass cls, jdouble lat, jdouble lon, jint alt,
                              jdouble speed, jint hacc, jint vacc, jint heading, jint course,
                              jlong ts, jdouble slat, jdouble slon, jdouble espeed) {
  CGps *g = malloc(sizeof *g);
  *g = (CGps){lat, lon, alt, hacc, vacc, speed, ts, heading, course, slat, slon, espeed};
  return JPTR(g);
}

/* Without smoothed values the raw ones stand in. */
static jlong new_CGps__SWIG_1(JNIEnv *env, jclass cls, jdouble lat, jdouble lon, jint alt,
                              jdouble speed, jint hacc, jint vacc, jint heading, jint course, jlong ts) {
  return new_CGps__SWIG_2(env, cls, lat, lon, alt, speed, hacc, vacc, heading, course, ts, lat, lon, speed);
}

static jlong new_CGps__SWIG_3(JNIEnv *env, jclass cls, jlong p, jobject o) {
  CGps *g = malloc(sizeof *g);
  *g = *PTR(CGps, p);
  return JPTR(g);
}

static jdouble CGps_distanceFrom(JNIEnv *env, jclass cls, jlong p, jobject o, jlong q, jobject qo) {
  CGps *a = PTR(CGps, p), *b = PTR(CGps, q);
  return geo_distance(a->latitude, a->longitude, b->latitude, b->longitude);
}

FIELD(CGps, latitude, jdouble)
FIELD(CGps, longitude, jdouble)
FIELD(CGps, altitude, jint)
FIELD(CGps, horizontalAccuracy, jint)
FIELD(CGps, verticalAccuracy, jint)
FIELD(CGps, rawSpeed, jdouble)
FIELD(CGps, timestamp, jlong)
FIELD(CGps, heading, jint)
FIELD(CGps, course, jint)
FIELD(CGps, smoothedLatitude, jdouble)
FIELD(CGps, smoothedLongitude, jdouble)
FIELD(CGps, estimatedSpeed, jdouble)

static jlong new_CMotion__SWIG_0(JNIEnv *env, jclass cls, jdouble ax, jdouble ay, jdouble az,
                                 jdouble gx, jdouble gy, jdouble gz, jdouble pitch, jdouble qw,
                                 jdouble qx, jdouble qy, jdouble qz, jdouble roll, jdouble yaw,
                                 jboolean proximity, jlong ts) {
  CMotion *m = malloc(sizeof *m);
  *m = (CMotion){ax, ay, az, gx, gy, gz, pitch, qw, qx, qy, qz, roll, yaw, proximity, ts};
  return JPTR(m);
}

static jlong new_CMotion__SWIG_1(JNIEnv *env, jclass cls) { return JPTR(calloc(1, sizeof(CMotion))); }

static jlong new_CMotion__SWIG_2(JNIEnv *env, jclass cls, jlong p, jobject o) {
  CMotion *m = malloc(sizeof *m);
  *m = *PTR(CMotion, p);
  return JPTR(m);
}

FIELD(CMotion, accelerationX, jdouble)
FIELD(CMotion, accelerationY, jdouble)
FIELD(CMotion, accelerationZ, jdouble)
FIELD(CMotion, gyroscopeX, jdouble)
FIELD(CMotion, gyroscopeY, jdouble)
FIELD(CMotion, gyroscopeZ, jdouble)
FIELD(CMotion, pitch, jdouble)
FIELD(CMotion, quaternionW, jdouble)
FIELD(CMotion, quaternionX, jdouble)
FIELD(CMotion, quaternionY, jdouble)
FIELD(CMotion, quaternionZ, jdouble)
FIELD(CMotion, roll, jdouble)
FIELD(CMotion, yaw, jdouble)
FIELD(CMotion, proximity, jboolean)
FIELD(CMotion, timestamp, jlong)

static jlong new_CTripTrailPoint(JNIEnv *env, jclass cls) { return JPTR(calloc(1, sizeof(CTripTrailPoint))); }

FIELD(CTripTrailPoint, latitude, jdouble)
FIELD(CTripTrailPoint, longitude, jdouble)
FIELD(CTripTrailPoint, timestamp, jlong)
FIELD(CTripTrailPoint, course, jshort)
FIELD(CTripTrailPoint, speedLimitMark, jboolean)

static char *string_copy(JNIEnv *env, jstring s) {
  if (!s) return NULL;
  const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
  char *copy = strdup(utf);
  (*env)->ReleaseStringUTFChars(env, s, utf);
  return copy;
}

static jlong new_CEvent(JNIEnv *env, jclass cls, jlong ts, jlong ts_end, jint type, jdouble lat0,
                        jdouble lon0, jdouble lat1, jdouble lon1, jint severity, jstring id, jstring data) {
  CEvent *ev = malloc(sizeof *ev);
  *ev = (CEvent){ts, ts_end, type, lat0, lon0, lat1, lon1, severity,
                 string_copy(env, id), string_copy(env, data)};
  return JPTR(ev);
}

static void delete_CEvent(JNIEnv *env, jclass cls, jlong p) {
  CEvent *ev = PTR(CEvent, p);
  if (!ev) return;
  free(ev->eventDetectorId);
  free(ev->data);
  free(ev);
}

GETTER(CEvent, timestamp, jlong)
GETTER(CEvent, timestampEnd, jlong)
GETTER(CEvent, eventType, jint)
GETTER(CEvent, latitudeStart, jdouble)
GETTER(CEvent, longitudeStart, jdouble)
GETTER(CEvent, latitudeEnd, jdouble)
GETTER(CEvent, longitudeEnd, jdouble)
GETTER(CEvent, severity, jint)

static jstring CEvent_eventDetectorId_get(JNIEnv *env, jclass cls, jlong p, jobject o) {
  const char *s = PTR(CEvent, p)->eventDetectorId;
  return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static jstring CEvent_data_get(JNIEnv *env, jclass cls, jlong p, jobject o) {
  const char *s = PTR(CEvent, p)->data;
  return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* ---- CGpsList / CMotionList: the same natives for both ---- */

static jlong new_CGpsList__SWIG_0(JNIEnv *env, jclass cls) { return JPTR(list_new(sizeof(CGps), 0)); }
static jlong new_CGpsList__SWIG_1(JNIEnv *env, jclass cls, jlong n) { return JPTR(list_new(sizeof(CGps), n)); }
static jlong new_CMotionList__SWIG_0(JNIEnv *env, jclass cls) { return JPTR(list_new(sizeof(CMotion), 0)); }
static jlong new_CMotionList__SWIG_1(JNIEnv *env, jclass cls, jlong n) { return JPTR(list_new(sizeof(CMotion), n)); }

static void list_delete(JNIEnv *env, jclass cls, jlong p) {
  if (!p) return;
  list_free(PTR(List, p));
  free(PTR(List, p));
}

static void list_reserve_(JNIEnv *env, jclass cls, jlong p, jobject o, jlong n) {
  if (n > 0) list_reserve(PTR(List, p), (size_t)n);
}

static jlong list_capacity(JNIEnv *env, jclass cls, jlong p, jobject o) { return (jlong)PTR(List, p)->capacity; }
static jlong list_size(JNIEnv *env, jclass cls, jlong p, jobject o) { return (jlong)PTR(List, p)->size; }
static jboolean list_is_empty(JNIEnv *env, jclass cls, jlong p, jobject o) { return PTR(List, p)->size == 0; }
static void list_clear(JNIEnv *env, jclass cls, jlong p, jobject o) { PTR(List, p)->size = 0; }

static void list_add_(JNIEnv *env, jclass cls, jlong p, jobject o, jlong item, jobject item_) {
  list_add(PTR(List, p), PTR(void, item));
}

static bool in_range(JNIEnv *env, List *l, jint i) {
  if (i >= 0 && (size_t)i < l->size) return true;
  jclass ex = (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException");
  if (ex) (*env)->ThrowNew(env, ex, "list index out of range");
  return false;
}

/* The element's address: valid until the list grows or is freed. */
static jlong list_get(JNIEnv *env, jclass cls, jlong p, jobject o, jint i) {
  List *l = PTR(List, p);
  return in_range(env, l, i) ? JPTR(AT(char, l, i)) : 0;
}

static void list_set(JNIEnv *env, jclass cls, jlong p, jobject o, jint i, jlong item, jobject item_) {
  List *l = PTR(List, p);
  if (in_range(env, l, i)) memcpy(AT(char, l, i), PTR(void, item), l->elem);
}

#define LIST_NATIVES(L, E)                                               \
  NATIVE(new_##L##__SWIG_0, "()J"), NATIVE(new_##L##__SWIG_1, "(J)J"),   \
  NAMED("delete_" #L, list_delete, "(J)V"),                              \
  NAMED(#L "_reserve", list_reserve_, SELF(#L) "J)V"),                   \
  NAMED(#L "_capacity", list_capacity, SELF(#L) ")J"),                   \
  NAMED(#L "_add", list_add_, SELF(#L) "J" OBJ(#E) ")V"),                \
  NAMED(#L "_get", list_get, SELF(#L) "I)J"),                            \
  NAMED(#L "_size", list_size, SELF(#L) ")J"),                           \
  NAMED(#L "_isEmpty", list_is_empty, SELF(#L) ")Z"),                    \
  NAMED(#L "_clear", list_clear, SELF(#L) ")V"),                         \
  NAMED(#L "_set", list_set, SELF(#L) "IJ" OBJ(#E) ")V")

#define DIRECTOR_NATIVES(newname, X, cls)                                          \
  NAMED(newname, director_new, "()J"), NAMED("delete_" X, director_delete, "(J)V"), \
  NAMED(X "_director_connect", director_connect, "(" OBJ(cls) "JZZ)V"),             \
  NAMED(X "_change_ownership", director_change_ownership, "(" OBJ(cls) "JZ)V")

static JNINativeMethod natives[] = {
  LIST_NATIVES(CGpsList, CGps),
  LIST_NATIVES(CMotionList, CMotion),
  NATIVE(new_CGps__SWIG_0, "()J"),
  NATIVE(new_CGps__SWIG_1, "(DDIDIIIIJ)J"),
  NATIVE(new_CGps__SWIG_2, "(DDIDIIIIJDDD)J"),
  NATIVE(new_CGps__SWIG_3, "(" GPS_ARG ")J"),
  FIELD_NATIVES(CGps, latitude, "D"), FIELD_NATIVES(CGps, longitude, "D"),
  FIELD_NATIVES(CGps, altitude, "I"), FIELD_NATIVES(CGps, horizontalAccuracy, "I"),
  FIELD_NATIVES(CGps, verticalAccuracy, "I"), FIELD_NATIVES(CGps, rawSpeed, "D"),
  FIELD_NATIVES(CGps, timestamp, "J"), FIELD_NATIVES(CGps, heading, "I"),
  FIELD_NATIVES(CGps, course, "I"), FIELD_NATIVES(CGps, smoothedLatitude, "D"),
  FIELD_NATIVES(CGps, smoothedLongitude, "D"), FIELD_NATIVES(CGps, estimatedSpeed, "D"),
  NATIVE(CGps_distanceFrom, SELF("CGps") GPS_ARG ")D"),
  NAMED("delete_CGps", delete_plain, "(J)V"),
  NATIVE(new_CMotion__SWIG_0, "(DDDDDDDDDDDDDZJ)J"),
  NATIVE(new_CMotion__SWIG_1, "()J"),
  NATIVE(new_CMotion__SWIG_2, "(" MOTION_ARG ")J"),
  FIELD_NATIVES(CMotion, accelerationX, "D"), FIELD_NATIVES(CMotion, accelerationY, "D"),
  FIELD_NATIVES(CMotion, accelerationZ, "D"), FIELD_NATIVES(CMotion, gyroscopeX, "D"),
  FIELD_NATIVES(CMotion, gyroscopeY, "D"), FIELD_NATIVES(CMotion, gyroscopeZ, "D"),
  FIELD_NATIVES(CMotion, pitch, "D"), FIELD_NATIVES(CMotion, quaternionW, "D"),
  FIELD_NATIVES(CMotion, quaternionX, "D"), FIELD_NATIVES(CMotion, quaternionY, "D"),
  FIELD_NATIVES(CMotion, quaternionZ, "D"), FIELD_NATIVES(CMotion, roll, "D"),
  FIELD_NATIVES(CMotion, yaw, "D"), FIELD_NATIVES(CMotion, proximity, "Z"),
  FIELD_NATIVES(CMotion, timestamp, "J"),
  NAMED("delete_CMotion", delete_plain, "(J)V"),
  NATIVE(new_CTripTrailPoint, "()J"),
  NAMED("delete_CTripTrailPoint", delete_plain, "(J)V"),
  FIELD_NATIVES(CTripTrailPoint, latitude, "D"), FIELD_NATIVES(CTripTrailPoint, longitude, "D"),
  FIELD_NATIVES(CTripTrailPoint, timestamp, "J"), FIELD_NATIVES(CTripTrailPoint, course, "S"),
  FIELD_NATIVES(CTripTrailPoint, speedLimitMark, "Z"),
  NATIVE(new_CEvent, "(JJIDDDDI" STRING STRING ")J"),
  NATIVE(delete_CEvent, "(J)V"),
  NATIVE(CEvent_timestamp_get, SELF("CEvent") ")J"),
  NATIVE(CEvent_timestampEnd_get, SELF("CEvent") ")J"),
  NATIVE(CEvent_eventType_get, SELF("CEvent") ")I"),
  NATIVE(CEvent_latitudeStart_get, SELF("CEvent") ")D"),
  NATIVE(CEvent_longitudeStart_get, SELF("CEvent") ")D"),
  NATIVE(CEvent_latitudeEnd_get, SELF("CEvent") ")D"),
  NATIVE(CEvent_longitudeEnd_get, SELF("CEvent") ")D"),
  NATIVE(CEvent_severity_get, SELF("CEvent") ")I"),
  NATIVE(CEvent_eventDetectorId_get, SELF("CEvent") ")" STRING),
  NATIVE(CEvent_data_get, SELF("CEvent") ")" STRING),
  DIRECTOR_NATIVES("new_CCallback", "CCallback", "CCallback"),
  NAMED("CCallback_saveEvent", base_noop_ptr, SELF("CCallback") "J" OBJ("CEvent") ")V"),
  NAMED("CCallback_saveEventSwigExplicitCCallback", base_noop_ptr, SELF("CCallback") "J" OBJ("CEvent") ")V"),
  DIRECTOR_NATIVES("new_CDataSource", "CDataSource", "CDataSource"),
  NAMED("CDataSource_getGps", base_get_gps, SELF("CDataSource") "JJZI)J"),
  NAMED("CDataSource_getMotion", base_get_motion, SELF("CDataSource") "JJZI)J"),
  DIRECTOR_NATIVES("new_CLoggerSink", "CLoggerSink", "CLoggerSink"),
  NAMED("CLoggerSink_logDebug", base_noop_log, SELF("CLoggerSink") STRING STRING ")V"),
  NAMED("CLoggerSink_logInfo", base_noop_log, SELF("CLoggerSink") STRING STRING ")V"),
  NAMED("CLoggerSink_logWarn", base_noop_log, SELF("CLoggerSink") STRING STRING ")V"),
  NAMED("CLoggerSink_logError", base_noop_log, SELF("CLoggerSink") STRING STRING ")V"),
  NATIVE(CLoggerConfiguration_setLoggerSink, SELF("CLoggerSink") ")V"),
  NATIVE(CLoggerConfiguration_setLogLevel, "(I)V"),
  DIRECTOR_NATIVES("new_CTripTrailGeneratorCallback", "CTripTrailGenerator_CTripTrailGeneratorCallback", TRAIL_CB),
  NAMED("CTripTrailGenerator_CTripTrailGeneratorCallback_saveTripTrailPoint", base_noop_ptr,
        SELF(TRAIL_CB) "J" OBJ("CTripTrailPoint") ")V"),
  DIRECTOR_NATIVES("new_CWalkingDetectorCallback", "CWalkingDetector_CWalkingDetectorCallback", WALK_CB),
  NAMED("CWalkingDetector_CWalkingDetectorCallback_walkingDetected", base_noop_long, SELF(WALK_CB) "J)V"),
  NAMED("CWalkingDetector_CWalkingDetectorCallback_walkingStopped", base_noop_long, SELF(WALK_CB) "J)V"),
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
  vm = jvm;
  return JNI_VERSION_1_6;
}

/* Called once from cdetectorlibJNI's static initializer: caches the upcalls and registers every
 * other native on that class (no FindClass, so it works under any class loader). On failure a
 * NoSuchMethodError is left pending for the initializer. */
JNIEXPORT void JNICALL Java_com_gallevo_sdk_swig_cdetectorlibJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
  (*env)->GetJavaVM(env, &vm);
  jni_class = (*env)->NewGlobalRef(env, cls);
  for (int i = 0; i < UP_COUNT; i++)
    if (!(upcall[i] = (*env)->GetStaticMethodID(env, cls, upcall_name[i][0], upcall_name[i][1]))) return;
  (void)(REGISTER(env, cls, natives) || register_events(env, cls) || register_trail(env, cls) ||
         register_classifiers(env, cls) || register_transit(env, cls));
}

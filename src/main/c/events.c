/* CEventManager: up to five detector slots, each with its callback.
 * RAPID_ACCELERATION and MOUNT run live; OVER_SPEEDING runs after the trip on the speed-limit
 * reply; HARD_BRAKE and PHONE_USE take input and emit nothing.
 *
 * Speed-limit reply: the body of a 200 application/json reply to POST /v2/posted_speed_limit (204:
 * no limit known, nothing runs):
 *   {"speed_limits":[{"speed_limit_begin_timestamp":ms,"speed_limit_mps":m/s or null}, ...]}
 * One object per answered query point, its timestamp copied from the query; a null, 0 or absent
 * limit is unknown; other keys are ignored; no nested objects or arrays; any order. A fix's limit is
 * the one with the greatest begin timestamp <= the fix's time.
 * Over-speeding event: fixes faster than limit + 5 mph for >= 10 s; HIGH from a peak excess of
 * 15 mph, else LOW. Its data, in mph as SdkUtils.toGallevoEvent reads it:
 *   {"speed_limit_mph":limit at the first fix,"max_user_speed_mph":peak,"user_speed_mph":mean} */
#include "detector.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "EventManager"

/* Rapid acceleration: speed gained between successive accurate fixes. */
#define RA_MAX_ACCURACY_M 30     /* less accurate fixes are skipped */
#define RA_MAX_GAP_MS 3000       /* a longer gap between fixes ends a stretch */
#define RA_MIN_ACCEL_MPS2 3.0    /* gain per second that counts as hard */
#define RA_HIGH_ACCEL_MPS2 4.5   /* peak from which the event is HIGH */
#define RA_MIN_DURATION_MS 2000  /* a stretch must last this long */

/* Mount: while moving, the phone holds one upright tilt and barely rotates. */
#define MOUNT_MIN_SPEED_MPS 4.0
#define MOUNT_MAX_FIX_AGE_MS 10000    /* an older fix says nothing about moving */
#define MOUNT_MIN_TILT_RAD 0.35       /* ~20 deg from lying flat */
#define MOUNT_MAX_TILT_SWING_RAD 0.17 /* ~10 deg of change ends the stretch */
#define MOUNT_MAX_GYRO_RADPS 0.6      /* turns of the car stay below this */
#define MOUNT_MIN_DURATION_MS 30000

/* Over-speeding: speed above the posted limit plus a margin, held for a while. */
#define OS_MARGIN_MPS 2.24       /* 5 mph */
#define OS_HIGH_MARGIN_MPS 6.7   /* 15 mph over is HIGH */
#define OS_MIN_DURATION_MS 10000
#define OS_MAX_GAP_MS 10000
#define MPS_PER_MPH 0.44704    /* the event data is in mph, as SdkUtils.toGallevoEvent reads it */

static const char *const detector_id[DET_COUNT] = {
  "sdk_rapid_acceleration_v1", "sdk_mount_v1", "sdk_hard_brake_native_v1",
  "sdk_over_speeding_v1", "sdk_phone_use_native_v1"};

typedef struct { Director *callback; bool on; } Slot;

/* An interval being tracked: first and last input, peak and a reference value; top, sum and n
 * of the speeds (over-speeding). */
typedef struct { bool open; int64_t t0, t1; double lat0, lon0, lat1, lon1, peak, ref, top, sum; int n; } Stretch;

typedef struct { int64_t begin; double mps; } Limit;

typedef struct {
  Slot slot[DET_COUNT];
  CGps prev;      /* last accurate fix (rapid acceleration) */
  CGps fix;       /* last fix of any accuracy (mount, fake events) */
  bool have_prev, have_fix;
  Stretch ra, mount, os;
  List limits;    /* of Limit, ascending begin */
} EventManager;

static void stretch_at(Stretch *s, bool start, int64_t ts, double lat, double lon) {
  if (start) { s->open = true; s->t0 = ts; s->lat0 = lat; s->lon0 = lon; s->peak = s->top = s->sum = 0; s->n = 0; }
  s->t1 = ts; s->lat1 = lat; s->lon1 = lon;
}

static void emit(EventManager *em, int type, const Stretch *s, int severity, const char *data) {
  Slot *slot = &em->slot[type];
  if (!slot->on) return;
  CEvent ev = {s->t0, s->t1, type, s->lat0, s->lon0, s->lat1, s->lon1, severity,
               (char *)detector_id[type], (char *)data};
  lib_log(LOG_INFO, TAG, "event %d from %lld to %lld: %s", type, (long long)s->t0, (long long)s->t1, data);
  upcall_save_event(slot->callback, &ev);
}

static void ra_close(EventManager *em) {
  Stretch *s = &em->ra;
  if (s->open && s->t1 - s->t0 >= RA_MIN_DURATION_MS) {
    char data[64], b[24];
    snprintf(data, sizeof data, "{\"magnitude_mps2\":%s}", num_str(b, sizeof b, s->peak));
    emit(em, DET_RAPID_ACCELERATION, s, s->peak >= RA_HIGH_ACCEL_MPS2 ? SEV_HIGH : SEV_LOW, data);
  }
  s->open = false;
}

static void ra_gps(EventManager *em, const CGps *g) {
  double v = gps_speed(g);
  if (!gps_has_position(g) || g->horizontalAccuracy > RA_MAX_ACCURACY_M || v < 0) return;
  if (em->have_prev && g->timestamp <= em->prev.timestamp) return;
  if (em->have_prev) {
    int64_t dt = g->timestamp - em->prev.timestamp;
    double accel = dt <= RA_MAX_GAP_MS ? (v - gps_speed(&em->prev)) * 1000.0 / dt : 0;
    if (accel >= RA_MIN_ACCEL_MPS2) {
      if (!em->ra.open) stretch_at(&em->ra, true, em->prev.timestamp, em->prev.latitude, em->prev.longitude);
      stretch_at(&em->ra, false, g->timestamp, g->latitude, g->longitude);
      em->ra.peak = fmax(em->ra.peak, accel);
    } else {
      ra_close(em);
    }
  }
  em->prev = *g;
  em->have_prev = true;
}

static void mount_close(EventManager *em) {
  Stretch *s = &em->mount;
  if (s->open && s->t1 - s->t0 >= MOUNT_MIN_DURATION_MS) {
    char data[96], b1[24], b2[24];
    snprintf(data, sizeof data, "{\"duration_s\":%s,\"tilt_deg\":%s}",
             num_str(b1, sizeof b1, (s->t1 - s->t0) / 1000.0), num_str(b2, sizeof b2, s->ref * 180 / M_PI));
    emit(em, DET_MOUNT, s, SEV_NOT_AVAILABLE, data);
  }
  s->open = false;
}

static void mount_motion(EventManager *em, const CMotion *m) {
  /* cos(roll) * cos(pitch) is the cosine of the screen's tilt from horizontal */
  double tilt = acos(fmin(1.0, fabs(cos(m->roll) * cos(m->pitch))));
  double gyro = sqrt(m->gyroscopeX * m->gyroscopeX + m->gyroscopeY * m->gyroscopeY + m->gyroscopeZ * m->gyroscopeZ);
  bool moving = em->have_fix && m->timestamp - em->fix.timestamp <= MOUNT_MAX_FIX_AGE_MS &&
                gps_speed(&em->fix) >= MOUNT_MIN_SPEED_MPS;
  bool steady = moving && tilt >= MOUNT_MIN_TILT_RAD && gyro <= MOUNT_MAX_GYRO_RADPS;
  Stretch *s = &em->mount;
  if (s->open && (!steady || fabs(tilt - s->ref) > MOUNT_MAX_TILT_SWING_RAD)) mount_close(em);
  if (!steady) return;
  bool start = !s->open;
  stretch_at(s, start, m->timestamp, em->fix.latitude, em->fix.longitude);
  if (start) s->ref = tilt;
}

/* The limit in force at ts: the last one that began at or before it; 0 when none is known. */
static double limit_at(EventManager *em, int64_t ts) {
  double mps = 0;
  for (size_t i = 0; i < em->limits.size && AT(Limit, &em->limits, i)->begin <= ts; i++)
    mps = AT(Limit, &em->limits, i)->mps;
  return mps;
}

static void os_close(EventManager *em) {
  Stretch *s = &em->os;
  if (s->open && s->t1 - s->t0 >= OS_MIN_DURATION_MS) {
    char data[128], b1[24], b2[24], b3[24];
    snprintf(data, sizeof data, "{\"speed_limit_mph\":%s,\"max_user_speed_mph\":%s,\"user_speed_mph\":%s}",
             num_str(b1, sizeof b1, s->ref / MPS_PER_MPH), num_str(b2, sizeof b2, s->top / MPS_PER_MPH),
             num_str(b3, sizeof b3, s->sum / s->n / MPS_PER_MPH));
    emit(em, DET_OVER_SPEEDING, s, s->peak >= OS_HIGH_MARGIN_MPS ? SEV_HIGH : SEV_LOW, data);
  }
  s->open = false;
}

static void os_gps(EventManager *em, const CGps *g) {
  double v = gps_speed(g), limit = limit_at(em, g->timestamp);
  bool over = gps_has_position(g) && limit > 0 && v > limit + OS_MARGIN_MPS;
  Stretch *s = &em->os;
  if (s->open && (!over || g->timestamp - s->t1 > OS_MAX_GAP_MS)) os_close(em);
  if (!over) return;
  bool start = !s->open;
  stretch_at(s, start, g->timestamp, g->latitude, g->longitude);
  if (start) s->ref = limit;
  s->peak = fmax(s->peak, v - limit);
  s->top = fmax(s->top, v);
  s->sum += v;
  s->n++;
}

/* The number after "key": inside [obj, end), or dflt (also for null). */
static double json_number(const char *obj, const char *end, const char *key, double dflt) {
  size_t k = strlen(key);
  for (const char *q = obj; q + k + 2 < end; q++) {
    if (q[0] != '"' || strncmp(q + 1, key, k) || q[k + 1] != '"') continue;
    for (q += k + 2; q < end && (*q == ' ' || *q == ':' || *q == '\t' || *q == '\r' || *q == '\n'); q++) {}
    const char *after;
    double v = num_parse(q, &after);
    return after == q ? dflt : v;
  }
  return dflt;
}

static int by_begin(const void *a, const void *b) {
  int64_t x = ((const Limit *)a)->begin, y = ((const Limit *)b)->begin;
  return x < y ? -1 : x > y;
}

/* Reads {"speed_limits":[{"speed_limit_begin_timestamp":ms,"speed_limit_mps":m/s},...]}. */
static void parse_limits(List *out, const char *bytes, size_t len) {
  char *json = malloc(len + 1);
  memcpy(json, bytes, len);
  json[len] = 0;
  char *p = strstr(json, "\"speed_limits\"");
  char *open = p ? strchr(p, '[') : NULL, *close = open ? strchr(open, ']') : NULL;
  for (p = open; close && (p = memchr(p, '{', close - p)) != NULL;) {
    char *end = memchr(p, '}', close - p);
    if (!end) break;
    Limit l = {(int64_t)json_number(p, end, "speed_limit_begin_timestamp", -1),
               json_number(p, end, "speed_limit_mps", 0)};
    if (l.begin >= 0) list_add(out, &l);
    p = end;
  }
  qsort(out->items, out->size, out->elem, by_begin);
  free(json);
}

static void reset(EventManager *em) {
  em->have_prev = em->have_fix = false;
  em->ra.open = em->mount.open = em->os.open = false;
}

/* ---- natives ---- */

#define EM(p) PTR(EventManager, p)

static jlong new_CEventManager(JNIEnv *env, jclass cls) {
  EventManager *em = calloc(1, sizeof *em);
  list_init(&em->limits, sizeof(Limit));
  return JPTR(em);
}

static void CEventManager_disableDetectors(JNIEnv *env, jclass cls, jlong p, jobject o) {
  EventManager *em = EM(p);
  memset(em->slot, 0, sizeof em->slot);
  list_free(&em->limits);
  reset(em);
}

static void delete_CEventManager(JNIEnv *env, jclass cls, jlong p) {
  if (!p) return;
  CEventManager_disableDetectors(env, cls, p, NULL);
  free(EM(p));
}

static void CEventManager_enableDetector__SWIG_1(JNIEnv *env, jclass cls, jlong p, jobject o, jint type,
                                                 jlong callback, jobject callback_, jbyteArray config) {
  EventManager *em = EM(p);
  if (type < 0 || type >= DET_COUNT) return;
  em->slot[type] = (Slot){PTR(Director, callback), true};
  if (type == DET_OVER_SPEEDING) { /* the config is the speed-limit reply; NULL: no limits */
    list_free(&em->limits);
    if (config) {
      jsize len = (*env)->GetArrayLength(env, config);
      jbyte *bytes = (*env)->GetByteArrayElements(env, config, NULL);
      parse_limits(&em->limits, (const char *)bytes, (size_t)len);
      (*env)->ReleaseByteArrayElements(env, config, bytes, JNI_ABORT);
    }
    lib_log(LOG_DEBUG, TAG, "%zu speed limits", em->limits.size);
  }
}

static void CEventManager_enableDetector__SWIG_0(JNIEnv *env, jclass cls, jlong p, jobject o, jint type,
                                                 jlong callback, jobject callback_) {
  CEventManager_enableDetector__SWIG_1(env, cls, p, o, type, callback, callback_, NULL);
}

static jint CEventManager_getEnabledDetectorCount(JNIEnv *env, jclass cls, jlong p, jobject o) {
  int n = 0;
  for (int i = 0; i < DET_COUNT; i++) n += EM(p)->slot[i].on;
  return n;
}

static void CEventManager_processTripStart(JNIEnv *env, jclass cls, jlong p, jobject o, jlong ts) {
  reset(EM(p));
}

static void CEventManager_processGps(JNIEnv *env, jclass cls, jlong p, jobject o, jlong gp, jobject g_) {
  EventManager *em = EM(p);
  const CGps *g = PTR(CGps, gp);
  if (em->slot[DET_RAPID_ACCELERATION].on) ra_gps(em, g);
  if (em->slot[DET_OVER_SPEEDING].on) os_gps(em, g);
  if (gps_has_position(g)) {
    em->fix = *g;
    em->have_fix = true;
  }
}

static void CEventManager_processMotion(JNIEnv *env, jclass cls, jlong p, jobject o, jlong mp, jobject m_) {
  EventManager *em = EM(p);
  if (em->slot[DET_MOUNT].on) mount_motion(em, PTR(CMotion, mp));
}

static void CEventManager_processTripEnd(JNIEnv *env, jclass cls, jlong p, jobject o, jlong ts) {
  EventManager *em = EM(p);
  ra_close(em);
  mount_close(em);
  os_close(em);
  reset(em);
}

/* One event of the given type at the last fix, for the given times. */
static void CEventManager_createFakeEvent(JNIEnv *env, jclass cls, jlong p, jobject o, jint type,
                                          jlong start, jlong end) {
  EventManager *em = EM(p);
  if (type < 0 || type >= DET_COUNT || !em->have_fix) return;
  Stretch s = {true, start, end, em->fix.latitude, em->fix.longitude, em->fix.latitude, em->fix.longitude, 0, 0};
  emit(em, type, &s, SEV_LOW, "{\"fake\":true}");
}

#define EM_SELF SELF("CEventManager")

static JNINativeMethod natives[] = {
  NATIVE(new_CEventManager, "()J"),
  NATIVE(delete_CEventManager, "(J)V"),
  NATIVE(CEventManager_getEnabledDetectorCount, EM_SELF ")I"),
  NATIVE(CEventManager_enableDetector__SWIG_0, EM_SELF "IJ" OBJ("CCallback") ")V"),
  NATIVE(CEventManager_enableDetector__SWIG_1, EM_SELF "IJ" OBJ("CCallback") "[B)V"),
  NATIVE(CEventManager_disableDetectors, EM_SELF ")V"),
  NATIVE(CEventManager_processTripStart, EM_SELF "J)V"),
  NATIVE(CEventManager_processGps, EM_SELF GPS_ARG ")V"),
  NATIVE(CEventManager_processMotion, EM_SELF MOTION_ARG ")V"),
  NATIVE(CEventManager_processTripEnd, EM_SELF "J)V"),
  NATIVE(CEventManager_createFakeEvent, EM_SELF "IJJ)V"),
};

int register_events(JNIEnv *env, jclass cls) { return REGISTER(env, cls, natives); }

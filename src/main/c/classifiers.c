/* Trip classifiers from motion and GPS: CWalkingDetector, CBicyclingDetector and
 * CDriverPassengerDetector. */
#include "detector.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>

#define NONE INT64_MIN

/* Running mean and spread (summed variance of the three axes) of the linear acceleration, with
 * time constant tau (s). */
typedef struct { double mean[3], var; int64_t ts, since; } Shake;

static void shake_reset(Shake *e) { e->ts = e->since = NONE; }

static void shake_add(Shake *e, const CMotion *m, double tau_s) {
  double x[3] = {m->accelerationX, m->accelerationY, m->accelerationZ};
  double dt = e->ts == NONE ? -1 : (m->timestamp - e->ts) / 1000.0;
  if (dt <= 0 && e->ts != NONE) return;
  if (dt < 0 || dt > tau_s) { /* first sample or a gap: start over */
    for (int i = 0; i < 3; i++) e->mean[i] = x[i];
    e->var = 0;
    e->since = m->timestamp;
  } else {
    double a = 1 - exp(-dt / tau_s), d2 = 0;
    for (int i = 0; i < 3; i++) {
      double d = x[i] - e->mean[i];
      e->mean[i] += a * d;
      d2 += d * d;
    }
    e->var = (1 - a) * (e->var + a * d2);
  }
  e->ts = m->timestamp;
}

/* ---- walking: step-like shaking of the phone at walking pace ---- */

#define WALK_TAU_S 4.0             /* time constant of the shaking statistics */
#define WALK_MIN_ACCEL_STD 0.8     /* m/s^2 of linear acceleration spread that steps make */
#define WALK_MAX_SPEED_MPS 2.5     /* a fresh fix faster than this is not walking */
#define WALK_DRIVE_SPEED_MPS 5.0   /* a fresh fix this fast stops walking at once */
#define WALK_FIX_MAX_AGE_MS 10000  /* an older fix says nothing about the pace */
#define WALK_HOLD_MS 15000         /* the pattern must hold this long to report walking */
#define WALK_STOP_MS 10000         /* and be gone this long to report it stopped */

typedef struct {
  Director *callback;
  bool enabled, walking;
  Shake shake;
  int64_t fix_ts, since, gone_since;
  double fix_speed;
} Walking;

static void walk_reset(Walking *w) {
  w->walking = false;
  shake_reset(&w->shake);
  w->fix_ts = w->since = w->gone_since = NONE;
}

static void walk_step(Walking *w, int64_t ts, bool looks_walking) {
  if (looks_walking) {
    w->gone_since = NONE;
    if (w->since == NONE) w->since = ts;
    if (!w->walking && ts - w->since >= WALK_HOLD_MS) {
      w->walking = true;
      lib_log(LOG_DEBUG, "Walking", "walking since %lld", (long long)w->since);
      upcall_walking(w->callback, true, w->since);
    }
  } else {
    w->since = NONE;
    if (!w->walking) return;
    if (w->gone_since == NONE) w->gone_since = ts;
    if (ts - w->gone_since >= WALK_STOP_MS) {
      w->walking = false;
      upcall_walking(w->callback, false, ts);
    }
  }
}

static void walk_motion(Walking *w, const CMotion *m) {
  if (!w->enabled) return;
  shake_add(&w->shake, m, WALK_TAU_S);
  bool settled = m->timestamp - w->shake.since >= WALK_TAU_S * 1000;
  bool fresh = w->fix_ts != NONE && m->timestamp - w->fix_ts <= WALK_FIX_MAX_AGE_MS;
  bool slow = !fresh || w->fix_speed <= WALK_MAX_SPEED_MPS;
  walk_step(w, m->timestamp, settled && slow && sqrt(w->shake.var) >= WALK_MIN_ACCEL_STD);
}

static void walk_gps(Walking *w, const CGps *g) {
  double v = gps_speed(g);
  if (!w->enabled || v < 0) return;
  w->fix_ts = g->timestamp;
  w->fix_speed = v;
  if (v >= WALK_DRIVE_SPEED_MPS) {
    w->since = NONE;
    if (w->walking) {
      w->walking = false;
      upcall_walking(w->callback, false, g->timestamp);
    }
  }
}

/* ---- bicycling: speed profile of a bicycle, and a phone shaken by pedalling ---- */

#define BIKE_MAX_ACCURACY_M 50
#define BIKE_MOVING_SPEED_MPS 1.0
#define BIKE_MIN_SPEED_MPS 2.0      /* bicycle cruising band ... */
#define BIKE_MAX_SPEED_MPS 10.0     /* ... up to here */
#define BIKE_CAR_SPEED_MPS 13.0     /* few bicycles keep this up */
#define BIKE_MAX_FIX_GAP_MS 10000   /* longer gaps count this much */
#define BIKE_MIN_MOVING_MS 120000   /* less moving time says nothing */
#define BIKE_MIN_BAND_SHARE 0.7     /* share of moving time in the band */
#define BIKE_MAX_CAR_SHARE 0.05     /* share of moving time at car speeds */
#define BIKE_TAU_S 2.0
#define BIKE_MIN_ACCEL_STD 0.6      /* m/s^2, mean spread while moving; a car ride stays below */
#define BIKE_FIX_MAX_AGE_MS 10000  /* fixes reach the detectors smoothed, some 7 s late */

typedef struct {
  bool stopped;
  int status;  /* frozen by stop() */
  CGps prev;
  bool have_prev;
  double moving_ms, band_ms, car_ms, std_sum;
  long std_n;
  Shake shake;
} Bicycling;

static void bike_reset(Bicycling *b) {
  *b = (Bicycling){0};
  shake_reset(&b->shake);
}

static void bike_gps(Bicycling *b, const CGps *g) {
  double v = gps_speed(g);
  if (b->stopped || v < 0 || g->horizontalAccuracy < 0 || g->horizontalAccuracy > BIKE_MAX_ACCURACY_M) return;
  if (b->have_prev && g->timestamp <= b->prev.timestamp) return;
  if (b->have_prev && v >= BIKE_MOVING_SPEED_MPS) {
    double dt = fmin(g->timestamp - b->prev.timestamp, BIKE_MAX_FIX_GAP_MS);
    b->moving_ms += dt;
    if (v >= BIKE_MIN_SPEED_MPS && v <= BIKE_MAX_SPEED_MPS) b->band_ms += dt;
    if (v >= BIKE_CAR_SPEED_MPS) b->car_ms += dt;
  }
  b->prev = *g;
  b->have_prev = true;
}

static void bike_motion(Bicycling *b, const CMotion *m) {
  if (b->stopped) return;
  shake_add(&b->shake, m, BIKE_TAU_S);
  bool moving = b->have_prev && m->timestamp - b->prev.timestamp <= BIKE_FIX_MAX_AGE_MS &&
                gps_speed(&b->prev) >= BIKE_MOVING_SPEED_MPS;
  if (moving && m->timestamp - b->shake.since >= BIKE_TAU_S * 1000) {
    b->std_sum += sqrt(b->shake.var);
    b->std_n++;
  }
}

static int bike_verdict(const Bicycling *b) {
  if (b->stopped) return b->status;
  if (b->moving_ms < BIKE_MIN_MOVING_MS || b->std_n == 0) return STATUS_UNKNOWN;
  bool bike = b->band_ms / b->moving_ms >= BIKE_MIN_BAND_SHARE &&
              b->car_ms / b->moving_ms <= BIKE_MAX_CAR_SHARE &&
              b->std_sum / b->std_n >= BIKE_MIN_ACCEL_STD;
  return bike ? STATUS_YES : STATUS_NO;
}

/* ---- driver or passenger: the way the phone's owner turns to get out ---- */

#define DP_RING 4096                 /* motion samples kept (over 10 min at 5 Hz) */
#define DP_MOVING_SPEED_MPS 3.0      /* the vehicle is moving above this */
#define DP_REF_MAX_AGE_MS 10000      /* heading reference at most this long before the stop */
#define DP_EXIT_WINDOW_MS 180000     /* the exit is looked for this long after the stop */
#define DP_MIN_TURN_RAD 1.05         /* 60 deg: turning the body to step out of the door */

typedef struct { int64_t ts; double yaw; } Heading;

typedef struct {
  int exit_dir, status;
  Heading ring[DP_RING];
  size_t count, next;
  int64_t stop_ts;  /* last fix with the vehicle moving */
  bool ended;
  char debug[160];
} DriverPassenger;

static double wrap(double a) { return atan2(sin(a), cos(a)); }

/* First body turn beyond DP_MIN_TURN_RAD after the stop, relative to the heading just before it:
 * positive is a left turn. 0 when none. The trip end the caller gives is the stop itself, so the
 * samples after it are looked at up to DP_EXIT_WINDOW_MS. */
static double exit_turn(const DriverPassenger *dp) {
  double turn = 0, last = 0;
  bool have_ref = false;
  for (size_t k = 0; k < dp->count; k++) {
    const Heading *h = &dp->ring[(dp->next + DP_RING - dp->count + k) % DP_RING];
    if (h->ts <= dp->stop_ts) {
      have_ref = dp->stop_ts - h->ts <= DP_REF_MAX_AGE_MS;
      last = h->yaw;
      turn = 0;
    } else if (have_ref && h->ts <= dp->stop_ts + DP_EXIT_WINDOW_MS) {
      turn += wrap(h->yaw - last);
      last = h->yaw;
      if (fabs(turn) >= DP_MIN_TURN_RAD) return turn;
    }
  }
  return 0;
}

static void dp_end(DriverPassenger *dp, bool ended_by_walking) {
  double turn = dp->stop_ts == NONE ? 0 : exit_turn(dp);
  int side = turn > 0 ? EXIT_LEFT : turn < 0 ? EXIT_RIGHT : EXIT_UNKNOWN;
  dp->status = side == EXIT_UNKNOWN || dp->exit_dir == EXIT_UNKNOWN ? DP_UNKNOWN
               : side == dp->exit_dir ? DP_DRIVER : DP_PASSENGER;
  char b[24];
  snprintf(dp->debug, sizeof dp->debug,
           "{\"exit_turn_deg\":%s,\"stop_timestamp\":%lld,\"ended_by_walking\":%s,\"samples\":%zu}",
           num_str(b, sizeof b, turn * 180 / M_PI), (long long)(dp->stop_ts == NONE ? -1 : dp->stop_ts),
           ended_by_walking ? "true" : "false", dp->count);
  dp->ended = true;
  lib_log(LOG_DEBUG, "DriverPassenger", "%s", dp->debug);
}

/* ---- natives ---- */

static jlong new_CWalkingDetector(JNIEnv *env, jclass cls, jlong callback, jobject callback_) {
  Walking *w = calloc(1, sizeof *w);
  w->callback = PTR(Director, callback);
  walk_reset(w);
  return JPTR(w);
}

static void delete_CWalkingDetector(JNIEnv *env, jclass cls, jlong p) { free(PTR(Walking, p)); }

static void CWalkingDetector_enableDetection(JNIEnv *env, jclass cls, jlong p, jobject o) {
  walk_reset(PTR(Walking, p));
  PTR(Walking, p)->enabled = true;
}

static void CWalkingDetector_disableDetection(JNIEnv *env, jclass cls, jlong p, jobject o) {
  PTR(Walking, p)->enabled = false;
}

static void CWalkingDetector_processGps(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  walk_gps(PTR(Walking, p), PTR(CGps, g));
}

static void CWalkingDetector_processMotion(JNIEnv *env, jclass cls, jlong p, jobject o, jlong m, jobject m_) {
  walk_motion(PTR(Walking, p), PTR(CMotion, m));
}

static jlong new_CBicyclingDetector(JNIEnv *env, jclass cls) {
  Bicycling *b = malloc(sizeof *b);
  bike_reset(b);
  return JPTR(b);
}

static void delete_CBicyclingDetector(JNIEnv *env, jclass cls, jlong p) { free(PTR(Bicycling, p)); }

static void CBicyclingDetector_start(JNIEnv *env, jclass cls, jlong p, jobject o) { bike_reset(PTR(Bicycling, p)); }

static jint CBicyclingDetector_stop(JNIEnv *env, jclass cls, jlong p, jobject o) {
  Bicycling *b = PTR(Bicycling, p);
  b->status = bike_verdict(b);
  b->stopped = true;
  return b->status;
}

static jint CBicyclingDetector_detectionStatus(JNIEnv *env, jclass cls, jlong p, jobject o) {
  return bike_verdict(PTR(Bicycling, p));
}

static void CBicyclingDetector_processGps(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  bike_gps(PTR(Bicycling, p), PTR(CGps, g));
}

static void CBicyclingDetector_processMotion(JNIEnv *env, jclass cls, jlong p, jobject o, jlong m, jobject m_) {
  bike_motion(PTR(Bicycling, p), PTR(CMotion, m));
}

#define DPD(p) PTR(DriverPassenger, p)

static jlong new_CDriverPassengerDetector(JNIEnv *env, jclass cls, jint exit_dir) {
  DriverPassenger *dp = calloc(1, sizeof *dp);
  dp->exit_dir = exit_dir;
  dp->stop_ts = NONE;
  return JPTR(dp);
}

static void delete_CDriverPassengerDetector(JNIEnv *env, jclass cls, jlong p) { free(DPD(p)); }

static void CDriverPassengerDetector_startTrip(JNIEnv *env, jclass cls, jlong p, jobject o, jlong ts) {
  DriverPassenger *dp = DPD(p);
  dp->count = dp->next = 0;
  dp->stop_ts = NONE;
  dp->status = DP_UNKNOWN;
  dp->ended = false;
}

static void CDriverPassengerDetector_endTrip(JNIEnv *env, jclass cls, jlong p, jobject o, jlong ts, jboolean walked) {
  dp_end(DPD(p), walked);
}

static void CDriverPassengerDetector_processGps(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  if (!DPD(p)->ended && gps_speed(PTR(CGps, g)) >= DP_MOVING_SPEED_MPS) DPD(p)->stop_ts = PTR(CGps, g)->timestamp;
}

static void CDriverPassengerDetector_processMotion(JNIEnv *env, jclass cls, jlong p, jobject o, jlong m, jobject m_) {
  DriverPassenger *dp = DPD(p);
  if (dp->ended) return;
  dp->ring[dp->next] = (Heading){PTR(CMotion, m)->timestamp, PTR(CMotion, m)->yaw};
  dp->next = (dp->next + 1) % DP_RING;
  if (dp->count < DP_RING) dp->count++;
}

static jint CDriverPassengerDetector_getDriverPassengerDetectionStatus(JNIEnv *env, jclass cls, jlong p, jobject o) {
  return DPD(p)->status;
}

static jstring CDriverPassengerDetector_getDebugData(JNIEnv *env, jclass cls, jlong p, jobject o) {
  return DPD(p)->ended ? (*env)->NewStringUTF(env, DPD(p)->debug) : NULL;
}

static jstring CDriverPassengerDetector_getDetectorId(JNIEnv *env, jclass cls, jlong p, jobject o) {
  return (*env)->NewStringUTF(env, "dp_exit_turn_v1");
}

#define WD_SELF SELF("CWalkingDetector")
#define BD_SELF SELF("CBicyclingDetector")
#define DP_SELF SELF("CDriverPassengerDetector")

static JNINativeMethod natives[] = {
  NATIVE(new_CWalkingDetector, "(J" OBJ("CWalkingDetector$CWalkingDetectorCallback") ")J"),
  NATIVE(delete_CWalkingDetector, "(J)V"),
  NATIVE(CWalkingDetector_enableDetection, WD_SELF ")V"),
  NATIVE(CWalkingDetector_disableDetection, WD_SELF ")V"),
  NATIVE(CWalkingDetector_processGps, WD_SELF GPS_ARG ")V"),
  NATIVE(CWalkingDetector_processMotion, WD_SELF MOTION_ARG ")V"),
  NATIVE(new_CBicyclingDetector, "()J"),
  NATIVE(delete_CBicyclingDetector, "(J)V"),
  NATIVE(CBicyclingDetector_start, BD_SELF ")V"),
  NATIVE(CBicyclingDetector_stop, BD_SELF ")I"),
  NATIVE(CBicyclingDetector_detectionStatus, BD_SELF ")I"),
  NATIVE(CBicyclingDetector_processGps, BD_SELF GPS_ARG ")V"),
  NATIVE(CBicyclingDetector_processMotion, BD_SELF MOTION_ARG ")V"),
  NATIVE(new_CDriverPassengerDetector, "(I)J"),
  NATIVE(delete_CDriverPassengerDetector, "(J)V"),
  NATIVE(CDriverPassengerDetector_startTrip, DP_SELF "J)V"),
  NATIVE(CDriverPassengerDetector_endTrip, DP_SELF "JZ)V"),
  NATIVE(CDriverPassengerDetector_processGps, DP_SELF GPS_ARG ")V"),
  NATIVE(CDriverPassengerDetector_processMotion, DP_SELF MOTION_ARG ")V"),
  NATIVE(CDriverPassengerDetector_getDriverPassengerDetectionStatus, DP_SELF ")I"),
  NATIVE(CDriverPassengerDetector_getDebugData, DP_SELF ")" STRING),
  NATIVE(CDriverPassengerDetector_getDetectorId, DP_SELF ")" STRING),
};

int register_classifiers(JNIEnv *env, jclass cls) { return REGISTER(env, cls, natives); }

/* CTripTrailGenerator: a simplified path of the trip, made of input fixes. Some points carry a
 * speed-limit mark; consecutive marks bound one speed-limit query segment, and SpeedLimitUtils
 * matches marks to stored accurate fixes by timestamp, so every point keeps its fix's timestamp. */
#include "detector.h"

#include <math.h>
#include <stdlib.h>

#define TAG "TripTrail"

#define TT_MAX_ACCURACY_M 65      /* as DataStore.getAccurateGps: only fixes the matcher can find */
#define TT_MAX_SPACING_M 250      /* a point at least this often on a straight road */
#define TT_MIN_TURN_DEG 30        /* a change of course this large ... */
#define TT_MIN_TURN_SPACING_M 20  /* ... adds a point once this far from the last one */
#define TT_MARK_SPACING_M 500     /* path length between speed-limit marks */

typedef struct {
  Director *callback;
  CGps last;                 /* last fix taken */
  CTripTrailPoint out;       /* last point emitted */
  bool have_last, last_out;  /* last_out: the last fix was emitted */
  double since_mark;         /* path length since the last mark, m */
} TrailGenerator;

static void emit(TrailGenerator *t, const CGps *g, bool mark) {
  double course = g->course >= 0 && g->course < 360 ? g->course
                  : t->have_last ? geo_bearing(t->out.latitude, t->out.longitude, g->latitude, g->longitude) : 0;
  t->out = (CTripTrailPoint){g->latitude, g->longitude, g->timestamp, (short)((int)course % 360), mark};
  if (mark) t->since_mark = 0;
  upcall_trail_point(t->callback, &t->out);
}

static double turn_deg(double a, double b) {
  double d = fabs(fmod(a - b + 360.0, 360.0));
  return d > 180 ? 360 - d : d;
}

static void trail_gps(TrailGenerator *t, const CGps *g) {
  if (!gps_has_position(g) || g->horizontalAccuracy > TT_MAX_ACCURACY_M) return;
  if (t->have_last && g->timestamp <= t->last.timestamp) return;
  bool out = true;
  if (!t->have_last) {
    emit(t, g, true);
  } else {
    t->since_mark += geo_distance(t->last.latitude, t->last.longitude, g->latitude, g->longitude);
    double away = geo_distance(t->out.latitude, t->out.longitude, g->latitude, g->longitude);
    bool turned = g->course >= 0 && g->course < 360 && turn_deg(g->course, t->out.course) >= TT_MIN_TURN_DEG;
    if (t->since_mark >= TT_MARK_SPACING_M) emit(t, g, true);
    else if (away >= TT_MAX_SPACING_M || (turned && away >= TT_MIN_TURN_SPACING_M)) emit(t, g, false);
    else out = false;
  }
  t->last = *g;
  t->have_last = true;
  t->last_out = out;
}

/* The last fix closes the trail with a mark; then the generator is ready for another trip. */
static void trail_end(TrailGenerator *t) {
  if (t->have_last && !t->last_out) emit(t, &t->last, true);
  lib_log(LOG_DEBUG, TAG, "trail ended");
  t->have_last = t->last_out = false;
  t->since_mark = 0;
}

/* ---- natives ---- */

#define TRAIL(p) PTR(TrailGenerator, p)

static jlong new_CTripTrailGenerator(JNIEnv *env, jclass cls, jlong callback, jobject callback_) {
  TrailGenerator *t = calloc(1, sizeof *t);
  t->callback = PTR(Director, callback);
  return JPTR(t);
}

static void delete_CTripTrailGenerator(JNIEnv *env, jclass cls, jlong p) { free(TRAIL(p)); }

static void CTripTrailGenerator_processGps(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  trail_gps(TRAIL(p), PTR(CGps, g));
}

static void CTripTrailGenerator_endTrip(JNIEnv *env, jclass cls, jlong p, jobject o, jlong ts) {
  trail_end(TRAIL(p));
}

static JNINativeMethod natives[] = {
  NATIVE(new_CTripTrailGenerator, "(J" OBJ("CTripTrailGenerator$CTripTrailGeneratorCallback") ")J"),
  NATIVE(delete_CTripTrailGenerator, "(J)V"),
  NATIVE(CTripTrailGenerator_processGps, SELF("CTripTrailGenerator") GPS_ARG ")V"),
  NATIVE(CTripTrailGenerator_endTrip, SELF("CTripTrailGenerator") "J)V"),
};

int register_trail(JNIEnv *env, jclass cls) { return REGISTER(env, cls, natives); }

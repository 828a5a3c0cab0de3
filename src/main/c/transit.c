/* CTransitDetector: was the segment ridden along a railway? Railway tiles come as bytes (format
 * below); at the end of the segment the trip's fixes come from the CDataSource (falling back to the
 * fixes processed here) and are matched against rail.
 *
 * Railway tile: the body of a 200 text/plain reply to GET /sdk/v2/transit_detection?node_type=railway
 * &bbox=minLon,minLat,maxLon,maxLat&response_type=cartesian&apikey=<sdk key> (a 1x1 degree cell;
 * any other status means no data). ASCII, tokens separated by any whitespace, plain decimals:
 *   RAILWAY 1
 *   BBOX minLon minLat maxLon maxLat   (the requested cell, min < max)
 *   L x1 y1 x2 y2 ...                  (one line per polyline, at least two points)
 * x, y are metres east and north of (minLon, minLat), and may lie outside the cell:
 *   x = R * rad(lon - minLon) * cos(rad((minLat + maxLat) / 2)),  y = R * rad(lat - minLat),
 * R = 6371008.8. A tile with no L line is valid (no railway there); nothing follows the last number. */
#include "detector.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define TAG "Transit"

#define TR_NEAR_RAIL_M 30.0         /* a fix this close to a rail line rides on it */
#define TR_MIN_SPEED_MPS 3.0        /* slower fixes (stations, walking) are not judged */
#define TR_MAX_ACCURACY_M 50
#define TR_MIN_FIXES 10             /* fewer judged fixes say nothing */
#define TR_MIN_ON_RAIL_SHARE 0.8
#define TR_TILE_MARGIN_DEG 0.001    /* fixes this close outside a tile are checked against it too */

typedef struct { double x1, y1, x2, y2; } Segment;
typedef struct { double min_lon, min_lat, max_lon, max_lat, x_scale; List segments; } Tile;

typedef struct {
  Director *source;
  List tiles, fixes;  /* of Tile, of CGps */
  bool enabled, decided, transit;
  int64_t start;
} Transit;

static bool expect(const char **p, const char *word) {
  while (**p == ' ' || **p == '\t' || **p == '\r' || **p == '\n') (*p)++;
  size_t n = strlen(word);
  if (strncmp(*p, word, n)) return false;
  *p += n;
  return true;
}

static bool number(const char **p, double *v) {
  while (**p == ' ' || **p == '\t' || **p == '\r' || **p == '\n') (*p)++;
  const char *end;
  *v = num_parse(*p, &end);
  if (end == *p) return false;
  *p = end;
  return true;
}

static bool parse_tile(Tile *t, const char *text) {
  const char *p = text;
  double version, x, y, px = 0, py = 0;
  list_init(&t->segments, sizeof(Segment));
  if (!expect(&p, "RAILWAY") || !number(&p, &version) || version != 1 || !expect(&p, "BBOX") ||
      !number(&p, &t->min_lon) || !number(&p, &t->min_lat) || !number(&p, &t->max_lon) ||
      !number(&p, &t->max_lat) || t->min_lon >= t->max_lon || t->min_lat >= t->max_lat)
    return false;
  t->x_scale = EARTH_RADIUS_M * M_PI / 180 * cos((t->min_lat + t->max_lat) / 2 * M_PI / 180);
  while (expect(&p, "L")) {
    int n = 0;
    for (; number(&p, &x); n++) {
      if (!number(&p, &y)) return false;
      if (n) list_add(&t->segments, &(Segment){px, py, x, y});
      px = x;
      py = y;
    }
    if (n < 2) return false;
  }
  return *p == 0;
}

static double segment_distance(const Segment *s, double x, double y) {
  double dx = s->x2 - s->x1, dy = s->y2 - s->y1, len2 = dx * dx + dy * dy;
  double k = len2 > 0 ? fmax(0, fmin(1, ((x - s->x1) * dx + (y - s->y1) * dy) / len2)) : 0;
  return hypot(x - (s->x1 + k * dx), y - (s->y1 + k * dy));
}

static bool on_rail(const Transit *tr, const CGps *g) {
  for (size_t i = 0; i < tr->tiles.size; i++) {
    const Tile *t = AT(Tile, &tr->tiles, i);
    if (g->longitude < t->min_lon - TR_TILE_MARGIN_DEG || g->longitude > t->max_lon + TR_TILE_MARGIN_DEG ||
        g->latitude < t->min_lat - TR_TILE_MARGIN_DEG || g->latitude > t->max_lat + TR_TILE_MARGIN_DEG)
      continue;
    double x = (g->longitude - t->min_lon) * t->x_scale;
    double y = (g->latitude - t->min_lat) * EARTH_RADIUS_M * M_PI / 180;
    for (size_t j = 0; j < t->segments.size; j++)
      if (segment_distance(AT(Segment, &t->segments, j), x, y) <= TR_NEAR_RAIL_M) return true;
  }
  return false;
}

static void judge(Transit *tr, const List *fixes) {
  int judged = 0, near = 0;
  for (size_t i = 0; i < fixes->size; i++) {
    const CGps *g = AT(CGps, fixes, i);
    if (!gps_has_position(g) || g->horizontalAccuracy > TR_MAX_ACCURACY_M || gps_speed(g) < TR_MIN_SPEED_MPS) continue;
    judged++;
    near += on_rail(tr, g);
  }
  tr->transit = judged >= TR_MIN_FIXES && near >= TR_MIN_ON_RAIL_SHARE * judged;
  tr->decided = true;
  lib_log(LOG_DEBUG, TAG, "%d of %d fixes on rail: %s", near, judged, tr->transit ? "transit" : "not transit");
}

/* ---- natives ---- */

#define TR(p) PTR(Transit, p)

static jlong new_CTransitDetector(JNIEnv *env, jclass cls, jlong source, jobject source_) {
  Transit *tr = calloc(1, sizeof *tr);
  tr->source = PTR(Director, source);
  list_init(&tr->tiles, sizeof(Tile));
  list_init(&tr->fixes, sizeof(CGps));
  return JPTR(tr);
}

static void delete_CTransitDetector(JNIEnv *env, jclass cls, jlong p) {
  Transit *tr = TR(p);
  if (!tr) return;
  for (size_t i = 0; i < tr->tiles.size; i++) list_free(&AT(Tile, &tr->tiles, i)->segments);
  list_free(&tr->tiles);
  list_free(&tr->fixes);
  free(tr);
}

static jboolean CTransitDetector_addGisData(JNIEnv *env, jclass cls, jlong p, jobject o, jbyteArray data) {
  if (!data) return JNI_FALSE;
  jsize len = (*env)->GetArrayLength(env, data);
  char *text = malloc((size_t)len + 1);
  (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)text);
  text[len] = 0;
  Tile tile;
  bool ok = parse_tile(&tile, text);
  free(text);
  if (ok) list_add(&TR(p)->tiles, &tile);
  else list_free(&tile.segments);
  lib_log(LOG_DEBUG, TAG, "tile %s, %zu segments", ok ? "added" : "rejected", tile.segments.size);
  return ok;
}

static void CTransitDetector_enableDetection(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  Transit *tr = TR(p);
  tr->enabled = true;
  tr->decided = tr->transit = false;
  tr->start = PTR(CGps, g)->timestamp;
  tr->fixes.size = 0;
}

static void CTransitDetector_processGps(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  if (TR(p)->enabled) list_add(&TR(p)->fixes, PTR(CGps, g));
}

/* Ends the segment at the given fix (or at the last fix processed when it has no time) and
 * decides it on the source's fixes of the segment. */
static void CTransitDetector_disableDetection(JNIEnv *env, jclass cls, jlong p, jobject o, jlong g, jobject g_) {
  Transit *tr = TR(p);
  if (!tr->enabled) return;
  tr->enabled = false;
  int64_t start = tr->start, end = PTR(CGps, g)->timestamp;
  for (size_t i = 0; i < tr->fixes.size; i++) {
    int64_t ts = AT(CGps, &tr->fixes, i)->timestamp;
    if (start <= 0 || ts < start) start = ts;
    if (PTR(CGps, g)->timestamp <= 0 && ts > end) end = ts;
  }
  List stored;
  list_init(&stored, sizeof(CGps));
  upcall_get_gps(tr->source, start, end, &stored);
  judge(tr, stored.size ? &stored : &tr->fixes);
  list_free(&stored);
}

static jboolean CTransitDetector_isTransitSegment(JNIEnv *env, jclass cls, jlong p, jobject o) {
  return TR(p)->decided && TR(p)->transit;
}

#define TD_SELF SELF("CTransitDetector")

static JNINativeMethod natives[] = {
  NATIVE(new_CTransitDetector, "(J" OBJ("CDataSource") ")J"),
  NATIVE(delete_CTransitDetector, "(J)V"),
  NATIVE(CTransitDetector_addGisData, TD_SELF "[B)Z"),
  NATIVE(CTransitDetector_processGps, TD_SELF GPS_ARG ")V"),
  NATIVE(CTransitDetector_enableDetection, TD_SELF GPS_ARG ")V"),
  NATIVE(CTransitDetector_disableDetection, TD_SELF GPS_ARG ")V"),
  NATIVE(CTransitDetector_isTransitSegment, TD_SELF ")Z"),
};

int register_transit(JNIEnv *env, jclass cls) { return REGISTER(env, cls, natives); }

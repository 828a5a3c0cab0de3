/* The SDK's detector library (libnative-lib.so): shared types, helpers and JNI plumbing.
 * Java reaches it through com.gallevo.sdk.swig.cdetectorlibJNI; every native there is registered
 * by swig_module_init from the tables of native-lib.c, events.c, trail.c, classifiers.c and transit.c. */
#ifndef DETECTOR_H
#define DETECTOR_H

#include <jni.h>
#include <stdbool.h>
#include <stddef.h>
#include <stdint.h>

/* Value types, field for field as the Java proxies see them. */
typedef struct {
  double latitude, longitude;
  int altitude, horizontalAccuracy, verticalAccuracy;
  double rawSpeed;
  int64_t timestamp;
  int heading, course;
  double smoothedLatitude, smoothedLongitude, estimatedSpeed;
} CGps;

/* Acceleration is world-frame linear acceleration (m/s^2), gyroscope rad/s, angles rad. yaw
 * grows counter-clockwise seen from above (MotionSensorManager: yaw = atan2(R[3], R[4])). */
typedef struct {
  double accelerationX, accelerationY, accelerationZ;
  double gyroscopeX, gyroscopeY, gyroscopeZ;
  double pitch, quaternionW, quaternionX, quaternionY, quaternionZ, roll, yaw;
  bool proximity;
  int64_t timestamp;
} CMotion;

typedef struct {
  double latitude, longitude;
  int64_t timestamp;
  short course;
  bool speedLimitMark;
} CTripTrailPoint;

typedef struct {
  int64_t timestamp, timestampEnd;
  int eventType;
  double latitudeStart, longitudeStart, latitudeEnd, longitudeEnd;
  int severity;
  char *eventDetectorId, *data;
} CEvent;

/* Values of the Java enums. Detector n emits event type n. */
enum { DET_RAPID_ACCELERATION, DET_MOUNT, DET_HARD_BRAKE, DET_OVER_SPEEDING, DET_PHONE_USE, DET_COUNT };
enum { SEV_NOT_AVAILABLE, SEV_LOW, SEV_HIGH };
enum { STATUS_UNKNOWN, STATUS_YES, STATUS_NO };
enum { EXIT_UNKNOWN, EXIT_LEFT, EXIT_RIGHT };
enum { DP_UNKNOWN, DP_DRIVER, DP_PASSENGER };
enum { LOG_DEBUG, LOG_INFO, LOG_WARN, LOG_ERROR };

/* Growable array that copies elements in: CGpsList, CMotionList and internal buffers. */
typedef struct { char *items; size_t size, capacity, elem; } List;
void list_init(List *l, size_t elem);
void list_reserve(List *l, size_t n);
void list_add(List *l, const void *item);
void list_free(List *l);
#define AT(T, l, i) ((T *)((l)->items + (size_t)(i) * (l)->elem))

/* Native peer of a Java director (CCallback, CDataSource, CLoggerSink and the trail and walking
 * callbacks): a weak or strong global ref to the Java object, as ownership says. */
typedef struct { jobject self; bool weak; } Director;

/* Upcalls to the Java directors; each is skipped when the object is gone or a Java exception is
 * pending, which then stays pending until the downcall returns. */
void upcall_save_event(Director *d, CEvent *ev);
void upcall_trail_point(Director *d, CTripTrailPoint *p);
void upcall_walking(Director *d, bool detected, int64_t ts);
/* Copies the source's fixes in [start, end], oldest first, into out (a List of CGps). */
void upcall_get_gps(Director *d, int64_t start, int64_t end, List *out);
void lib_log(int level, const char *tag, const char *fmt, ...);

/* Geometry and numbers. */
#define EARTH_RADIUS_M 6371008.8
double geo_distance(double lat1, double lon1, double lat2, double lon2); /* haversine, m */
double geo_bearing(double lat1, double lon1, double lat2, double lon2);  /* deg, 0..360 */
double gps_speed(const CGps *g);     /* m/s, raw speed else estimated speed; < 0 unknown */
bool gps_has_position(const CGps *g);
double num_parse(const char *s, const char **end); /* locale-free strtod; *end == s if none */
const char *num_str(char *buf, size_t n, double x); /* "%.3f", locale-free, for JSON */

/* JNI glue shared by the files' native tables. */
#define PTR(T, p) ((T *)(intptr_t)(p))
#define JPTR(p) ((jlong)(intptr_t)(p))
#define NATIVE(fn, sig) { #fn, sig, (void *)fn }
#define SWIG "com/gallevo/sdk/swig/"
#define OBJ(c) "L" SWIG c ";"
#define SELF(c) "(J" OBJ(c)  /* (long cPtr, Proxy self, ... */
#define GPS_ARG "J" OBJ("CGps")
#define MOTION_ARG "J" OBJ("CMotion")
#define STRING "Ljava/lang/String;"
#define REGISTER(env, cls, table) \
  (*(env))->RegisterNatives(env, cls, table, (jint)(sizeof(table) / sizeof((table)[0])))

int register_events(JNIEnv *env, jclass cls);
int register_trail(JNIEnv *env, jclass cls);
int register_classifiers(JNIEnv *env, jclass cls);
int register_transit(JNIEnv *env, jclass cls);

#endif

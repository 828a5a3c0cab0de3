/*
 * Declares the JNI entry points that the Java proxy classes in this package use to reach a native
 * detection library, plus the static upcalls that native code invokes on Java objects. Instance
 * operations take the raw native pointer as a long, usually followed by the Java proxy that holds
 * it, which keeps that proxy reachable for the length of the call. Constructors return a fresh
 * native pointer that the proxy stores until it calls the matching delete method. Loading the
 * class runs the static initializer, so the first native call through any proxy triggers library
 * loading and module setup.
 */
package com.gallevo.sdk.swig;

import com.gallevo.sdk.utilities.NativeLibraryLoader;

/**
 * Holds only static members and is never instantiated; proxies call these methods directly with
 * their stored pointers, and native code calls the SwigDirector_ methods below.
 */
public class cdetectorlibJNI {
  static {
    // Must come before swig_module_init, because that method is itself native and the JVM can only
    // link it once a library providing it has been loaded; the meaning of the null argument is
    // decided inside NativeLibraryLoader.
    NativeLibraryLoader.loadNativeLibrary(null);
    // Runs once per class load and prepares the native side to call the static SwigDirector_
    // upcalls declared at the end of this class. Any director callback arriving before this
    // completes would have nothing to dispatch to.
    swig_module_init();
  }

  /**
   * The __SWIG_n suffixes tell apart overloads of one native constructor; each returns a new
   * native pointer that the caller owns and must later pass to delete_CGpsList exactly once.
   */
  public final static native long new_CGpsList__SWIG_0();
  public final static native long new_CGpsList__SWIG_1(long jarg1);
  /**
   * Frees the native list; the pointer is dangling afterwards, so a proxy must clear or stop using
   * its stored value once this runs.
   */
  public final static native void delete_CGpsList(long jarg1);
  /**
   * Sizes and capacities cross the boundary as long, while get and set take an int index, so
   * indices above Integer.MAX_VALUE cannot be addressed from Java even if size reports more.
   */
  public final static native void CGpsList_reserve(long jarg1, CGpsList jarg1_, long jarg2);
  public final static native long CGpsList_capacity(long jarg1, CGpsList jarg1_);
  /**
   * Receives both the element's raw pointer and its proxy, the same pattern every method taking an
   * object argument follows.
   */
  public final static native void CGpsList_add(long jarg1, CGpsList jarg1_, long jarg2, CGps jarg2_);
  /**
   * Returns a native pointer rather than a Java object; the proxy side decides whether the wrapper
   * it builds around that pointer owns it.
   */
  public final static native long CGpsList_get(long jarg1, CGpsList jarg1_, int jarg2);
  public final static native long CGpsList_size(long jarg1, CGpsList jarg1_);
  public final static native boolean CGpsList_isEmpty(long jarg1, CGpsList jarg1_);
  public final static native void CGpsList_clear(long jarg1, CGpsList jarg1_);
  public final static native void CGpsList_set(long jarg1, CGpsList jarg1_, int jarg2, long jarg3, CGps jarg3_);
  public final static native long new_CGps__SWIG_0();
  /**
   * Besides the no-argument form, CGps has a nine-argument and a twelve-argument constructor; the
   * longer one adds three doubles after the same nine leading parameters. Argument meanings and
   * order are fixed by the native constructors, not by the accessor order below.
   */
  public final static native long new_CGps__SWIG_1(double jarg1, double jarg2, int jarg3, double jarg4, int jarg5, int jarg6, int jarg7, int jarg8, long jarg9);
  public final static native long new_CGps__SWIG_2(double jarg1, double jarg2, int jarg3, double jarg4, int jarg5, int jarg6, int jarg7, int jarg8, long jarg9, double jarg10, double jarg11, double jarg12);
  /**
   * Copy constructor: builds a separate native CGps from an existing one, so later setter calls on
   * either pointer do not affect the other.
   */
  public final static native long new_CGps__SWIG_3(long jarg1, CGps jarg1_);
  /**
   * Each field has a get/set pair that reads or writes the native struct directly, with no copy
   * held in Java, so a write is visible to every holder of the same pointer.
   */
  public final static native double CGps_latitude_get(long jarg1, CGps jarg1_);
  public final static native void CGps_latitude_set(long jarg1, CGps jarg1_, double jarg2);
  public final static native double CGps_longitude_get(long jarg1, CGps jarg1_);
  public final static native void CGps_longitude_set(long jarg1, CGps jarg1_, double jarg2);
  public final static native int CGps_altitude_get(long jarg1, CGps jarg1_);
  public final static native void CGps_altitude_set(long jarg1, CGps jarg1_, int jarg2);
  public final static native int CGps_horizontalAccuracy_get(long jarg1, CGps jarg1_);
  public final static native void CGps_horizontalAccuracy_set(long jarg1, CGps jarg1_, int jarg2);
  public final static native int CGps_verticalAccuracy_get(long jarg1, CGps jarg1_);
  public final static native void CGps_verticalAccuracy_set(long jarg1, CGps jarg1_, int jarg2);
  public final static native double CGps_rawSpeed_get(long jarg1, CGps jarg1_);
  public final static native void CGps_rawSpeed_set(long jarg1, CGps jarg1_, double jarg2);
  public final static native long CGps_timestamp_get(long jarg1, CGps jarg1_);
  public final static native void CGps_timestamp_set(long jarg1, CGps jarg1_, long jarg2);
  public final static native int CGps_heading_get(long jarg1, CGps jarg1_);
  public final static native void CGps_heading_set(long jarg1, CGps jarg1_, int jarg2);
  public final static native int CGps_course_get(long jarg1, CGps jarg1_);
  public final static native void CGps_course_set(long jarg1, CGps jarg1_, int jarg2);
  public final static native double CGps_smoothedLatitude_get(long jarg1, CGps jarg1_);
  public final static native void CGps_smoothedLatitude_set(long jarg1, CGps jarg1_, double jarg2);
  public final static native double CGps_smoothedLongitude_get(long jarg1, CGps jarg1_);
  public final static native void CGps_smoothedLongitude_set(long jarg1, CGps jarg1_, double jarg2);
  public final static native double CGps_estimatedSpeed_get(long jarg1, CGps jarg1_);
  public final static native void CGps_estimatedSpeed_set(long jarg1, CGps jarg1_, double jarg2);
  /**
   * Takes two native points and returns a double computed natively; neither argument is modified
   * through this call.
   */
  public final static native double CGps_distanceFrom(long jarg1, CGps jarg1_, long jarg2, CGps jarg2_);
  public final static native void delete_CGps(long jarg1);
  /**
   * CMotionList exposes the same operations as CGpsList with CMotion elements, so the same
   * ownership and index-width rules hold.
   */
  public final static native long new_CMotionList__SWIG_0();
  public final static native long new_CMotionList__SWIG_1(long jarg1);
  public final static native void delete_CMotionList(long jarg1);
  public final static native void CMotionList_reserve(long jarg1, CMotionList jarg1_, long jarg2);
  public final static native long CMotionList_capacity(long jarg1, CMotionList jarg1_);
  public final static native void CMotionList_add(long jarg1, CMotionList jarg1_, long jarg2, CMotion jarg2_);
  public final static native long CMotionList_get(long jarg1, CMotionList jarg1_, int jarg2);
  public final static native long CMotionList_size(long jarg1, CMotionList jarg1_);
  public final static native boolean CMotionList_isEmpty(long jarg1, CMotionList jarg1_);
  public final static native void CMotionList_clear(long jarg1, CMotionList jarg1_);
  public final static native void CMotionList_set(long jarg1, CMotionList jarg1_, int jarg2, long jarg3, CMotion jarg3_);
  /**
   * The full constructor takes thirteen doubles, a boolean and a long, matching the count and
   * types of the thirteen double fields, the proximity flag and the timestamp exposed below; the
   * argument order itself is set natively.
   */
  public final static native long new_CMotion__SWIG_0(double jarg1, double jarg2, double jarg3, double jarg4, double jarg5, double jarg6, double jarg7, double jarg8, double jarg9, double jarg10, double jarg11, double jarg12, double jarg13, boolean jarg14, long jarg15);
  public final static native long new_CMotion__SWIG_1();
  /**
   * Copy constructor, producing an independent native CMotion.
   */
  public final static native long new_CMotion__SWIG_2(long jarg1, CMotion jarg1_);
  public final static native double CMotion_accelerationX_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_accelerationX_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_accelerationY_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_accelerationY_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_accelerationZ_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_accelerationZ_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_gyroscopeX_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_gyroscopeX_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_gyroscopeY_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_gyroscopeY_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_gyroscopeZ_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_gyroscopeZ_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_pitch_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_pitch_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_quaternionW_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_quaternionW_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_quaternionX_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_quaternionX_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_quaternionY_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_quaternionY_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_quaternionZ_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_quaternionZ_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_roll_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_roll_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native double CMotion_yaw_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_yaw_set(long jarg1, CMotion jarg1_, double jarg2);
  public final static native boolean CMotion_proximity_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_proximity_set(long jarg1, CMotion jarg1_, boolean jarg2);
  public final static native long CMotion_timestamp_get(long jarg1, CMotion jarg1_);
  public final static native void CMotion_timestamp_set(long jarg1, CMotion jarg1_, long jarg2);
  public final static native void delete_CMotion(long jarg1);
  /**
   * Detection status comes back as a raw int; any mapping to named states lives outside these
   * declarations.
   */
  public final static native int CDriverPassengerDetector_getDriverPassengerDetectionStatus(long jarg1, CDriverPassengerDetector jarg1_);
  public final static native void CDriverPassengerDetector_processGps(long jarg1, CDriverPassengerDetector jarg1_, long jarg2, CGps jarg2_);
  public final static native void CDriverPassengerDetector_processMotion(long jarg1, CDriverPassengerDetector jarg1_, long jarg2, CMotion jarg2_);
  /**
   * The only constructor for this detector takes a single int, with no data-source or callback
   * pointer, so results are read by polling getDriverPassengerDetectionStatus.
   */
  public final static native long new_CDriverPassengerDetector(int jarg1);
  public final static native void delete_CDriverPassengerDetector(long jarg1);
  /**
   * Returns a Java String built natively on each call, so callers get a new string each time
   * rather than a view of native memory.
   */
  public final static native String CDriverPassengerDetector_getDebugData(long jarg1, CDriverPassengerDetector jarg1_);
  /**
   * startTrip and endTrip each take a long, and endTrip also takes a boolean; processGps and
   * processMotion are the per-sample inputs fed in between.
   */
  public final static native void CDriverPassengerDetector_startTrip(long jarg1, CDriverPassengerDetector jarg1_, long jarg2);
  public final static native void CDriverPassengerDetector_endTrip(long jarg1, CDriverPassengerDetector jarg1_, long jarg2, boolean jarg3);
  public final static native String CDriverPassengerDetector_getDetectorId(long jarg1, CDriverPassengerDetector jarg1_);
  /**
   * CEvent has a constructor and getters but no setters here, so once built its fields cannot be
   * changed from Java.
   */
  public final static native long new_CEvent(long jarg1, long jarg2, int jarg3, double jarg4, double jarg5, double jarg6, double jarg7, int jarg8, String jarg9, String jarg10);
  public final static native void delete_CEvent(long jarg1);
  public final static native long CEvent_timestamp_get(long jarg1, CEvent jarg1_);
  public final static native long CEvent_timestampEnd_get(long jarg1, CEvent jarg1_);
  public final static native int CEvent_eventType_get(long jarg1, CEvent jarg1_);
  public final static native double CEvent_latitudeStart_get(long jarg1, CEvent jarg1_);
  public final static native double CEvent_longitudeStart_get(long jarg1, CEvent jarg1_);
  public final static native double CEvent_latitudeEnd_get(long jarg1, CEvent jarg1_);
  public final static native double CEvent_longitudeEnd_get(long jarg1, CEvent jarg1_);
  public final static native int CEvent_severity_get(long jarg1, CEvent jarg1_);
  public final static native String CEvent_eventDetectorId_get(long jarg1, CEvent jarg1_);
  public final static native String CEvent_data_get(long jarg1, CEvent jarg1_);
  /**
   * Virtual dispatch: if the native object is a director bound to a Java subclass, this can come
   * back into Java through SwigDirector_CCallback_saveEvent.
   */
  public final static native void CCallback_saveEvent(long jarg1, CCallback jarg1_, long jarg2, CEvent jarg2_);
  public final static native long new_CCallback();
  /**
   * Links a Java subclass instance to its native director so native virtual calls reach the Java
   * override; mem_own and weak_global control whether Java owns the native object and whether
   * native code holds only a weak reference to the Java one.
   */
  public final static native void CCallback_director_connect(CCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Moves ownership of the native object between Java and native code; the boolean picks the
   * direction.
   */
  public final static native void CCallback_change_ownership(CCallback obj, long cptr, boolean take_or_release);
  /**
   * Calls the native base implementation directly, skipping the Java override, which lets an
   * override call its superclass without looping back into itself.
   */
  public final static native void CCallback_saveEventSwigExplicitCCallback(long jarg1, CCallback jarg1_, long jarg2, CEvent jarg2_);
  public final static native void delete_CCallback(long jarg1);
  /**
   * getGps and getMotion take two longs, a boolean and an int; when called on a director, native
   * code reaches SwigDirector_CDataSource_getGps or getMotion below and receives a list pointer in
   * return.
   */
  public final static native long CDataSource_getGps(long jarg1, CDataSource jarg1_, long jarg2, long jarg3, boolean jarg4, int jarg5);
  public final static native long CDataSource_getMotion(long jarg1, CDataSource jarg1_, long jarg2, long jarg3, boolean jarg4, int jarg5);
  public final static native long new_CDataSource();
  public final static native void CDataSource_director_connect(CDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CDataSource_change_ownership(CDataSource obj, long cptr, boolean take_or_release);
  public final static native void delete_CDataSource(long jarg1);
  public final static native int CEventManager_getEnabledDetectorCount(long jarg1, CEventManager jarg1_);
  /**
   * Two overloads of enableDetector: the second appends a byte array passed through to native code
   * as configuration; both take a CCallback that receives the events produced.
   */
  public final static native void CEventManager_enableDetector__SWIG_0(long jarg1, CEventManager jarg1_, int jarg2, long jarg3, CCallback jarg4);
  public final static native void CEventManager_enableDetector__SWIG_1(long jarg1, CEventManager jarg1_, int jarg2, long jarg3, CCallback jarg4, byte[] baConfiguration);
  public final static native long new_CEventManager();
  public final static native void CEventManager_disableDetectors(long jarg1, CEventManager jarg1_);
  /**
   * Trip start, per-sample GPS and motion, then trip end form the input sequence for the enabled
   * detectors; disableDetectors clears what enableDetector set up.
   */
  public final static native void CEventManager_processTripStart(long jarg1, CEventManager jarg1_, long jarg2);
  public final static native void CEventManager_processGps(long jarg1, CEventManager jarg1_, long jarg2, CGps jarg2_);
  public final static native void CEventManager_processMotion(long jarg1, CEventManager jarg1_, long jarg2, CMotion jarg2_);
  public final static native void CEventManager_processTripEnd(long jarg1, CEventManager jarg1_, long jarg2);
  public final static native void CEventManager_createFakeEvent(long jarg1, CEventManager jarg1_, int jarg2, long jarg3, long jarg4);
  public final static native void delete_CEventManager(long jarg1);
  /**
   * CLoggerSink is a director like CCallback, so these four calls can end in the matching
   * SwigDirector_CLoggerSink_ upcalls below when a Java subclass is connected.
   */
  public final static native void CLoggerSink_logDebug(long jarg1, CLoggerSink jarg1_, String jarg2, String jarg3);
  public final static native void CLoggerSink_logInfo(long jarg1, CLoggerSink jarg1_, String jarg2, String jarg3);
  public final static native void CLoggerSink_logWarn(long jarg1, CLoggerSink jarg1_, String jarg2, String jarg3);
  public final static native void CLoggerSink_logError(long jarg1, CLoggerSink jarg1_, String jarg2, String jarg3);
  public final static native long new_CLoggerSink();
  public final static native void CLoggerSink_director_connect(CLoggerSink obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CLoggerSink_change_ownership(CLoggerSink obj, long cptr, boolean take_or_release);
  public final static native void delete_CLoggerSink(long jarg1);
  /**
   * Both logger configuration calls take no configuration object pointer, so they act on state
   * shared across the native library rather than on a single instance.
   */
  public final static native void CLoggerConfiguration_setLoggerSink(long jarg1, CLoggerSink jarg1_);
  public final static native void CLoggerConfiguration_setLogLevel(int jarg1);
  public final static native long new_CTripTrailPoint();
  public final static native void delete_CTripTrailPoint(long jarg1);
  public final static native double CTripTrailPoint_latitude_get(long jarg1, CTripTrailPoint jarg1_);
  public final static native void CTripTrailPoint_latitude_set(long jarg1, CTripTrailPoint jarg1_, double jarg2);
  public final static native double CTripTrailPoint_longitude_get(long jarg1, CTripTrailPoint jarg1_);
  public final static native void CTripTrailPoint_longitude_set(long jarg1, CTripTrailPoint jarg1_, double jarg2);
  public final static native long CTripTrailPoint_timestamp_get(long jarg1, CTripTrailPoint jarg1_);
  public final static native void CTripTrailPoint_timestamp_set(long jarg1, CTripTrailPoint jarg1_, long jarg2);
  /**
   * Course is a short on trail points but an int on CGps, so values copied between them must fit
   * in 16 bits.
   */
  public final static native short CTripTrailPoint_course_get(long jarg1, CTripTrailPoint jarg1_);
  public final static native void CTripTrailPoint_course_set(long jarg1, CTripTrailPoint jarg1_, short jarg2);
  public final static native boolean CTripTrailPoint_speedLimitMark_get(long jarg1, CTripTrailPoint jarg1_);
  public final static native void CTripTrailPoint_speedLimitMark_set(long jarg1, CTripTrailPoint jarg1_, boolean jarg2);
  public final static native void delete_CTripTrailGenerator_CTripTrailGeneratorCallback(long jarg1);
  /**
   * Director callback nested in CTripTrailGenerator; native code reaches
   * SwigDirector_CTripTrailGenerator_CTripTrailGeneratorCallback_saveTripTrailPoint through it.
   */
  public final static native void CTripTrailGenerator_CTripTrailGeneratorCallback_saveTripTrailPoint(long jarg1, CTripTrailGenerator.CTripTrailGeneratorCallback jarg1_, long jarg2, CTripTrailPoint jarg2_);
  public final static native void CTripTrailGenerator_CTripTrailGeneratorCallback_director_connect(CTripTrailGenerator.CTripTrailGeneratorCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CTripTrailGenerator_CTripTrailGeneratorCallback_change_ownership(CTripTrailGenerator.CTripTrailGeneratorCallback obj, long cptr, boolean take_or_release);
  public final static native long new_CTripTrailGeneratorCallback();
  /**
   * The generator is built around a callback pointer, so that callback must stay alive and
   * undeleted for as long as the generator can emit points.
   */
  public final static native long new_CTripTrailGenerator(long jarg1, CTripTrailGenerator.CTripTrailGeneratorCallback jarg1_);
  public final static native void CTripTrailGenerator_processGps(long jarg1, CTripTrailGenerator jarg1_, long jarg2, CGps jarg2_);
  public final static native void CTripTrailGenerator_endTrip(long jarg1, CTripTrailGenerator jarg1_, long jarg2);
  public final static native void delete_CTripTrailGenerator(long jarg1);
  /**
   * Walking detection is switched on and off separately from feeding samples through processGps
   * and processMotion.
   */
  public final static native void CWalkingDetector_enableDetection(long jarg1, CWalkingDetector jarg1_);
  public final static native void CWalkingDetector_disableDetection(long jarg1, CWalkingDetector jarg1_);
  public final static native void CWalkingDetector_processGps(long jarg1, CWalkingDetector jarg1_, long jarg2, CGps jarg2_);
  public final static native void CWalkingDetector_processMotion(long jarg1, CWalkingDetector jarg1_, long jarg2, CMotion jarg2_);
  public final static native void CWalkingDetector_CWalkingDetectorCallback_walkingDetected(long jarg1, CWalkingDetector.CWalkingDetectorCallback jarg1_, long jarg2);
  public final static native void CWalkingDetector_CWalkingDetectorCallback_walkingStopped(long jarg1, CWalkingDetector.CWalkingDetectorCallback jarg1_, long jarg2);
  public final static native void delete_CWalkingDetector_CWalkingDetectorCallback(long jarg1);
  public final static native void CWalkingDetector_CWalkingDetectorCallback_director_connect(CWalkingDetector.CWalkingDetectorCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CWalkingDetector_CWalkingDetectorCallback_change_ownership(CWalkingDetector.CWalkingDetectorCallback obj, long cptr, boolean take_or_release);
  /**
   * Like the trail generator, the walking detector keeps the callback passed here, which receives
   * walkingDetected and walkingStopped with a timestamp.
   */
  public final static native long new_CWalkingDetector(long jarg1, CWalkingDetector.CWalkingDetectorCallback jarg1_);
  public final static native void delete_CWalkingDetector(long jarg1);
  public final static native long new_CWalkingDetectorCallback();
  public final static native void CBicyclingDetector_start(long jarg1, CBicyclingDetector jarg1_);
  /**
   * start, then samples, then stop; stop returns an int status, and detectionStatus reads the
   * current one without stopping.
   */
  public final static native int CBicyclingDetector_detectionStatus(long jarg1, CBicyclingDetector jarg1_);
  public final static native void CBicyclingDetector_processGps(long jarg1, CBicyclingDetector jarg1_, long jarg2, CGps jarg2_);
  public final static native void CBicyclingDetector_processMotion(long jarg1, CBicyclingDetector jarg1_, long jarg2, CMotion jarg2_);
  public final static native int CBicyclingDetector_stop(long jarg1, CBicyclingDetector jarg1_);
  public final static native long new_CBicyclingDetector();
  public final static native void delete_CBicyclingDetector(long jarg1);
  /**
   * Passes GIS data as a byte array and reports through the boolean whether the native side
   * accepted it.
   */
  public final static native boolean CTransitDetector_addGisData(long jarg1, CTransitDetector jarg1_, byte[] baGpsData);
  public final static native void CTransitDetector_processGps(long jarg1, CTransitDetector jarg1_, long jarg2, CGps jarg2_);
  public final static native void CTransitDetector_enableDetection(long jarg1, CTransitDetector jarg1_, long jarg2, CGps jarg2_);
  public final static native void CTransitDetector_disableDetection(long jarg1, CTransitDetector jarg1_, long jarg2, CGps jarg2_);
  public final static native boolean CTransitDetector_isTransitSegment(long jarg1, CTransitDetector jarg1_);
  /**
   * The transit detector takes a CDataSource, so native code can pull GPS and motion history from
   * Java through the data-source upcalls instead of only receiving pushed samples.
   */
  public final static native long new_CTransitDetector(long jarg1, CDataSource jarg1_);
  public final static native void delete_CTransitDetector(long jarg1);

  // Upcalls invoked from native code for Java-implemented directors.
  public static void SwigDirector_CCallback_saveEvent(CCallback jself, long jevent) {
    // A zero pointer becomes null; otherwise the event is wrapped with a false ownership flag, so
    // releasing this wrapper never frees the native event.
    jself.saveEvent(jevent == 0L ? null : new CEvent(jevent, false));
  }

  public static void SwigDirector_CLoggerSink_logDebug(CLoggerSink jself, String jtag, String jmessage) {
    // The four logger upcalls forward tag and message unchanged to the Java sink and add no
    // filtering by level.
    jself.logDebug(jtag, jmessage);
  }

  public static void SwigDirector_CLoggerSink_logInfo(CLoggerSink jself, String jtag, String jmessage) {
    jself.logInfo(jtag, jmessage);
  }

  public static void SwigDirector_CLoggerSink_logWarn(CLoggerSink jself, String jtag, String jmessage) {
    jself.logWarn(jtag, jmessage);
  }

  public static void SwigDirector_CLoggerSink_logError(CLoggerSink jself, String jtag, String jmessage) {
    jself.logError(jtag, jmessage);
  }

  public static long SwigDirector_CDataSource_getGps(CDataSource jself, long jstart, long jend, boolean jflag, int jcount) {
    // Runs the Java getGps override and hands its list's raw pointer back to native code; by the
    // getCPtr convention a null result becomes 0, and the Java list proxy keeps ownership of the
    // native list.
    return CGpsList.getCPtr(jself.getGps(jstart, jend, jflag, jcount));
  }

  public static long SwigDirector_CDataSource_getMotion(CDataSource jself, long jstart, long jend, boolean jflag, int jcount) {
    // Same as getGps, for motion lists.
    return CMotionList.getCPtr(jself.getMotion(jstart, jend, jflag, jcount));
  }

  public static void SwigDirector_CTripTrailGenerator_CTripTrailGeneratorCallback_saveTripTrailPoint(CTripTrailGenerator.CTripTrailGeneratorCallback jself, long jpoint) {
    // Wraps the point without ownership and without a zero check, so a zero pointer still produces
    // a proxy rather than null.
    jself.saveTripTrailPoint(new CTripTrailPoint(jpoint, false));
  }

  public static void SwigDirector_CWalkingDetector_CWalkingDetectorCallback_walkingDetected(CWalkingDetector.CWalkingDetectorCallback jself, long jtimestamp) {
    // The walking callbacks carry only a timestamp as a long, with no native object to wrap.
    jself.walkingDetected(jtimestamp);
  }

  public static void SwigDirector_CWalkingDetector_CWalkingDetectorCallback_walkingStopped(CWalkingDetector.CWalkingDetectorCallback jself, long jtimestamp) {
    jself.walkingStopped(jtimestamp);
  }

  /**
   * Declared last but invoked in the static initializer, after the native library has been loaded.
   */
  private final static native void swig_module_init();
}

/*
 * Shows one recorded trip on a Google map: a grey trail through the path points, start and end
 * markers, one marker per driving event, and four tappable counters for phone use, hard braking,
 * aggressive acceleration and over-speeding. onCreateView reads the serialized trip map from the
 * arguments and passes the path and event lists to createMap. createMap's map-ready callback draws
 * everything and fills two lookup maps, one keyed by marker and one by position. Taps, swipes and
 * buttons change counter drawables directly, but selection work is sent as MapViewHandlerTasks
 * messages to a handler on a background HandlerThread. That handler updates the selection state
 * and posts icon, camera and panel changes back to the UI thread.
 */
package com.gallevo.drvr.alarm.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallevo.drvr.alarm.OnDutyActivity;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.helpers.MapViewHelper;
import com.gallevo.drvr.alarm.fragments.helpers.OnSwipeTouchListener;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Must be built through newInstance with a bundle holding MAP_ARGS and MAP_TYPE. It must be hosted
 * by an OnDutyActivity, because setTitle casts the host activity to that type.
 */
public class MapViewFragment extends Fragment {

  /**
   * Key of the Serializable Map<String, Object> argument. It must hold an "info" map with
   * "start_time", and may hold "simple_path" and "events" lists.
   */
  public static final String MAP_ARGS = "map_args";
  /**
   * Key of the int argument that picks the title prefix: 0 gives drive, 1 off duty, 2 trip. Any
   * other value leaves only the formatted date.
   */
  public static final String MAP_TYPE = "map_type";
  private static final String MAP_BOX_ACCESS_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";
  private static final String LOG_TAG = MapViewFragment.class.getSimpleName();

  MapView mMapView;

  GoogleMap map;

  LinearLayout mEventCircleStrip;

  LinearLayout mTimeSpeedContainer;

  private LinearLayout mDurationSpeedLimitContainer;

  RelativeLayout mEventViewContainer;

  RelativeLayout mOuterEventViewContainer;

  RelativeLayout mEventSpeedContainer;

  RelativeLayout mEventSpeedLimitContainer;

  TextView mEventTimeTextView;

  TextView mEventDurationTextView;

  TextView mEventSpeedTextView;

  TextView mEventSpeedLimitTextView;

  TextView mEventTitleTextView;

  TextView mPhoneUseTextView;

  TextView mHardBrakeTextView;

  TextView mOverSpeedingTextView;

  TextView mAggressiveAccelerationTextView;

  ImageView mEventViewCancelButton;

  ImageView mNextEventButton;

  ImageView mPreviousEventButton;

  /**
   * Per-category event counts, filled by addTripEventsToMap. A count above zero lets that counter
   * start a filter and gives it the opaque drawable.
   */
  private int phoneUse;
  private int hardBrake;
  private int overSpeeding;
  private int aggressiveAcceleration;

  /**
   * Trail points kept so that dismissing the event viewer can fit the camera back to the whole
   * trip.
   */
  private List<LatLng> mLatLngList;

  /**
   * Runs every selection task on the background thread created in onCreateView.
   */
  private MapViewTaskHandler mMapViewTaskHandler;
  private int mMapType;
  /**
   * Toggle state of the four counters. A tap that selects one first calls resetEventCircleFlags,
   * so at most one is true after it.
   */
  boolean mIsPhoneUseEventCircleSelected = false;
  boolean mIsHardBrakeEventCircleSelected = false;
  boolean mIsAggressiveAccelerationEventCircleSelected = false;
  boolean mIsOverSpeedingEventCircleSelected = false;

  /**
   * Toast layout inflated once and reused by every makeToast call.
   */
  private View mNoEventView;
  private LayoutInflater mLayoutInflator;
  /**
   * Position of the marker whose details are shown. Position 0 is the trip start, and dismissing
   * resets it to 0, so the next step lands on the first event at 1.
   */
  private int mCurrentEventPosition;
  /**
   * Marker-to-data lookup, used for marker taps and icon resets. Its size is the number of
   * positions, so it also sets the wrap-around bound for next and previous.
   */
  Map<Marker, EventMarker> mEventMarkerMap;
  /**
   * Position-to-data lookup used when stepping with next and previous.
   */
  Map<Integer, EventMarker> mEventPositionMap;
  /**
   * Non-null while a counter filter is active; next and previous then skip markers of other types.
   */
  String selectedEventType;

  public MapViewFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment MapViewFragment.
   */
  public static MapViewFragment newInstance(Bundle bundle) {
    MapViewFragment fragment = new MapViewFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    setHasOptionsMenu(true);
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_map_view, container, false);

    initView(view);


    Bundle args = getArguments();

    // The argument map is required: getSerializable returns null for a missing key, and the
    // containsKey call below would then throw.
    final Map<String, Object> result = (Map) args.getSerializable(MAP_ARGS);
    mMapView = (MapView) view.findViewById(R.id.map_view);
    // MapView needs every lifecycle callback forwarded to it. This is the first; the overrides
    // below forward the rest.
    mMapView.onCreate(savedInstanceState);

    mMapView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("but", "map clicked.");
      }
    });
    mMapType = args.getInt(MAP_TYPE);

    List<Map<String, Object>> locationMapList = null;
    List<Map<String, Object>> eventMapList;

    // Both lists are optional. A null event list gives no event markers. A null path gives no
    // trail and no start or end marker.
    if (result.containsKey("events")) {
      eventMapList = (List) result.get("events");
    } else {
      eventMapList = null;
    }
    if (result.containsKey("simple_path")) {
      locationMapList = (List) result.get("simple_path");
    }
    createMap(locationMapList, eventMapList);
    Map<String, Object> infoMap = (Map) result.get("info");
    // start_time is a string parsed by Joda DateTime. It is then formatted in the device's default
    // time zone for the action bar title.
    String startTimeString = infoMap.get("start_time").toString();
    Long startTime = new DateTime(startTimeString).getMillis();
    Date date = new Date(startTime);
    DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy, hh:mm a");
    setTitle(date, formatter);

    // The handler thread processes tasks one at a time in posting order, off the main thread. Any
    // view or map change it needs goes back through runOnUiThread.
    HandlerThread thread = new HandlerThread("Map View Handler Thread.");

    thread.start();

    mMapViewTaskHandler = new MapViewTaskHandler(thread.getLooper());

    mLayoutInflator = getLayoutInflater(savedInstanceState);

    // Inflated with no parent because it becomes the view of a Toast rather than part of this
    // layout.
    mNoEventView = mLayoutInflator.inflate(R.layout.toast_no_event_layout, null, false);

    return view;
  }

  /**
   * Binds the overlay views, hides the event viewer, and wires swipe, cancel and next/previous
   * controls. Each control ends in a message to mMapViewTaskHandler.
   */
  private void initView(View view){
    mAggressiveAccelerationTextView = (TextView)view.findViewById(R.id.map_aggressive_acceleration_text_view);
    mPhoneUseTextView = (TextView)view.findViewById(R.id.map_phone_use_text_view);
    mHardBrakeTextView = (TextView) view.findViewById(R.id.map_hard_brake_text_view);
    mOverSpeedingTextView = (TextView) view.findViewById(R.id.map_over_speeding_text_view);
    mEventCircleStrip = (LinearLayout) view.findViewById(R.id.event_circle_strip);
    mTimeSpeedContainer = (LinearLayout) view.findViewById(R.id.time_speed_container);
    mDurationSpeedLimitContainer = (LinearLayout) view.findViewById(R.id.duration_speed_limit_container);
    mEventViewContainer = (RelativeLayout) view.findViewById(R.id.event_viewer_container);
    mOuterEventViewContainer = (RelativeLayout) view.findViewById(R.id.event_viewer_container_outer);
    // Both containers start hidden; displayEventScroller makes them visible when an event is
    // selected.
    mOuterEventViewContainer.setVisibility(View.GONE);
    mEventViewContainer.setVisibility(View.GONE);
    mEventSpeedContainer = (RelativeLayout) view.findViewById(R.id.event_speed_container);
    mEventSpeedLimitContainer = (RelativeLayout) view.findViewById(R.id.event_speed_limit_container);
    mEventTimeTextView = (TextView)view.findViewById(R.id.event_time_text_view);
    mEventDurationTextView = (TextView) view.findViewById(R.id.duration_text_view);
    mEventSpeedTextView = (TextView) view.findViewById(R.id.speed_text_view);
    mEventSpeedLimitTextView = (TextView) view.findViewById(R.id.speed_limit_text_view);
    mEventTitleTextView = (TextView) view.findViewById(R.id.event_title_text_view);
    // Swipes act only while no step is running (mIsNextProcessing is false). Left and right swipes
    // play an animation, then click the previous or next button, so stepping always goes through
    // those two listeners.
    mEventViewContainer.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
      @Override
      public void onSwipeLeft() {
        if(!mIsNextProcessing) {
          Log.d(LOG_TAG, "swipe left registered");
          Animation trans = AnimationUtils.loadAnimation(getContext(), R.anim.translate_animation_right_to_left);
          trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              mPreviousEventButton.performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });
          mEventViewContainer.startAnimation(trans);
        }
      }

      @Override
      public void onSwipeRight() {
        if(!mIsNextProcessing) {
          Log.d(LOG_TAG, "swipe right registered");
          Animation trans = AnimationUtils.loadAnimation(getContext(), R.anim.translate_animation_left_to_right);
          trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              mNextEventButton.performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });
          mEventViewContainer.startAnimation(trans);
        }
      }

      @Override
      public void onSwipeBottom() {
        if(!mIsNextProcessing) {

          Log.d(LOG_TAG, "swipe bottom registered");
          Animation trans = AnimationUtils.loadAnimation(getContext(), R.anim.translate_animation_down);
          trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // Runs after the downward animation of the outer container: it resets the counter
              // drawables, hides the inner container at once, then lets the dismiss task restore
              // icons, re-fit the camera and hide both containers.
              resetEventCircleDrawables();
              mEventViewContainer.setVisibility(View.GONE);
              mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.DISMISS_EVENT_VIEWER.ordinal()).sendToTarget();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });
          mOuterEventViewContainer.startAnimation(trans);
        }
      }
    });

    mEventViewCancelButton = (ImageView) view.findViewById(R.id.event_view_cancel_button);
    // Consumes only ACTION_DOWN while the viewer is visible. Every other event returns false, so
    // it is passed on.
    mEventViewCancelButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          if (mEventViewContainer.getVisibility() == View.VISIBLE) {
            Log.d("dimiss", "onTouch()");
            resetEventCircleDrawables();
            mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.DISMISS_EVENT_VIEWER.ordinal()).sendToTarget();
            return true;
          } else {
            return false;
          }
        } else {
          return false;
        }
      }
    });

    mNextEventButton = (ImageView) view.findViewById(R.id.next_event_scroll_button);
    mPreviousEventButton = (ImageView) view.findViewById(R.id.previous_event_scroll_button);

    mNextEventButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("next", "onClick()");
        // mIsNextProcessing is set true on the handler thread when a step starts and set false in
        // the UI-thread runnable of selectEvent. Taps made while a step is running are dropped.
        if(!mIsNextProcessing) {
          mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_NEXT_EVENT.ordinal()).sendToTarget();
        }
      }
    });

    mPreviousEventButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("previous", "onClick()");
        if(!mIsNextProcessing) {
          mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_PREVIOUS_EVENT.ordinal()).sendToTarget();
        }
      }
    });

  }

  /**
   * Builds the action bar title from the map-type prefix plus the formatted start time. The host
   * must be an OnDutyActivity with a support action bar.
   */
  private void setTitle(Date date, DateFormat formatter) {
    Log.d("map", "setTitle()");
    String actionBarTitle = "";
    OnDutyActivity onDutyActivity = (OnDutyActivity)getActivity();
    if(mMapType == 0) {
      actionBarTitle = "Drive on ";
    }else if(mMapType == 1){
      actionBarTitle = "Off Duty on ";
    }else if(mMapType == 2){
      actionBarTitle = "Trip on ";
    }
    actionBarTitle += formatter.format(date);
    onDutyActivity.getSupportActionBar().setTitle(actionBarTitle);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Each lifecycle override from here to onStop forwards the same event to mMapView, as the Maps
   * SDK requires when MapView is used directly.
   */
  @Override
  public void onResume() {
    super.onResume();
    Log.d(LOG_TAG, "onResume()");
    mMapView.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d(LOG_TAG, "onSaveInstanceState()");
    mMapView.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(LOG_TAG, "onPause()");
    mMapView.onPause();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mMapView.onLowMemory();
  }

  @Override
  public void onStart() {
    super.onStart();
    mMapView.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    mMapView.onStop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Quitting the looper ends the HandlerThread. Queued messages are discarded, and messages
    // posted later are not delivered.
    mMapViewTaskHandler.getLooper().quit();
  }

  /**
   * Works asynchronously: all drawing happens in onMapReady on the main thread. The order matters.
   * The trail sets mLatLngList and the camera first. The start marker takes position 0, events
   * take positions from 1, and the end marker takes the position addTripEventsToMap returns. The
   * counters are labelled only after the counts are filled.
   */
  public void createMap(final List<Map<String, Object>> locationMapList, final List<Map<String, Object>> eventMapList) {
    Log.d(LOG_TAG, "createMap()");
    mMapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        // Clears any earlier markers and polylines and recreates both lookup maps, so no stale
        // Marker keys remain.
        map.clear();
        mEventCircleStrip.setVisibility(View.VISIBLE);
        mEventMarkerMap = new HashMap();

        mEventPositionMap = new HashMap();

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
        addTripTrailToMap(locationMapList);


        addTripStartMarkerToMap(locationMapList);


        int tripEndPosition = addTripEventsToMap(eventMapList);


        // For example, with three events the events take positions 1, 2 and 3, the end marker
        // takes 4, and the lookup maps hold five entries.
        addTripEndMarkerToMap(locationMapList, tripEndPosition);

        // Returning true consumes the tap, so the map's default camera move and info window do not
        // happen; the SELECT_EVENT task handles selection instead.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

          @Override
          public boolean onMarkerClick(Marker marker) {

            resetEventCircleDrawables();
            if(marker == null){
              Log.d("marker", "marker is null");
              return false;
            }else {
              mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_EVENT.ordinal(), marker).sendToTarget();
              return true;
            }

          }
        });


        // Each counter is a toggle. A second tap posts a dismiss and restores the drawables. A
        // first tap with a count above zero clears the other flags, highlights this counter and
        // posts SELECT_EVENTS with its type string. With a count of zero it only shows a toast.
        // The type string must equal the event_type values in the data.
        mPhoneUseTextView.setText(String.valueOf(phoneUse));
        mPhoneUseTextView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {

            if(mIsPhoneUseEventCircleSelected==true) {
              mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.DISMISS_EVENT_VIEWER.ordinal()).sendToTarget();
              mIsPhoneUseEventCircleSelected = false;
              resetEventCircleDrawables();
            }else{
              if(phoneUse>0) {
                resetEventCircleFlags();
                mIsPhoneUseEventCircleSelected = true;
                setEventCircleSelected("PhoneUse");
                mPhoneUseTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_use_event_text_view_focused_opaque));
                Log.d(LOG_TAG, "found phone use events.");
                mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_EVENTS.ordinal(), "PhoneUse").sendToTarget();
              }else{
                makeToast("There are no Phone Use events!");
              }
            }
          }
        });

        // Same toggle as phone use, except deselecting also clears every flag through
        // resetEventCircleFlags.
        mAggressiveAccelerationTextView.setText(String.valueOf(aggressiveAcceleration));

        mAggressiveAccelerationTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if(mIsAggressiveAccelerationEventCircleSelected==true) {
              resetEventCircleFlags();
              mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.DISMISS_EVENT_VIEWER.ordinal()).sendToTarget();
              mIsAggressiveAccelerationEventCircleSelected = false;
              resetEventCircleDrawables();
            }else{
              if(aggressiveAcceleration>0) {
                resetEventCircleFlags();
                mIsAggressiveAccelerationEventCircleSelected = true;
                setEventCircleSelected("AggressiveAcceleration");
                mAggressiveAccelerationTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aggressive_acceleration_text_view_opaque));
                mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_EVENTS.ordinal(), "AggressiveAcceleration").sendToTarget();
              }else{
                makeToast("There are no aggressive acceleration events!");
              }
            }
          }
        });

        // Same toggle as phone use, with the "HardBrake" type string.
        mHardBrakeTextView.setText(String.valueOf(hardBrake));

        mHardBrakeTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if(mIsHardBrakeEventCircleSelected==true) {
              mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.DISMISS_EVENT_VIEWER.ordinal()).sendToTarget();
              mIsHardBrakeEventCircleSelected = false;
              resetEventCircleDrawables();
            }else{
              if(hardBrake>0) {
                resetEventCircleFlags();
                mIsHardBrakeEventCircleSelected = true;
                setEventCircleSelected("HardBrake");
                mHardBrakeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hard_brake_event_text_view_focused_opqaue));
                mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_EVENTS.ordinal(), "HardBrake").sendToTarget();
              }else{
                makeToast("There are no hard brake events!");
              }
            }
          }
        });

        // Same toggle as phone use, with the "OverSpeeding" type string.
        mOverSpeedingTextView.setText(String.valueOf(overSpeeding));

        mOverSpeedingTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if(mIsOverSpeedingEventCircleSelected==true) {
              mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.DISMISS_EVENT_VIEWER.ordinal()).sendToTarget();
              resetEventCircleDrawables();
              mIsOverSpeedingEventCircleSelected = false;
            }else{
              if(overSpeeding>0) {
                resetEventCircleFlags();
                mIsOverSpeedingEventCircleSelected = true;
                setEventCircleSelected("OverSpeeding");
                mOverSpeedingTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.over_speeding_event_text_view_focused_opaque));
                mMapViewTaskHandler.obtainMessage(MapViewHandlerTasks.SELECT_EVENTS.ordinal(), "OverSpeeding").sendToTarget();


              }else{
                makeToast("There are no over speeding events!");
              }
            }

          }
        });

        // Initial counter look: opaque for categories that have events, plain for empty ones.
        resetEventCircleDrawables();

      }
    });
  }

  /**
   * Gives events consecutive positions from 1, counts each known type, fills each marker's time,
   * duration and speed fields, adds it to the map and both lookups, and returns the next unused
   * position.
   */
  private int addTripEventsToMap(List<Map<String, Object>> eventMapList) {
    int eventPosition;
    // With no list, the counts are not reset, and the trip end marker takes position 1 right after
    // the start marker.
    if (eventMapList == null) {
      // With no event list the trip end marker follows the start marker at position 1.
      eventPosition = 1;
    } else {
      phoneUse = 0;
      aggressiveAcceleration = 0;
      overSpeeding = 0;
      hardBrake = 0;
      eventPosition = 1;

      for (Map<String, Object> eventMap : eventMapList) {
        // latitude_start and longitude_start must be Double values, or the cast throws.
        LatLng eventLatLng = new LatLng((Double) eventMap.get("latitude_start"), (Double) eventMap.get("longitude_start"));
        String eventType = eventMap.get("event_type").toString();
        // Post-increment: the first event gets position 1, and after the loop eventPosition is one
        // past the last event.
        final EventMarker eventMarker = getEventMarker(eventLatLng, eventType, eventPosition++);
        // An event_type outside these four still gets a marker and a position but adds to no
        // counter.
        switch (eventType) {
          case "PhoneUse":
            phoneUse++;
            break;
          case "AggressiveAcceleration":
            aggressiveAcceleration++;
            break;
          case "OverSpeeding":
            overSpeeding++;
            if (eventMap.containsKey("posted_speed_limit")) {
              // posted_speed_limit is converted to a string and parsed by Gson as a JSON object of
              // strings. For example, {"speed_limit_mph":"55","user_speed_mph":"68"} makes the
              // viewer show 55 mi/hr as the limit and 68 mi/hr as the speed.
              Type infoMapType = new TypeToken<Map<String, String>>() {
              }.getType();
              Map<String, Object> speedMap = new Gson().fromJson(eventMap.get("posted_speed_limit").toString(), infoMapType);
              if (speedMap.containsKey("speed_limit_mph")) {
                eventMarker.speedLimit = speedMap.get("speed_limit_mph").toString();
              }
              if (speedMap.containsKey("user_speed_mph")) {
                eventMarker.speed = speedMap.get("user_speed_mph").toString();
              }
            }
            break;

          case "HardBrake":
            hardBrake++;
            break;
        }

        // The time is shown as hh:mm a in the default time zone. A duration is computed only when
        // both start_time and end_time are present.
        if (eventMap.containsKey("start_time")) {
          String startTimeString = eventMap.get("start_time").toString();
          Long startTime = new DateTime(startTimeString).getMillis();
          Date date = new Date(startTime);
          DateFormat formatter = new SimpleDateFormat("hh:mm a");
          eventMarker.time = formatter.format(date);

          if (eventMap.containsKey("end_time")) {
            String endTimeString = eventMap.get("end_time").toString();
            // Milliseconds divided by 1000.0 give seconds as a decimal string. Ends 2500 ms apart
            // give "2.5". Equal times give "0.0", which displayEventScroller hides.
            eventMarker.duration = String.valueOf((new DateTime(endTimeString).getMillis() - startTime) / 1000.0);
          }
        }

        // The Marker returned by addMarker becomes the key for tap lookups, so it is stored on the
        // EventMarker before both puts.
        eventMarker.marker = map.addMarker(eventMarker.markerOptions);
        mEventMarkerMap.put(eventMarker.marker, eventMarker);
        mEventPositionMap.put(eventMarker.eventPosition, eventMarker);
      }
    }
    return eventPosition;
  }

  /**
   * The trip start comes from the first path point and always takes position 0. time_millis is
   * parsed through Double, so decimal or exponent strings work, and is then truncated to a long.
   */
  private void addTripStartMarkerToMap(List<Map<String, Object>> locationMapList) {
    if (locationMapList != null) {
      LatLng start = new LatLng((Double) locationMapList.get(0).get("latitude"), (Double) locationMapList.get(0).get("longitude"));
      String tripStartTimeString = locationMapList.get(0).get("time_millis").toString();
      final EventMarker eventMarker = getEventMarker(start, "trip_start", 0);
      Long startTime = Double.valueOf(tripStartTimeString).longValue();
      Date date = new Date(startTime);
      SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
      eventMarker.time = formatter.format(date);
      eventMarker.marker = map.addMarker(eventMarker.markerOptions);
      mEventMarkerMap.put(eventMarker.marker, eventMarker);
      mEventPositionMap.put(eventMarker.eventPosition, eventMarker);
    }
  }

  /**
   * The trip end comes from the last path point, at the position that follows the last event.
   */
  private void addTripEndMarkerToMap(List<Map<String, Object>> locationMapList, int tripEndPosition) {
    if (locationMapList != null) {
      LatLng end = new LatLng((Double) locationMapList.get(locationMapList.size() - 1).get("latitude"), (Double) locationMapList.get(locationMapList.size() - 1).get("longitude"));
      String tripEndTimeString = locationMapList.get(locationMapList.size() - 1).get("time_millis").toString();
      final EventMarker eventMarker = getEventMarker(end, "trip_end", tripEndPosition);
      Long endTime = Double.valueOf(tripEndTimeString).longValue();
      Date date = new Date(endTime);
      SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
      eventMarker.time = formatter.format(date);
      eventMarker.marker = map.addMarker(eventMarker.markerOptions);
      mEventMarkerMap.put(eventMarker.marker, eventMarker);
      mEventPositionMap.put(eventMarker.eventPosition, eventMarker);
    }
  }

  /**
   * Builds the unselected icon for the type, with anchor 0.5, 0.5 so the icon's center sits on the
   * location. The title comes from MapViewHelper.
   */
  private EventMarker getEventMarker(LatLng location, String eventType, int eventPosition) {
    MarkerOptions mapIcon = new MarkerOptions()
        .position(location)
        .icon(MapViewHelper.getMapIcon(eventType, false))
        .anchor(0.5f, 0.5f);
    EventMarker eventMarker = new EventMarker(eventType, mapIcon, eventPosition);
    eventMarker.title = MapViewHelper.getEventTitleFromType(eventType);
    return eventMarker;
  }

  /**
   * Converts the path to LatLng points, keeps them for later re-centering, fits the camera to them
   * without animation, then draws a grey polyline 13 screen pixels wide.
   */
  private void addTripTrailToMap(List<Map<String, Object>> locationMapList) {
    if (locationMapList == null) {
      return;
    }
    List<LatLng> latLngList = new ArrayList();
    for (Map<String, Object> locationMap : locationMapList) {
      latLngList.add(new LatLng((Double) locationMap.get("latitude"), (Double) locationMap.get("longitude")));
    }

    LatLng[] locationPointArray = new LatLng[latLngList.size()];

    latLngList.toArray(locationPointArray);
    mLatLngList = latLngList;
    centerCamera(latLngList, map, false);
    map.addPolyline(new PolylineOptions().add(locationPointArray).color(Color.parseColor("#9b9b9b")).width(13.0f));
  }

  /**
   * Reuses the one shared toast view and only swaps its text. FILL_HORIZONTAL stretches the toast
   * across the screen width.
   */
  private void makeToast(String toastText){
    final Toast toast = new Toast(getActivity());
    toast.setView(mNoEventView);
    TextView mNoEventTextView = (TextView) mNoEventView.findViewById(R.id.no_event_text_view);
    mNoEventTextView.setText(toastText);
    toast.setGravity(Gravity.FILL_HORIZONTAL, 0,0);
    toast.show();
  }

  /**
   * Called before a counter's flag is set, so only one counter is marked selected.
   */
  private void resetEventCircleFlags(){
    mIsPhoneUseEventCircleSelected = false;
    mIsHardBrakeEventCircleSelected = false;
    mIsOverSpeedingEventCircleSelected = false;
    mIsAggressiveAccelerationEventCircleSelected = false;
  }

  /**
   * Puts the plain drawable on all four counters, then the opaque one on the named counter if its
   * count is above zero. This differs from resetEventCircleDrawables, which makes every non-empty
   * counter opaque.
   */
  private void setEventCircleSelected(String eventType){
    mPhoneUseTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_use_event_text_view));
    mHardBrakeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hard_brake_event_text_view));
    mOverSpeedingTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.over_speeding_event_text_view));
    mAggressiveAccelerationTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aggressive_acceleration_text_view));

    if(eventType.equals("AggressiveAcceleration") && aggressiveAcceleration>0){
      mAggressiveAccelerationTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aggressive_acceleration_text_view_opaque));
    }else if(eventType.equals("HardBrake") && hardBrake > 0){
      mHardBrakeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hard_brake_event_text_view_focused_opqaue));
    }else if(eventType.equals("PhoneUse") && phoneUse > 0){
      mPhoneUseTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_use_event_text_view_focused_opaque));
    }else if(eventType.equals("OverSpeeding") && overSpeeding > 0){
      mOverSpeedingTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.over_speeding_event_text_view_focused_opaque));
    }

  }

  /**
   * True from the start of a next or previous step until that step's selectEvent runnable runs on
   * the UI thread. Click and swipe handlers ignore input while it is true.
   */
  boolean mIsNextProcessing = false;

  /**
   * Chooses each counter's drawable only from its count: opaque when above zero, plain when zero.
   * No counter is singled out.
   */
  private void resetEventCircleDrawables(){
    Log.d(LOG_TAG, "resetEventCircleDrawables()  ");
    if(phoneUse>0)
      mPhoneUseTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_use_event_text_view_focused_opaque));
    else{
      mPhoneUseTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_use_event_text_view));
    }
    if(hardBrake > 0)
      mHardBrakeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hard_brake_event_text_view_focused_opqaue));
    else{
      mHardBrakeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hard_brake_event_text_view));
    }
    if(overSpeeding > 0)
      mOverSpeedingTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.over_speeding_event_text_view_focused_opaque));
    else{
      mOverSpeedingTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.over_speeding_event_text_view));
    }

    if(aggressiveAcceleration >0)
      mAggressiveAccelerationTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aggressive_acceleration_text_view_opaque));
    else{
      mAggressiveAccelerationTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aggressive_acceleration_text_view));
    }
  }

  /**
   * Runs on the handler thread. It highlights this marker's icon and records its position. With
   * resetOthers true, every other marker goes back to its plain icon, giving a single selection.
   * With false, earlier highlights stay, which SELECT_EVENTS uses to light up a whole category.
   * Then, on the UI thread, it fills the panel, pans the camera and clears mIsNextProcessing.
   */
  private void selectEvent(final @NonNull EventMarker selectedEventMarker, boolean resetOthers){
    setMarkerIcon(selectedEventMarker.marker, MapViewHelper.getMapIcon(selectedEventMarker.eventType, true));
    mCurrentEventPosition = selectedEventMarker.eventPosition;
    if (resetOthers) {
      for (Marker m : mEventMarkerMap.keySet()) {
        EventMarker eventMarker = mEventMarkerMap.get(m);
        if (m!=selectedEventMarker.marker) {
          BitmapDescriptor icon = MapViewHelper.getMapIcon(eventMarker.eventType, false);
          setMarkerIcon(m, icon);
        }
      }
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        displayEventScroller(selectedEventMarker);
        map.animateCamera(CameraUpdateFactory.newLatLng(selectedEventMarker.marker.getPosition()));
        mIsNextProcessing = false;
      }
    });

  }

  /**
   * Hides every optional row first, then shows only the rows whose values are non-null. A null
   * title leaves the previous marker's title text in place.
   */
  private void displayEventScroller(EventMarker eventMarker) {

    mEventSpeedContainer.setVisibility(View.GONE);
    mEventSpeedLimitContainer.setVisibility(View.GONE);
    mDurationSpeedLimitContainer.setVisibility(View.GONE);
    mTimeSpeedContainer.setVisibility(View.GONE);
    mOuterEventViewContainer.setVisibility(View.VISIBLE);
    mEventViewContainer.setVisibility(View.VISIBLE);
    mEventViewContainer.setClickable(true);
    if (eventMarker.title != null) {
      mEventTitleTextView.setText(eventMarker.title);
    }
    if (eventMarker.time != null) {
      mTimeSpeedContainer.setVisibility(View.VISIBLE);
      mEventTimeTextView.setText(eventMarker.time);
    }

    // "0.0" comes from equal start and end times and is treated as having no duration.
    if (eventMarker.duration != null && !eventMarker.duration.equals("0.0")) {
      mDurationSpeedLimitContainer.setVisibility(View.VISIBLE);
      mEventDurationTextView.setText(eventMarker.duration + " sec");
    }
    if (eventMarker.speed != null) {
      mEventSpeedContainer.setVisibility(View.VISIBLE);
      mEventSpeedTextView.setText(eventMarker.speed + " mi/hr");
    }
    if (eventMarker.speedLimit != null) {
      mEventSpeedLimitContainer.setVisibility(View.VISIBLE);
      mEventSpeedLimitTextView.setText(eventMarker.speedLimit + " mi/hr");
    }

  }

  /**
   * Runs on the handler thread. It restores all plain icons, resets the position to the trip
   * start, clears the filter, re-fits the camera to the whole trail with animation and hides both
   * viewer containers.
   */
  private void dismissEventViewer(){
    for (Marker m : mEventMarkerMap.keySet()){
      EventMarker eventMarker = mEventMarkerMap.get(m);
      BitmapDescriptor icon = MapViewHelper.getMapIcon(eventMarker.eventType, false);
      setMarkerIcon(m, icon);
    }
    mCurrentEventPosition = 0;
    mEventViewContainer.setClickable(false);
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        centerCamera(mLatLngList, map, true);
      }
    });
    selectedEventType = null;

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mOuterEventViewContainer.setVisibility(View.GONE);
        mEventViewContainer.setVisibility(View.GONE);
      }
    });

  }


  /**
   * Marker methods must run on the main thread, so handler-thread callers reach the marker through
   * this post.
   */
  private void setMarkerIcon(final Marker m, final BitmapDescriptor icon) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        m.setIcon(icon);
      }
    });
  }

  /**
   * Fits the camera to the bounds of all points with 200 px padding. newLatLngBounds with padding
   * needs the map view laid out. If the width or height is still 0, the move waits for
   * OnMapLoadedCallback and is never animated, whatever the animate flag says.
   */
  private void centerCamera(List<LatLng> points, GoogleMap map, boolean animate) {
    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (LatLng point : points) {
      builder.include(point);
    }
    if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
      final GoogleMap readyMap = map;
      map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
          readyMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),200));
        }
      });
      return;
    }
    if (animate) {
      map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),200));
    }else{
      map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),200));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {


    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  /**
   * Data behind one marker. Trip start is at position 0, events at 1 to n, and trip end at n + 1.
   * time, duration, speed and speedLimit stay null when the data lacks them, and their rows are
   * then hidden.
   */
  private static class EventMarker {
    String time;
    String duration;
    String speedLimit;
    String speed;
    String title;
    public LatLng location;
    public String eventType;
    MarkerOptions markerOptions;
    Marker marker;
    private int eventPosition;

    public EventMarker(String eventType, MarkerOptions markerOptions, int eventPosition){
      this.eventType = eventType;
      this.markerOptions = markerOptions;
      this.eventPosition = eventPosition;
    }
  }

  /**
   * Senders use ordinal() as Message.what, and the handler maps it back through valueOf(int).
   */
  private enum MapViewHandlerTasks{
    SELECT_EVENT,
    SELECT_NEXT_EVENT,
    SELECT_PREVIOUS_EVENT,
    DISMISS_EVENT_VIEWER,
    SELECT_EVENTS;

    /**
     * Looks up the constant by array index; an int outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    static MapViewHandlerTasks valueOf(int ordinal){
      return MapViewHandlerTasks.values()[ordinal];
    }
  }

  /**
   * Handles messages one at a time on the HandlerThread looper, so two selection tasks never
   * overlap.
   */
  private class MapViewTaskHandler extends Handler {


    public MapViewTaskHandler(Looper mapViewHandlerThreadLooper) {
      super(mapViewHandlerThreadLooper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      MapViewHandlerTasks message = MapViewHandlerTasks.valueOf(msg.what);

      switch (message) {
        case DISMISS_EVENT_VIEWER:
          dismissEventViewer();
          break;
        case SELECT_EVENT:
          Log.d("handler", "select event clicked.");
          // Looks up the tapped marker, selects it alone, then clears the filter so that later
          // steps go through all markers.
          Marker marker = (Marker) msg.obj;
          EventMarker eventMarker = mEventMarkerMap.get(marker);
          selectEvent(eventMarker, true);
          selectedEventType = null;
          break;
        // Steps forward and wraps at the marker count. With five markers, position 4 becomes 5,
        // which equals the size, so it wraps to 0 (trip start).
        case SELECT_NEXT_EVENT:
          mIsNextProcessing = true;
          mCurrentEventPosition++;
          if (mCurrentEventPosition == mEventMarkerMap.size()) {
            mCurrentEventPosition = 0;
          }

          // Scans forward, wrapping, until a marker of the filtered type is found. The loop ends
          // because SELECT_EVENTS is only posted for a type whose count is above zero. Example:
          // types at 0 to 4 are start, PhoneUse, HardBrake, PhoneUse, end. With the HardBrake
          // filter at 2, next tries 3, 4, 0 and 1, then stops at 2.
          if (selectedEventType != null) {
            while (true) {
              EventMarker selectedEventMarker = mEventPositionMap.get(mCurrentEventPosition);
              if (selectedEventMarker.eventType.equals(selectedEventType)) {
                selectEvent(selectedEventMarker, false);
                break;
              }
              mCurrentEventPosition++;
              if (mCurrentEventPosition == mEventMarkerMap.size()) {
                mCurrentEventPosition = 0;
              }

            }
          } else {
            EventMarker selectedEvent = mEventPositionMap.get(mCurrentEventPosition);

            selectEvent(selectedEvent, true);
          }
          break;
        // Steps backward and wraps below zero to the last position. From 0, it moves to size minus
        // 1, the trip end marker.
        case SELECT_PREVIOUS_EVENT:
          mIsNextProcessing = true;
          mCurrentEventPosition--;
          if (mCurrentEventPosition < 0) {
            mCurrentEventPosition = mEventMarkerMap.size() - 1;
          }

          // Scans backward with the same wrapping and stops at the first marker of the filtered
          // type.
          if (selectedEventType != null) {

            while (true) {
              EventMarker selectedEventMarker = mEventPositionMap.get(mCurrentEventPosition);
              if (selectedEventMarker.eventType.equals(selectedEventType)) {
                Log.d("handler", "found a selectedEventType");
                selectEvent(selectedEventMarker, false);
                break;
              }
              mCurrentEventPosition--;
              if (mCurrentEventPosition < 0) {
                mCurrentEventPosition = mEventMarkerMap.size() - 1;
              }

            }
          } else {


            EventMarker selectedEvent = mEventPositionMap.get(mCurrentEventPosition--);
            selectEvent(selectedEvent, true);
            break;
          }

          break;

        // Dismisses first to clear highlights and the position, sets the filter, then highlights
        // every marker of the type without resetting the others. Each selectEvent posts a panel
        // update, so the panel and mCurrentEventPosition end on the last match in HashMap
        // iteration order, which is unspecified.
        case SELECT_EVENTS:
          dismissEventViewer();
          String eventType = (String) msg.obj;
          selectedEventType = eventType;
          Map<Marker, EventMarker> map = mEventMarkerMap;
          for (Marker m : map.keySet()) {
            EventMarker mEventMarker = map.get(m);
            if (mEventMarker.eventType.equals(eventType)) {
              selectEvent(mEventMarker, false);
            }
          }
          break;

      }
    }
  }
}

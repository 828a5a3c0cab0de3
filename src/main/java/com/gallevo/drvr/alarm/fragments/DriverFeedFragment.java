/*
 * Shows the driver's feed of trips and duty changes as a list grouped by day, and opens a map when
 * an entry is tapped. Entries come from the shared Manager in pages. Each page is merged into a
 * HashSet so repeats collapse, copied into mFeedList, sorted newest first and given day headers,
 * then pushed to the adapter on the main thread after a 2000 ms delay. Refreshes run
 * mDriverFeedRunnable on a background HandlerThread, posted from onResume and from the Manager's
 * feed callback. Scrolling to the end fetches the next page, and the "on_drive_end" and
 * "trip_processed" broadcasts toggle the processing indicator and add the newest trip.
 */
package com.gallevo.drvr.alarm.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.OnDutyActivity;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.adapters.DriverFeedListAdapter;
import com.gallevo.drvr.alarm.fragments.helpers.MyListView;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.constants.Constants;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * DriverFeedFragment shows the driver's trip list.
 *
 */

public class DriverFeedFragment extends Fragment {

  private static final String LOG_TAG = DriverFeedFragment.class.getSimpleName();

  private OnFragmentInteractionListener mListener;
  /**
   * Shared Manager, taken from the application context in onCreateView; it supplies feed pages,
   * trip lookups, broadcast registration and the trip-processing state.
   */
  private Manager mManager;
  /**
   * Set in onAttach(Activity); onCreateView and both visibility helpers use it, so the fragment
   * must be attached before its view is built.
   */
  private Activity mActivity;

  // Trip ListView to hold trips for the driver.
  private ListView tripListView;
  private DriverFeedListAdapter mDriverFeedListAdapter;

  /**
   * A list of driver feed items.
   */
  private List<DriverFeed> mFeedList;
  /**
   * Holds every entry fetched so far, so repeated pages or refreshes don't duplicate rows;
   * mFeedList is rebuilt from it before each sort, and the HashSet dedupes through DriverFeed's
   * equals and hashCode.
   */
  private Set<DriverFeed> mDriverFeedSet;

  private BroadcastReceiver mBroadcastReceiver;
  /**
   * Inflated from list_view_header; its dismiss button hides mProcessingHeaderContainer.
   */
  private View mProcessingHeaderView;
  private View mLoadingFooterView;
  /**
   * Set while a scroll-triggered page fetch is in flight, so onScroll starts only one fetch at a
   * time; cleared when the fetch completes.
   */
  private boolean mIsLoading;
  private ProgressBar mLoaderProgressBar;
  private RelativeLayout mNoTripsContainer;

  private RelativeLayout mDriverFeedContainer;
  private LinearLayout mProcessingHeaderContainer;
  /**
   * Processing indicator in the fragment layout, shown while a finished drive is still being
   * processed.
   */
  private LinearLayout mProcessingLayout;
  private ImageView mProcessingSpinner;

  /**
   * Bound to a background HandlerThread's looper, so mDriverFeedRunnable and its Manager calls run
   * off the main thread.
   */
  private DriverFeedFragmentHandler mDriverFeedFragmentHandler;
  /**
   * Reset-and-refetch task, rebuilt by initDriverFeedRunnable and posted to
   * mDriverFeedFragmentHandler.
   */
  private Runnable mDriverFeedRunnable;

  /**
   * The same object as mActivity, cast in onCreateView; the host must be an OnDutyActivity.
   */
  private OnDutyActivity mOnDutyActivity;

  /**
   * Factory that attaches an empty argument Bundle.
   */
  public static DriverFeedFragment newInstance() {
    DriverFeedFragment fragment = new DriverFeedFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Fragments need a public no-argument constructor so the framework can recreate them.
   */
  public DriverFeedFragment() { }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogHelper.d(LOG_TAG, "onCreate()");

    // Without this, onCreateOptionsMenu is never called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    LogHelper.d(LOG_TAG, "onCreateView()");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_driver_feed, container, false);
    mDriverFeedContainer = (RelativeLayout)rootView.findViewById(R.id.driver_feed_container);

    // The cast needs the layout's tripListView to be a MyListView, or this throws
    // ClassCastException.
    tripListView = (MyListView) rootView.findViewById(R.id.tripListView);
    // Footer and header are inflated with no parent and take their layout parameters from the list
    // they are added to.
    mLoadingFooterView = ((LayoutInflater) mActivity.getSystemService(Context
        .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_footer, null, false);

    mProcessingHeaderView = ((LayoutInflater) mActivity.getSystemService(Context
        .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_header, null, false);

    mProcessingLayout = (LinearLayout) rootView.findViewById(R.id.processing_trip_container);
    // A missing processing layout is only logged here.
    if (mProcessingLayout == null) {
      LogHelper.d("spinner", "processing layout is NULL.");
    }

    mProcessingSpinner = (ImageView)rootView.findViewById(R.id.trip_loader_spinner);

    // The rotation starts once here, for as long as the spinner's view exists.
    Animation rotatate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
    mProcessingSpinner.startAnimation(rotatate);


    mProcessingHeaderContainer = (LinearLayout) mProcessingHeaderView.findViewById(
        R.id.processing_header_container);

    mNoTripsContainer = (RelativeLayout) rootView.findViewById(R.id.no_trips_message_container);

    Button headerViewDismissButton = (Button) mProcessingHeaderView.findViewById(
        R.id.processing_header_dismiss_button);
    headerViewDismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mProcessingHeaderContainer.setVisibility(View.GONE);
      }
    });

    // Casting needs the host to be an OnDutyActivity, or this throws ClassCastException.
    mOnDutyActivity = (OnDutyActivity) mActivity;
    mOnDutyActivity.setActionBarTitle();
    mManager = Manager.getInstance(getContext().getApplicationContext());

    // Background thread for refreshes; view changes made from there go through runOnUiThread or a
    // main-looper Handler.
    final HandlerThread ht = new HandlerThread("Driver Feed Handler Thread");
    ht.start();
    mDriverFeedFragmentHandler = new DriverFeedFragmentHandler(ht.getLooper());

    // The runnable is built before the callback is registered because the callback posts it and
    // only logs when it is null.
    initDriverFeedRunnable();

    // When the Manager fires this callback, a refresh is posted to the background handler.
    mManager.setDriverFeedCallback(mDriverFeedCallback);

    // Set up the trip list view.
    mDriverFeedListAdapter = new DriverFeedListAdapter(
        mActivity.getApplicationContext(),
        new ArrayList<DriverFeed>());
    tripListView.setAdapter(mDriverFeedListAdapter);
    // Created here; the trip_processed receiver creates it again if it is ever null.
    mDriverFeedSet = new HashSet<>();

    AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogHelper.d(LOG_TAG, "onItemClick()");

        OnDutyActivity onDutyActivity = (OnDutyActivity)DriverFeedFragment.this.mActivity;
        // Taps are ignored while OnDutyActivity's static isMapActive flag is set.
        if (OnDutyActivity.isMapActive) {
          LogHelper.d(LOG_TAG, "map is active");
        } else {
          DriverFeed d = (DriverFeed) parent.getItemAtPosition(position);
          if (d == null) {
            LogHelper.d(LOG_TAG, "Driver feed item is NULL. Retuning.");
          } else {
            LogHelper.d(LOG_TAG, "Driver Feed is NOT NULL.");

            // The dialog covers the wait for map data; each of the two branches below dismisses it
            // once its data is ready.
            final ProgressDialog dia = ProgressDialog.show(mActivity, null, null);
            dia.setContentView(R.layout.progress_dialog);
            dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dia.show();

            // For a trip end the full trip is fetched by id, and the map opens only if the Manager
            // returns it.
            if (d.getFeedType() == Constants.DRIVER_FEED_TYPE_TRIP_END) {
              LogHelper.d(LOG_TAG, "trip end selected.");
              mManager.getTrip(d.getTripId(), new CallbackResult<Map<String, Object>>() {
                @Override
                public void onComplete(Map<String, Object> result) {
                  LogHelper.d("dia", "dismissed.");
                  dia.dismiss();
                  // Clears the tapped row's checked state so it doesn't stay highlighted after
                  // returning from the map.
                  tripListView.clearChoices();
                  mDriverFeedListAdapter.notifyDataSetChanged();

                  if (result == null) {
                    LogHelper.d(LOG_TAG, "Couldn't find the trip.");
                  } else {
                    LogHelper.d("jedi", "trip is: " + result.toString());

                    Bundle bundle = new Bundle();
                    // The fetched trip goes with map_type 2; the cast needs the Manager's result
                    // to be a Gson LinkedTreeMap.
                    bundle.putInt("map_type", 2);
                    bundle.putSerializable("map_args", (LinkedTreeMap<String, Object>) result);
                    mOnDutyActivity.loadMap(bundle);
                  }
                }
              });
            } else if (d.getFeedType() == Constants.DRIVER_FEED_TYPE_ONDUTY
                || d.getFeedType() == Constants.DRIVER_FEED_TYPE_OFFDUTY) {
              // construct map from event data: the entry's one point is both the trip's path and
              // its event, named as the map names a trip's start (on duty) and end (off duty).
              Map<String, Object> result = new LinkedTreeMap<>();
              final List<Map<String, Object>> eventListMap = new ArrayList<>();
              Map<String, Object> eventMap = new LinkedTreeMap<>();
              eventMap.put("event_type",
                  d.getFeedType() == Constants.DRIVER_FEED_TYPE_ONDUTY ? "trip_start" : "trip_end");
              eventMap.put("latitude_start", d.getEventLocation().latitude);
              eventMap.put("longitude_start", d.getEventLocation().longitude);
              eventMap.put("latitude", d.getEventLocation().latitude);
              eventMap.put("longitude", d.getEventLocation().longitude);
              // Stored as a double, the type Gson gives JSON numbers in the LinkedTreeMap of a
              // fetched trip.
              eventMap.put("time_millis", (double) d.getTimestamp());
              eventListMap.add(eventMap);
              result.put("events", eventListMap);
              result.put("simple_path", eventListMap);
              Map<String, Object> info = new LinkedTreeMap<>();
              // Joda DateTime prints an ISO-8601 string in the default time zone.
              info.put("start_time", new DateTime(d.getTimestamp()).toString());
              result.put("info", info);

              dia.dismiss();
              LogHelper.d(LOG_TAG, "found on duty. : ");

              Bundle bundle = new Bundle();
              // Here the map type is the feed type itself, not the fixed 2 used for a fetched
              // trip.
              bundle.putInt("map_type", d.getFeedType());
              bundle.putSerializable("map_args", (LinkedTreeMap<String, Object>) result);
              mOnDutyActivity.loadMap(bundle);
            }
          }
        }
      }
    };
    tripListView.setOnItemClickListener(l);
    tripListView.addFooterView(mLoadingFooterView);

    tripListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        LogHelper.d(LOG_TAG, "onScroll()");
        // Example: firstVisibleItem 5 and visibleItemCount 4 give lastInScreen 9; with
        // totalItemCount 9, which counts the footer, the end is reached.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        LogHelper.d(LOG_TAG, "first visible item: " + firstVisibleItem);
        LogHelper.d(LOG_TAG, "visible item count: " + visibleItemCount);
        LogHelper.d(LOG_TAG, "total item count: " + totalItemCount);

        // if the last visible item is equal to total item count, reached the end.
        if ((lastInScreen == totalItemCount) && (totalItemCount != 0) && !mIsLoading
            && (firstVisibleItem != 0)) {
          LogHelper.d(LOG_TAG, "reached the end");

          // Paging starts only after an initial load has created mFeedList.
          if (mFeedList == null) {
            LogHelper.d(LOG_TAG, "feedList is NULL.");
          } else {
            mIsLoading = true;

            LogHelper.d(LOG_TAG, "Driver feed fetch triggered by onScroll");
            LogHelper.d(LOG_TAG, "setting Loader Visible. Scroll." );
            setLoadingFooterViewVisibility(View.VISIBLE);
            // Unlike the refresh runnable, resetDriverFeed is not called before this fetch.
            mManager.getDriverFeed(new CallbackResult<List<DriverFeed>>() {
              @Override
              public void onComplete(List<DriverFeed> result) {
                mIsLoading = false;

                // A null result means nothing new, so only the footer is hidden.
                if (result == null) {
                  setLoadingFooterViewVisibility(View.GONE);
                  LogHelper.d(LOG_TAG, "nothing new to add.");
                } else {
                  LogHelper.d(LOG_TAG, "adding something.");
                  // New entries merge through the set, then the list is rebuilt, sorted and given
                  // headers before display.
                  mDriverFeedSet.addAll(result);
                  mFeedList.clear();
                  mFeedList.addAll(mDriverFeedSet);
                  sortFeed(mFeedList);
                  LogHelper.d(LOG_TAG, "size of the feedList is: " + mFeedList.size());
                  // The adapter is changed on the main thread after 2000 ms, and the footer stays
                  // visible until then.
                  new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      mDriverFeedListAdapter.clear();
                      mDriverFeedListAdapter.addAll(mFeedList);
                      setLoadingFooterViewVisibility(View.GONE);
                    }
                  }, 2000);
                }
              }
            });
          }
        }
      }
    });

    tripListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selecting a row only clears choices, so rows never stay selected.
        tripListView.clearChoices();
        mDriverFeedListAdapter.notifyDataSetChanged();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Registered here and unregistered in onDestroyView.
    registerReceiver();

    return rootView;
  }

  /**
   * The Boolean result is ignored; any completion posts a refresh to the background handler.
   */
  private CallbackResult<Boolean> mDriverFeedCallback = new CallbackResult<Boolean>() {
    @Override
    public void onComplete(Boolean result) {
      LogHelper.d(LOG_TAG, "DriverFeedCallback : onComplete");

      if (mDriverFeedFragmentHandler != null && mDriverFeedRunnable != null) {
        LogHelper.d(LOG_TAG, "posting the driver feed runnable to the queue.");
        mDriverFeedFragmentHandler.post(mDriverFeedRunnable);
      } else {
        LogHelper.d(LOG_TAG, "something is going null.");
      }
    }
  };

  private void registerReceiver() {
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LogHelper.d(LOG_TAG, "onReceive()");

        if (intent != null && intent.getAction() != null) {
          // on_drive_end only shows the processing indicator; trip_processed adds the trip and
          // hides it.
          if (intent.getAction().equals("on_drive_end")) {
            LogHelper.d(LOG_TAG, "found on drive end.");
            mProcessingLayout.setVisibility(View.VISIBLE);
          } else if (intent.getAction().equals("trip_processed")) {
            LogHelper.d("recent", "trip processed!");

            // The Manager's most recent trip is merged through the set so it can't duplicate a row
            // already shown.
            DriverFeed feed = mManager.getMostRecentTrip();

            if (feed != null) {
              LogHelper.d("recent", "trip is NOT NULL!");
              if (mFeedList == null) {
                LogHelper.d(LOG_TAG, "trip processed : feed list is NULL. Initializing.");
                mFeedList = new ArrayList<>();
              }

              if (mDriverFeedSet == null) {
                LogHelper.d(LOG_TAG, "trip processed : feed set is NULL. Initializing.");
                mDriverFeedSet = new HashSet<>();
              }

              mDriverFeedSet.add(feed);
              mFeedList.clear();
              // A fresh list is built from the set, and showFeed sorts it, stores it in mFeedList
              // and displays it after its delay.
              mFeedList = new ArrayList<>(mDriverFeedSet);

              showFeed(mFeedList);
              mNoTripsContainer.setVisibility(View.GONE);
            }
            Log.d(LOG_TAG, "setting visibility to gone.");
            // Hidden even when no recent trip was found.
            mProcessingLayout.setVisibility(View.GONE);
          }
        }
      }
    };
    // One receiver handles both actions and tells them apart by intent action.
    mManager.registerReceiver(mBroadcastReceiver, "on_drive_end");
    mManager.registerReceiver(mBroadcastReceiver, "trip_processed");
  }

  /**
   * The runnable resets the Manager's feed and fetches a page on the background thread; the result
   * merges into the set, so a refresh adds entries but doesn't drop rows already shown.
   */
  private void initDriverFeedRunnable() {
    LogHelper.d(LOG_TAG, "initDriverFeedRunnable()");
    mDriverFeedRunnable = new Runnable() {
      @Override
      public void run() {
        // Gets the Manager again in case it was never set.
        if (mManager == null) {
          LogHelper.d(LOG_TAG, "Manager is NULL. Initializing.");
          mManager = Manager.getInstance(getContext().getApplicationContext());
        }

        setNoTripsContainerVisibility(View.GONE);

        LogHelper.d(LOG_TAG, "Setting loader view visible. Runnable.");
        // The loader footer appears only when no rows are stored yet, so a refresh over existing
        // rows shows no loader.
        if (mFeedList == null || mFeedList.isEmpty()) {
          setLoadingFooterViewVisibility(View.VISIBLE);
        }
        // onResume also resets the feed just before posting this runnable.
        mManager.resetDriverFeed();
        mManager.getDriverFeed(new CallbackResult<List<DriverFeed>>() {
          @Override
          public void onComplete(List<DriverFeed> feedList) {
            LogHelper.d(LOG_TAG, "getDriverFeed onComplete()");

            // On a null result, existing rows stay; the no-trips message shows only when mFeedList
            // is still null.
            if (feedList == null) {
              LogHelper.d(LOG_TAG, "driver feed is NULL. Returning.");
              if (mFeedList != null) {
                LogHelper.d(LOG_TAG, "feed list size: " + mFeedList.size());
              } else if (mFeedList == null || mFeedList.isEmpty()) {
                LogHelper.d(LOG_TAG, "feed list is NULL.");
                setNoTripsContainerVisibility(View.VISIBLE);
              }

              setLoadingFooterViewVisibility(View.GONE);
            } else {
              LogHelper.d(LOG_TAG, "feedList size: " + feedList.size());

              if (mFeedList == null) {
                Log.d(LOG_TAG, "Feed list is NULL. Initializing.");
                mFeedList = new ArrayList<>();
              }

              // mDriverFeedSet must already exist; it is created in onCreateView.
              mDriverFeedSet.addAll(feedList);
              Log.d("set", "size of set: " + mDriverFeedSet.size());
              mFeedList.clear();
              mFeedList.addAll(mDriverFeedSet);

              showFeed(mFeedList);
            }
          }
        });
      }
    };
  }

  /**
   * Both visibility helpers go through runOnUiThread because they are called from the background
   * thread and from callbacks as well as the main thread.
   */
  private void setLoadingFooterViewVisibility(final int visibility) {
    LogHelper.d(LOG_TAG, "setLoadingFooterViewVisibility()");
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mLoadingFooterView.setVisibility(visibility);
      }
    });
  }

  private void setNoTripsContainerVisibility(final int visibility) {
    LogHelper.d(LOG_TAG, "setNoTripsContainerVisibility()");

    mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
        mNoTripsContainer.setVisibility(visibility);
      }
    });
  }

  /**
   * With entries, this sorts, stores the list and updates the adapter on the main thread after
   * 2000 ms; without any, it hides the footer at once, shows the no-trips message only if nothing
   * is stored and sets the processing indicator. When mOnDutyActivity is null nothing is
   * displayed.
   */
  private void showFeed(final List<DriverFeed> feedList) {
    if (feedList.size() > 0) {
      sortFeed(feedList);
      if (mOnDutyActivity == null) {
        LogHelper.d(LOG_TAG, "mOnDutyActivity is NULL. Returning...");
      } else {
        // The delayed task reads mFeedList when it runs, so whatever the field holds after 2000 ms
        // is what gets shown.
        mFeedList = feedList;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            mDriverFeedListAdapter.clear();
            mDriverFeedListAdapter.addAll(mFeedList);
            setLoadingFooterViewVisibility(View.GONE);
            setNoTripsContainerVisibility(View.GONE);

            // The processing indicator is set from the Manager's state after the rows are shown.
            if (mManager.isTripBeingProcessed()) {
              LogHelper.d(LOG_TAG, "trip is being processed. Adding Header.");
              mProcessingLayout.setVisibility(View.VISIBLE);
              LogHelper.d(LOG_TAG, "recent trip is: " + SharedSPreferenceManager.getInstance(getContext()).getMostRecentTrip());
            } else {
              LogHelper.d(LOG_TAG, "trip is NOT being processed. Removing Header.");
              mProcessingLayout.setVisibility(View.GONE);
            }
          }
        }, 2000);
      }
    } else {
      LogHelper.d(LOG_TAG, "footer view count: " + tripListView.getFooterViewsCount());
      setLoadingFooterViewVisibility(View.GONE);

      // With rows already stored, an empty result leaves the no-trips message hidden.
      if (mFeedList == null || mFeedList.isEmpty()) {
        setNoTripsContainerVisibility(View.VISIBLE);
      }

      if (mManager.isTripBeingProcessed()) {
        LogHelper.d(LOG_TAG, "trip is being processed. Adding Header.");
        mProcessingLayout.setVisibility(View.VISIBLE);
        LogHelper.d(LOG_TAG, "recent trip is: " + SharedSPreferenceManager.getInstance(getContext()).getMostRecentTrip());
      } else {
        LogHelper.d(LOG_TAG, "trip is NOT being processed. Removing Header.");
        mProcessingLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Sort the feed based on timestamp
   */
  private void sortFeed(List<DriverFeed> list) {
    // sort through this list on timestamp
    Collections.sort(list, new Comparator<DriverFeed>() {
      // Explicit comparisons avoid casting a long difference to int, which could overflow and flip
      // the order.
      @Override
      public int compare(DriverFeed obj1, DriverFeed obj2) {

        // Sorts newest first. Items with equal timestamps compare as equal.
        return obj1.getTimestamp() < obj2.getTimestamp() ? 1
            : (obj1.getTimestamp() > obj2.getTimestamp() ? -1 : 0);
      }
    });
    // Headers are recomputed after every sort because they depend on where each entry sits.
    addHeadersToFeed(list);
  }

  /**
   * This computes the headers to be shown in the driver feed.
   */
  private void addHeadersToFeed(List<DriverFeed> list) {
    // -1 means no section yet; in the sorted list the first entry of each run sharing a
    // day-of-month gets a header and the rest get null. Example: today the 14th, entries on the
    // 14th, 14th and 13th get TODAY, null and YESTERDAY.
    int newSectionIdentifier = -1;
    for (int i = 0; i < list.size(); i++) {
      // Each entry's Calendar uses the default time zone.
      Calendar feed_item_cal = Calendar.getInstance();
      feed_item_cal.setTimeInMillis(list.get(i).getTimestamp());
      if ((newSectionIdentifier == feed_item_cal.get(Calendar.DAY_OF_MONTH)) &&
          newSectionIdentifier != -1) {
        list.get(i).setSectionHeader(null);
      } else {
        newSectionIdentifier = feed_item_cal.get(Calendar.DAY_OF_MONTH);
        // find out the headers to be shown.
        Calendar today_cal = Calendar.getInstance();
        today_cal.setTimeInMillis(System.currentTimeMillis());
        if ((today_cal.get(Calendar.YEAR) == feed_item_cal.get(Calendar.YEAR)) &&
            (today_cal.get(Calendar.MONTH) == feed_item_cal.get(Calendar.MONTH)) &&
            (today_cal.get(Calendar.DAY_OF_MONTH) == feed_item_cal.get(Calendar.DAY_OF_MONTH))) {
          list.get(i).setSectionHeader("TODAY");
        } else if ((today_cal.get(Calendar.YEAR) == feed_item_cal.get(Calendar.YEAR)) &&
            (today_cal.get(Calendar.MONTH) == feed_item_cal.get(Calendar.MONTH)) &&
            ((today_cal.get(Calendar.DAY_OF_MONTH) - 1) == feed_item_cal.get(Calendar
                .DAY_OF_MONTH))) {
          list.get(i).setSectionHeader("YESTERDAY");
        } else {
          Date date = new Date(list.get(i).getTimestamp());
          // The fallback header has the abbreviated month, two-digit day and four-digit year in
          // the default locale.
          DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
          list.get(i).setSectionHeader(formatter.format(date));
        }
      }
    }
  }

  /**
   * The single task's ordinal is 0; valueOf(int) indexes values(), so any other ordinal throws
   * ArrayIndexOutOfBoundsException.
   */
  private enum DriverFeedFragmentTasks {
    INIT_DRIVER_FEED_RUNNABLE;

    public static DriverFeedFragmentTasks valueOf(int ordinal) {
      return DriverFeedFragmentTasks.values()[ordinal];
    }
  }

  /**
   * Runs posted runnables on the background looper; a message whose what is 0 rebuilds
   * mDriverFeedRunnable.
   */
  private class DriverFeedFragmentHandler extends Handler {
    public DriverFeedFragmentHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // msg.what must be a valid ordinal of DriverFeedFragmentTasks.
      final DriverFeedFragmentTasks m = DriverFeedFragmentTasks.valueOf(msg.what);

      switch (m) {
        case INIT_DRIVER_FEED_RUNNABLE:
          LogHelper.d(LOG_TAG, "REFRESH_FEED");
          initDriverFeedRunnable();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    LogHelper.d(LOG_TAG, "onAttach()");
  }

  /**
   * Each resume hides the processing indicator, rebuilds the runnable, resets the Manager's feed
   * and posts a refresh to the background thread.
   */
  @Override
  public void onResume() {
    super.onResume();
    LogHelper.d(LOG_TAG, "onResume()");
    mOnDutyActivity.setActionBarTitle();
    mProcessingLayout.setVisibility(View.GONE);

    // The handler is normally created in onCreateView; this only creates a new thread if it is
    // null.
    if (mDriverFeedFragmentHandler == null) {
      final HandlerThread ht = new HandlerThread("Driver Feed Handler Thread");
      ht.start();
      mDriverFeedFragmentHandler = new DriverFeedFragmentHandler(ht.getLooper());
    }
    initDriverFeedRunnable();
    mManager.resetDriverFeed();
    mDriverFeedFragmentHandler.post(mDriverFeedRunnable);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    LogHelper.d(LOG_TAG, "onSaveInstanceState()");
  }

  @Override
  public void onPause() {
    super.onPause();
    LogHelper.d(LOG_TAG, "onPause()");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with registerReceiver in onCreateView, so broadcasts stop once the view is gone.
    mManager.unregisterReceiver(mBroadcastReceiver);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  /**
   * Interface for communicating interactions in this fragment to the
   * host activity.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.collision_detection_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    LogHelper.d(LOG_TAG, "onOptionItemSelected()");
    // Settings opens the host's settings screen; every item then falls through to super, whose
    // result is returned even after settings is handled.
    switch (item.getItemId()) {
      case R.id.settings:
        LogHelper.d(LOG_TAG, "settings()");
        OnDutyActivity onDutyActivity = (OnDutyActivity) mActivity;
        onDutyActivity.loadSettingsScreen();
        break;
      default:
        break;
    }

    LogHelper.d(LOG_TAG, "default case.");

    return super.onOptionsItemSelected(item);
  }

}

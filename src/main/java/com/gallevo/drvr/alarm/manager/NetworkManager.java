/*
 * Runs each backend call as a Request on one HandlerThread, in the order calls are queued, and
 * enqueue posts every result to the main looper. send performs the HTTPS exchange and parses the
 * reply as JSON. The public methods build paths and bodies, turn replies into models and write
 * what authentication returns into SharedSPreferenceManager. Feed paging keeps its offset in
 * mNextOffset, which only network-thread tasks touch, so resetDriverFeed posts rather than writes.
 * Trip ids met in the feed are stored so that fetchRecentTrip reports each trip at most once.
 */
package com.gallevo.drvr.alarm.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.constants.Constants;
import com.gallevo.drvr.alarm.manager.models.AuthenticationResponse;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;
import com.gallevo.drvr.alarm.manager.models.Schedule;
import com.gallevo.drvr.alarm.manager.models.User;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Talks to the fleet backend (base URL: R.string.fleet_api_base_url) on its own thread and hands
 * every result to the main looper; null means failed or nothing (more).
 * <ul>
 * <li>POST /authenticate {authToken} → {company_info: {fleetId, fleetName, managerName, sdk_key,
 * timetable: {monday..sunday: {start, end}}}, user_info: {user_id, first_name, last_name, email,
 * phone, api_key}}; 401 for an unknown token.</li>
 * <li>GET /feed?api_key&amp;next_offset → {feed: [{type: Trip|onduty|offduty, timestamp (ms),
 * drive_time_hours, trips: trip_id, gallevo_score, distance_km; duty: lat, lng}], next_offset
 * (absent on the last page)}, newest first.</li>
 * <li>GET /trips/{trip_id}?api_key&amp;fields → the trip's fields ({@link Constants#TRIP_FIELDS}).</li>
 * <li>POST /accidents?api_key {id, latitude, longitude, timestamp}.</li>
 * </ul>
 */
public class NetworkManager {
    private static final String LOG_TAG = NetworkManager.class.getSimpleName();
    /**
     * Built once by getInstance, which is synchronized so that concurrent first calls cannot
     * create two network threads.
     */
    private static NetworkManager sNetworkManager;

    private final String mBaseUrl;
    private final SharedSPreferenceManager mSharedPreferenceManager;
    /**
     * Handler on the single worker thread: requests run one at a time in post order, which is what
     * keeps mNextOffset confined to one thread.
     */
    private final Handler mNetworkHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    /** Offset of the next feed page, -1 after the last one; used on the network thread only. */
    private int mNextOffset;

    /**
     * Runs on the network thread; anything it throws is caught in enqueue and reaches the callback
     * as null.
     */
    private interface Request<T> {
        T run() throws Exception;
    }

    private NetworkManager(Context context) {
        mBaseUrl = context.getString(R.string.fleet_api_base_url);
        mSharedPreferenceManager = SharedSPreferenceManager.getInstance(context);
        // Started before the Handler is built, because getLooper needs a running thread.
        HandlerThread thread = new HandlerThread("network thread");
        thread.start();
        mNetworkHandler = new Handler(thread.getLooper());
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (sNetworkManager == null) {
            sNetworkManager = new NetworkManager(context.getApplicationContext());
        }
        return sNetworkManager;
    }

    /**
     * Stores the user, API key, fleet id, SDK key and schedule the backend returns for the token.
     */
    public void authenticate(final String authToken, final CallbackResult<Result> callback) {
        enqueue(() -> {
            JsonObject body = new JsonObject();
            body.addProperty(Constants.AUTH_TOKEN_KEY, authToken);
            // This Gson instance reads only the fields of AuthenticationResponse that carry
            // @Expose.
            AuthenticationResponse response = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .create().fromJson(send("POST", "/authenticate", body), AuthenticationResponse.class);
            // If a step here throws, for example on a missing map or a value of another type, the
            // callback gets FAILURE, but the preferences already written by earlier steps stay
            // written.
            Map<String, Object> company = response.getCompanyInfoMap();
            Map<String, Object> user = response.getUserInfoMap();
            // The user map goes back through a JSON tree so that User's @SerializedName keys, such
            // as user_id and first_name, land on its fields.
            mSharedPreferenceManager.setActiveUser(mGson.fromJson(mGson.toJsonTree(user), User.class));
            mSharedPreferenceManager.setApiKey((String) user.get(Constants.API_KEY));
            mSharedPreferenceManager.setFleetId((String) company.get(Constants.FLEET_ID_KEY));
            mSharedPreferenceManager.setGallevoSDKKey((String) company.get(Constants.GALLEVO_SDK_KEY));
            mSharedPreferenceManager.setSchedule(
                    new Schedule((Map<String, Object>) company.get(Constants.TIMETABLE_KEY)));
            return Result.SUCCESS;
        }, result -> callback.onComplete(result == null ? Result.FAILURE : result));
    }

    /**
     * Next page of the feed, null when there is no more; the trips in it count as seen.
     */
    public void getDriverFeed(final CallbackResult<List<DriverFeed>> callback) {
        enqueue(() -> {
            // After the last page, calls return null without any request until resetDriverFeed
            // sets the offset back to 0.
            if (mNextOffset < 0) {
                return null;
            }
            JsonObject page = send("GET", "/feed?" + Constants.API_KEY + "=" + apiKey() + "&"
                    + Constants.NEXT_OFFSET + "=" + mNextOffset, null).getAsJsonObject();
            // Example: a reply carrying next_offset 20 makes the next call ask for offset 20; a
            // reply without it sets -1.
            mNextOffset = page.has(Constants.NEXT_OFFSET) ? page.get(Constants.NEXT_OFFSET).getAsInt() : -1;
            List<DriverFeed> feed = new ArrayList<>();
            for (JsonElement item : page.getAsJsonArray("feed")) {
                DriverFeed driverFeed = toDriverFeed(item.getAsJsonObject());
                // Trips seen here are recorded so that fetchRecentTrip will not report them as new
                // later.
                if (driverFeed.getFeedType() == Constants.DRIVER_FEED_TYPE_TRIP_END) {
                    mSharedPreferenceManager.addTripId(driverFeed.getTripId());
                }
                feed.add(driverFeed);
            }
            // An empty page is reported as null, the same as having no more pages.
            return feed.isEmpty() ? null : feed;
        }, callback);
    }

    public void resetDriverFeed() {
        // Posted so it runs on the network thread after any feed request already queued; such a
        // request still uses the old offset.
        mNetworkHandler.post(() -> mNextOffset = 0);
    }

    /**
     * The newest trip if it was not seen before (then it is), else null.
     */
    public void fetchRecentTrip(final CallbackResult<DriverFeed> callback) {
        enqueue(() -> {
            // No offset is given, so this reads the first page; since the feed is newest first,
            // the first trip item is the most recent trip.
            JsonObject page = send("GET", "/feed?" + Constants.API_KEY + "=" + apiKey(), null).getAsJsonObject();
            for (JsonElement item : page.getAsJsonArray("feed")) {
                DriverFeed trip = toDriverFeed(item.getAsJsonObject());
                if (trip.getFeedType() == Constants.DRIVER_FEED_TYPE_TRIP_END) {
                    // Only the most recent trip is checked: if it was seen, the result is null
                    // even when an older trip was not.
                    if (mSharedPreferenceManager.isTripIdInSet(trip.getTripId())) {
                        return null;
                    }
                    mSharedPreferenceManager.addTripId(trip.getTripId());
                    return trip;
                }
            }
            return null;
        }, callback);
    }

    /**
     * The trip as Gson's LinkedTreeMap (numbers as Double).
     */
    public void getTrip(final long tripId, final CallbackResult<Map<String, Object>> callback) {
        // Parsed as Object.class, so a reply that is a JSON array or primitive fails the Map cast
        // and reaches the callback as null.
        enqueue(() -> (Map<String, Object>) mGson.fromJson(send("GET", "/trips/" + tripId + "?"
                + Constants.API_KEY + "=" + apiKey() + "&fields=" + Constants.TRIP_FIELDS, null),
                Object.class), callback);
    }

    public void reportAccident(final String accidentId, final double latitude, final double longitude,
                               final CallbackResult<Result> callback) {
        enqueue(() -> {
            JsonObject body = new JsonObject();
            body.addProperty(Constants.ID_KEY, accidentId);
            body.addProperty(Constants.LATITUDE_KEY, latitude);
            body.addProperty(Constants.LONGITUDE_KEY, longitude);
            // The timestamp is the moment this request is built, not a time passed in by the
            // caller.
            body.addProperty(Constants.TIMESTAMP, System.currentTimeMillis());
            send("POST", "/accidents?" + Constants.API_KEY + "=" + apiKey(), body);
            return Result.SUCCESS;
        }, result -> callback.onComplete(result == null ? Result.FAILURE : result));
    }

    /**
     * Any missing or mistyped field throws here, which makes the whole request it belongs to come
     * back as null.
     */
    private DriverFeed toDriverFeed(JsonObject item) {
        String type = item.get(Constants.TYPE_KEY).getAsString();
        long timestamp = item.get(Constants.TIMESTAMP).getAsLong();
        DriverFeed feed;
        if (Constants.TRIP.equals(type)) {
            // distance_km is turned into meters, for example 2.5 into 2500.0.
            feed = new DriverFeed(Constants.DRIVER_FEED_TYPE_TRIP_END, timestamp,
                    item.get(Constants.GALLEVO_SCORE_KEY).getAsInt(),
                    item.get(Constants.DISTANCE_KM).getAsDouble() * 1000,
                    item.get(Constants.TRIP_ID).getAsLong());
        } else {
            // Any type other than Trip or the on-duty key is treated as off duty.
            feed = new DriverFeed(Constants.ON_DUTY_KEY.equals(type) ? Constants.DRIVER_FEED_TYPE_ONDUTY
                    : Constants.DRIVER_FEED_TYPE_OFFDUTY, timestamp,
                    new LatLng(item.get(Constants.LAT_UPLOAD_KEY).getAsDouble(),
                            item.get(Constants.LONG_UPLOAD_KEY).getAsDouble()));
        }
        // Example: 1.75 hours rounds to 105 minutes and formats as "01:45"; Locale.US keeps the
        // digits ASCII.
        long minutes = Math.round(item.get(Constants.DRIVE_TIME_HOURS).getAsDouble() * 60);
        feed.setTripDuration(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        return feed;
    }

    private String apiKey() throws IOException {
        // URL-encoded so that characters such as + or & in the stored key cannot break the query
        // string.
        return URLEncoder.encode(String.valueOf(mSharedPreferenceManager.getApiKey()), "UTF-8");
    }

    /**
     * Sends the request (JSON body if any) and returns the JSON reply; any status but 200 throws.
     */
    private JsonElement send(String method, String path, JsonObject body) throws IOException {
        // path already carries any query string; the cast requires the base URL to use https.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(mBaseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it was not sent yet; any code but 200, even
            // another 2xx, throws, so for example a 401 from authenticate ends as FAILURE.
            if (connection.getResponseCode() != 200) {
                throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in);
            }
        } finally {
            // Runs after both a returned reply and a throw, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Runs the request on the network thread and posts its result (null on any error) to the main
     * looper.
     */
    private <T> void enqueue(final Request<T> request, final CallbackResult<T> callback) {
        // Catching Exception covers runtime errors too, so the callback is always called exactly
        // once per request.
        mNetworkHandler.post(() -> {
            T result = null;
            try {
                result = request.run();
            } catch (Exception e) {
                LogHelper.d(LOG_TAG, "request failed: " + e);
            }
            final T delivered = result;
            // A final copy is needed because a lambda can only capture effectively final locals.
            mMainHandler.post(() -> callback.onComplete(delivered));
        });
    }
}

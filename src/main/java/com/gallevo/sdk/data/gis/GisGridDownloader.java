/*
 * Runnable that downloads railway node data for one GisGrid cell. It stores the payload on the
 * grid, saves the grid in the GisStore, and finally posts the listener's onComplete through
 * ThreadDispatcher. The listener is notified after every attempt. A failed download leaves
 * grid.data as it was, and a failed save clears it.
 */
package com.gallevo.sdk.data.gis;

import android.content.Context;

import com.gallevo.sdk.cleanup.GisStore;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.HttpUtils;
import com.gallevo.sdk.utilities.StatusPayload;
import com.gallevo.sdk.utilities.GallevoLog;

import java.net.HttpURLConnection;
import java.util.Locale;

public final class GisGridDownloader implements Runnable {

    final GisGrid.GisGridListener listener;
    final GisStore store;
    final String apiKey;
    final GisGrid grid;
    final Context context;

    public GisGridDownloader(GisGrid grid, String apiKey, GisStore store, Context context,
                             GisGrid.GisGridListener listener) {
        this.grid = grid;
        this.apiKey = apiKey;
        this.store = store;
        this.context = context;
        this.listener = listener;
    }

    // CHECKSTYLE:OFF MagicNumber
    @Override
    public void run() {
        GallevoLog.debug("Downloading GisGrid for (%d,%d)", grid.gridLat, grid.gridLong);
        // The bounding box covers exactly the cell: minimum longitude, minimum latitude, then each
        // plus one. Cell (lat 37, long -123) asks for -123,37,-122,38. Locale.US keeps the numbers
        // in plain ASCII digits.
        final StatusPayload statusPayload = HttpUtils.httpGet("gis", grid.context,
                String.format(Locale.US,
                        "https://api.vendor.example/sdk/v2/transit_detection?" +
                                "node_type=railway&bbox=%d,%d,%d,%d&" +
                                "response_type=cartesian&apikey=%s",
                        grid.gridLong,
                        grid.gridLat,
                        grid.gridLong + 1,
                        grid.gridLat + 1,
                        apiKey));

        boolean success = false;
        // Only HTTP 200 counts as success; any other status leaves the data and timestamps
        // untouched.
        if (statusPayload.statusCode == HttpURLConnection.HTTP_OK) {
            grid.data = statusPayload.payload;
            grid.fetchedTimestamp = Clock.getTimestamp();
            grid.updatedTimestamp = grid.fetchedTimestamp;
            success = true;
        }

        if (success) {
            GallevoLog.debug("Data fetched for grid " + grid);
            if (!store.save(grid)) {
                GallevoLog.debug("Error saving grid data. Ignoring");
                // After a failed save the grid no longer holds the downloaded payload.
                grid.data = null;
            }
        } else {
            GallevoLog.debug("Data fetch unsuccessful for grid " + grid);
        }

        // The callback is posted through ThreadDispatcher instead of being called on this thread.
        ThreadDispatcher.postWhenReady(context, new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }
    // CHECKSTYLE:ON MagicNumber

}

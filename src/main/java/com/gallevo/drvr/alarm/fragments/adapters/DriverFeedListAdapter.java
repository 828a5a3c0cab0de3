/*
 * Renders DriverFeed items as list rows, each with an optional section header, an icon, a date
 * line and a distance-and-duration line. The icon comes from the feed type and, for finished
 * trips, from the score. getView reuses the recycled row when it is given one and fills each view
 * from the item. formatTripDuration turns an hours-and-minutes string into the readable suffix of
 * the duration line.
 */
package com.gallevo.drvr.alarm.fragments.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.manager.constants.Constants;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;

import java.text.DateFormatSymbols;
import java.util.List;

import org.joda.time.DateTime;

public class DriverFeedListAdapter extends ArrayAdapter<DriverFeed> {
    public DriverFeedListAdapter(Context context, List<DriverFeed> values) {
        super(context, R.layout.driver_feed_list_item, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when there is none to reuse. Inflating with a null parent means
        // the layout's root layout parameters are not applied.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.driver_feed_list_item, null);
        }

        DriverFeed feed = getItem(position);

        if (feed != null) {
            LinearLayout feedSectionHeaderFrame =
                    (LinearLayout) v.findViewById(R.id.section_header_container);
            TextView detailTextView = (TextView) v.findViewById(R.id.date_time_text_view);
            TextView distanceDurationTextView =
                    (TextView) v.findViewById(R.id.distance_duration_text_view);
            ImageView imageView = (ImageView) v.findViewById(R.id.driver_feed_icon);
            TextView sectionHeaderTextView =
                    (TextView) v.findViewById(R.id.driver_feed_section_header);
            // The frame and its text are toggled together so that a recycled row does not keep
            // another item's header.
            if (feed.getSectionHeader() != null) {
                feedSectionHeaderFrame.setVisibility(View.VISIBLE);
                sectionHeaderTextView.setVisibility(View.VISIBLE);
                sectionHeaderTextView.setText(feed.getSectionHeader());
            } else {
                feedSectionHeaderFrame.setVisibility(View.GONE);
                sectionHeaderTextView.setVisibility(View.GONE);
            }
            // Feed types other than on duty, off duty and trip end leave the icon as it was on the
            // reused row.
            if (feed.getFeedType() == Constants.DRIVER_FEED_TYPE_ONDUTY) {
                imageView.setImageResource(R.drawable.icon_onduty);
            } else if (feed.getFeedType() == Constants.DRIVER_FEED_TYPE_OFFDUTY) {
                imageView.setImageResource(R.drawable.icon_offduty);
            } else if (feed.getFeedType() == Constants.DRIVER_FEED_TYPE_TRIP_END) {
                String detailFeedItem = "Completed " + feed.getTripDistanceMiles() + " mile trip";
                // The nested checks split the score into bands: 85 gives perfecttrip, 70 goodtrip,
                // 50 averagetrip, 35 poortrip and 10 terribletrip. A score of 0 or below passes
                // the first test and fails the second, so it also gets poortrip.
                if (feed.getGallevoScore() <= 0 || feed.getGallevoScore() >= 30) {
                    if (feed.getGallevoScore() >= 40) {
                        if (feed.getGallevoScore() < 40 || feed.getGallevoScore() >= 65) {
                            if (feed.getGallevoScore() < 60 || feed.getGallevoScore() >= 80) {
                                imageView.setImageResource(R.drawable.perfecttrip);
                            } else {
                                imageView.setImageResource(R.drawable.goodtrip);
                            }
                        } else {
                            imageView.setImageResource(R.drawable.averagetrip);
                        }
                    } else {
                        imageView.setImageResource(R.drawable.poortrip);
                    }
                } else {
                    imageView.setImageResource(R.drawable.terribletrip);
                }
            }
            DateTime dateTime = new DateTime(feed.getTimestamp());
            String monthName =
                    new DateFormatSymbols().getMonths()[dateTime.getMonthOfYear() - 1];
            // Produces, for example, "March 4, " followed by the feed's own time string.
            String timeText = monthName + " " + dateTime.getDayOfMonth() + ", " + feed.getTime();
            String durationText = feed.getTripDistanceMiles() + " miles "
                    + formatTripDuration(feed.getTripDuration());
            Log.d("feed", "dateTimeString: " + timeText);
            Log.d("feed", "distance duration: " + durationText);
            Log.d("feed", "trip distance miles: " + feed.getTripDistanceMiles());
            Log.d("feed", "formatted: " + formatTripDuration(feed.getTripDuration()));
            detailTextView.setText(timeText);
            distanceDurationTextView.setText(durationText);
        }

        return v;
    }

    /**
     * Reads the first two colon-separated fields as zero-padded hours and minutes and drops one
     * leading zero from each. For example, "01:05" gives ", 1 hr, 5 minutes", "02:00" gives ", 2
     * hr, " and "00:00" gives an empty string. Input with no colon throws
     * ArrayIndexOutOfBoundsException on time[1].
     */
    private String formatTripDuration(String duration) {
        String usedClockTime;
        String[] time = duration.split(":");
        String timeDescription = "";
        if (!time[0].equals("00")) {
            if (time[0].charAt(0) == '0') {
                timeDescription = timeDescription + time[0].charAt(1);
            } else {
                timeDescription = timeDescription + time[0];
            }
            timeDescription = timeDescription + " hr, ";
        }
        if (time[1].equals("00")) {
            usedClockTime = timeDescription;
        } else {
            if (time[1].charAt(0) == '0') {
                usedClockTime = timeDescription + time[1].charAt(1);
            } else {
                usedClockTime = timeDescription + time[1];
            }
            usedClockTime = usedClockTime + " minutes";
        }
        // The leading comma separates this suffix from the miles text. It is left off when there
        // is nothing to show.
        if (!usedClockTime.equals("")) {
            usedClockTime = ", " + usedClockTime;
        }
        return usedClockTime;
    }
}

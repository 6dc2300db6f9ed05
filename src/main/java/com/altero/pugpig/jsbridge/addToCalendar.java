/*
 * Handles a bridge command URL by turning its query parameters into a calendar event and opening
 * the system calendar's event editor. Start and end dates arrive in seconds and are converted to
 * milliseconds; a missing or unparsable start date aborts with a log entry. On API 14 and above it
 * first builds a CalendarContract insert intent. It falls back to the older edit intent with plain
 * string extras when that intent is missing or cannot be resolved. If neither resolves, only a log
 * line is written.
 */
package com.altero.pugpig.jsbridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.PPLog;

import java.net.URL;
import java.util.Map;

public class addToCalendar implements JavascriptBridgeInterface
{
    public void didExecuteCommand(PagedDocControl doc, URL url) {
        Map<String, String> params = JavascriptBridge.parametersFromURL(url);

        String title = params.get("title");
        String location = params.get("location");
        String notes = params.get("notes");

        boolean allDay = params.containsKey("allday");
        if (allDay)
        {
            String ad = params.get("allday");
            // A bare allday key with no value, or "yes" or "1" in any case, means all-day; any
            // other value turns it off.
            allDay = ad == null || ad.equalsIgnoreCase("yes") || ad.equalsIgnoreCase("1");
        }

        // Missing values become -1, because parsing null throws NumberFormatException, which
        // safeParseLong catches.
        long startDate = safeParseLong(params.get("startdate"), 10, -1);
        long endDate = safeParseLong(params.get("enddate"), 10, -1);
        long oneHour = 60 * 60;

        if (startDate == -1)
        {
            PPLog.Log("Failed to add event " + title + " to calendar - no start date.");
            return;
        }

        /* Convert start and end dates to milliseconds */
        startDate *= 1000;
        // Without an end date the event lasts one hour: a start of 1000 s becomes 1,000,000 ms and
        // the end 4,600,000 ms.
        endDate = (endDate == -1) ? (startDate + (oneHour *1000)) : endDate * 1000;

        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            intent = createCalendarIntentV14(title, location, notes, allDay, startDate, endDate);

        // The older intent is also tried when the newer one was built but no activity resolves it.
        if (intent == null || !canResolveIntent(intent))
            intent = createCalendarIntent(title, location, notes, allDay, startDate, endDate);

        if (canResolveIntent(intent))
        {
            launchCalendarIntent(intent);
        }
        else
        {
            PPLog.Log("Failed to add event " + title + " to calendar.");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected Intent createCalendarIntentV14(String title, String location, String notes, boolean allDay, long startDate, long endDate)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);

        if (title != null)
            intent.putExtra(CalendarContract.Events.TITLE, title);

        if (location != null)
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        if (notes != null)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, notes);

        if (allDay)
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);

        return intent;
    }

    protected Intent createCalendarIntent(String title, String location, String notes, boolean allDay, long startDate, long endDate)
    {
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra("beginTime", startDate)
                .putExtra("endTime", endDate);

        if (title != null)
            intent.putExtra("title", title);

        if (location != null)
            intent.putExtra("eventLocation", location);

        if (notes != null)
            intent.putExtra("description", notes);

        if (allDay)
            intent.putExtra("allDay", true);

        return intent;
    }

    protected void launchCalendarIntent(Intent intent)
    {
        Context context;

        if (Application.topViewController() != null)
        {
            context = Application.topViewController().getContext();
        }
        else
        {
            context = Application.context();
            // Starting an activity from the application context, which is not an activity, needs a
            // new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    protected boolean canResolveIntent(Intent intent)
    {
        // True when the package manager finds an activity to handle the intent.
        return intent.resolveActivity(Application.context().getPackageManager()) != null;
    }

    /**
     * Returns defaultVal for null or non-numeric input, so an explicit "-1" start date is
     * indistinguishable from a missing one.
     */
    static long safeParseLong(String s, int radix, int defaultVal)
    {
        try {
            return Long.parseLong(s, radix);
        } catch (NumberFormatException e) {
        }

        return defaultVal;
    }
}

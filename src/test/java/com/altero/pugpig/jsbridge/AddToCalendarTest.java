/*
 * Drives the JavaScript bridge's addToCalendar command through bridge URLs and checks the calendar
 * intent it starts. Robolectric's package manager is given a calendar activity with a chosen
 * intent filter, so each test decides whether the insert form, the older edit form or nothing can
 * handle the intent. Results are read from the next started activity and from messages under the
 * "PPLog" tag. setUp clears the log so each test sees only its own messages.
 */
package com.altero.pugpig.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;

import com.altero.pugpig.app.ViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AddToCalendarTest
{
    /**
     * Each command is appended to this base, so the command name is the last path segment and its
     * options come from the query string.
     */
    private static final String BRIDGE = "https://app.example/bridge/";
    private Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    private void installCalendar(IntentFilter filter)
    {
        // The shadow package manager only needs this component to be registered to resolve intents
        // to it.
        ComponentName calendar = new ComponentName("com.example.calendar", "com.example.calendar.EditEvent");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calendar);
        // Android adds CATEGORY_DEFAULT to intents passed to startActivity, so a filter without it
        // would never match and the calendar would look absent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calendar, filter);
    }

    private void installInsertCalendar() throws Exception
    {
        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT);
        // Matches content URIs under the calendar provider's authority, which is where
        // Events.CONTENT_URI points, so the ACTION_INSERT intent resolves.
        insert.addDataScheme("content");
        insert.addDataAuthority(CalendarContract.AUTHORITY, null);
        installCalendar(insert);
    }

    private boolean run(String command) throws Exception
    {
        // executeCommand gets null as its first argument; its boolean result is true for a
        // recognised command and false for an unknown one.
        return JavascriptBridge.executeCommand(null, new URL(BRIDGE + command));
    }

    private static boolean logged(String text)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PPLog"))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    @Test
    public void aBridgeUrlLaunchesTheCalendarInsert() throws Exception
    {
        installInsertCalendar();
        // The query mixes %20 and + for spaces, and both must decode to a space; allday with no
        // value counts as all-day.
        assertTrue(run("addToCalendar?title=Launch%20party&location=Main+Hall&notes=Bring%20snacks"
                + "&startdate=1767225600&enddate=1767229200&allday"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Launch party", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Main Hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("Bring snacks", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // Dates arrive in seconds and are multiplied by 1000 for the millisecond extras.
        assertEquals(1767225600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1767229200000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertTrue(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        // With no view controller on top, the intent is started from the application, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withNoEndDateTheEventLastsAnHourAndAlldayNoIsNotAllDay() throws Exception
    {
        installInsertCalendar();
        // With no enddate the end is one hour after the start: 60 s becomes 60000 ms, and 60000 +
        // 3600000 = 3660000. allday=no leaves the all-day extra out entirely rather than setting
        // it false.
        run("addToCalendar?title=Talk&startdate=60&allday=no");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(60000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(3660000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY));
    }

    @Test
    public void theOlderEditFormIsUsedWhenNothingHandlesTheInsert() throws Exception
    {
        // With no handler installed, nothing starts and the failure is logged with the event
        // title.
        run("addToCalendar?title=Talk&startdate=60");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("Failed to add event Talk to calendar."));

        // The fallback is an ACTION_EDIT intent for the event item type, using plain "beginTime"
        // and "title" extras instead of the CalendarContract names.
        IntentFilter edit = new IntentFilter(Intent.ACTION_EDIT);
        edit.addDataType("vnd.android.cursor.item/event");
        installCalendar(edit);
        run("addToCalendar?title=Talk&startdate=60");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(60000L, intent.getLongExtra("beginTime", 0));
        assertEquals("Talk", intent.getStringExtra("title"));
    }

    @Test
    public void aMissingOrUnreadableStartDateLaunchesNothing() throws Exception
    {
        installInsertCalendar();
        // A missing start date and a non-numeric one are both rejected before any intent is built,
        // and each logs "no start date" once, hence the count of 2.
        run("addToCalendar?title=Talk");
        run("addToCalendar?title=Talk&startdate=tomorrow");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, ShadowLog.getLogsForTag("PPLog").stream().filter(item -> item.msg.contains("no start date")).count());
    }

    @Test
    public void anUnknownCommandIsLoggedAndIgnored() throws Exception
    {
        assertFalse(run("removeFromCalendar?title=Talk"));
        // A command named after the bridge class itself is rejected as well.
        assertFalse(run("JavascriptBridge?title=Talk"));
        assertTrue(logged("unknown command removeFromCalendar"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theIntentStartsFromTheViewControllerOnTop() throws Exception
    {
        installInsertCalendar();
        // Attaching a ViewController as the activity's content and taking the activity to resumed
        // and visible makes it the top view controller, as the next assertion checks.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        ViewController view = new ViewController(activity);
        activity.setContentView(view);
        controller.start().resume().visible();
        assertSame(view, com.altero.pugpig.app.Application.topViewController());

        run("addToCalendar?title=Talk&startdate=60");
        // With a view controller on top, the intent is started from its activity, so the new-task
        // flag is left off.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Destroying the activity must clear the top view controller again.
        controller.pause().stop().destroy();
        assertNull(com.altero.pugpig.app.Application.topViewController());
    }
}

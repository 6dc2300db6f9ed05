/*
 * Walks through a host app's use of the library in one Robolectric test, printing each result
 * instead of asserting it. It installs an AppDelegate, builds a toolbar on a Robolectric activity
 * and triggers its home item, saves a page snapshot and polls a disk store until it reads back,
 * runs a calendar bridge command against a package manager that knows a calendar activity, then
 * registers Tealium and Airship delegates and reports a screen and a download. The one activity's
 * package manager and application shadows are where the bridge's intent is resolved and read back.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.view.Menu;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.imagestore.DiskImageStore;
import com.altero.pugpig.jsbridge.JavascriptBridge;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.analytics.KGTealiumAnalytics;
import com.altero.pugpig.net.analytics.KGUASDKAnalytics;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.toolbar.PPToolbar;
import com.altero.pugpig.util.Dictionary;
import com.tealium.library.Tealium;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;

/**
 * The README's example: a host app's part, under Robolectric. Run it with
 * mvn -B -q test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample
{
    @Test
    public void run() throws Exception
    {
        // 1. The host app hands in its AppDelegate.
        Application.setDelegate(new AppDelegate() {
            // Only returnToDocumentPicker does anything visible: it prints a line and returns
            // true, while the other callbacks return false and scrapbook returns null.
            public Scrapbook scrapbook() { return null; }
            public boolean returnToDocumentPicker() { System.out.println("   app delegate: back to the edition list"); return true; }
            public boolean updateCurrentDocument() { return false; }
            public boolean showSettings() { return false; }
            public boolean showAccount() { return false; }
            public boolean openScrapbook() { return false; }
        });

        // 2. A toolbar with a few icons; the config decides which show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PPToolbar toolbar = new PPToolbar(activity);
        // The last entry carries its settings in parentheses as semicolon-separated name=value
        // pairs: a url, an icon name and a localisable string key.
        toolbar.setIcons(Arrays.asList("home", "search", "archive", "refresh", "account", "openlink(url=https://news.example/today;icon=share;localisable_string=pugpig_toolbar_icon_share)"));
        Menu menu = toolbar.getMenu();
        StringBuilder titles = new StringBuilder();
        // The separator goes before every title but the first, so three items print as "A, B, C".
        for (int i = 0; i < menu.size(); i++)
            titles.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        System.out.println("1. toolbar shows: " + titles);
        System.out.println("2. tapping home: handled = " + menu.performIdentifierAction(toolbar.itemForIcon("home").getItemId(), 0));

        // 3. Page snapshots in the caches directory.
        DiskImageStore store = (DiskImageStore) new DiskImageStore().initWithPath("snaps");
        // Saves a blank 120x160 ARGB_8888 bitmap as page 3, position "left", in the store rooted
        // at "snaps".
        store.saveImage(Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888), 3, "left");
        // The file is written in the background; a second store reads it back once it is complete.
        Bitmap page = null;
        // Polls at most 500 times, 10 ms apart, so for about five seconds, and stops as soon as a
        // bitmap with the saved width of 120 comes back.
        for (int i = 0; i < 500 && (page == null || page.getWidth() != 120); i++)
        {
            Thread.sleep(10);
            page = ((DiskImageStore) new DiskImageStore().initWithPath("snaps")).imageForPageNumber(3, "left");
        }
        System.out.println("3. page 3 left read back from disk: " + page.getWidth() + "x" + page.getHeight());

        // 4. A page's JavaScript asks for a calendar event; the device has a calendar app.
        ComponentName calendar = new ComponentName("com.example.calendar", "com.example.calendar.EditEvent");
        // Makes an activity known to Robolectric's package manager; the filter added below lets
        // implicit intents resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(calendar);
        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT);
        // Android adds CATEGORY_DEFAULT to implicit intents given to startActivity, so a filter
        // without it would not match the insert intent.
        insert.addCategory(Intent.CATEGORY_DEFAULT);
        insert.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(calendar, insert);
        // The command is the path's last segment, addToCalendar; doc is null here, and %20 in the
        // query is an encoded space.
        JavascriptBridge.executeCommand(null, new URL("https://app.example/bridge/addToCalendar?title=Launch%20party&startdate=1767225600"));
        // Takes the next intent that the app started, as Robolectric's application shadow recorded
        // it.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // getLongExtra prints 0 when the intent lacks that extra, since 0 is the default passed.
        System.out.println("4. calendar intent: " + intent.getAction() + " " + intent.getData() + " title="
                + intent.getStringExtra(CalendarContract.Events.TITLE) + " begin=" + intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
                + " end=" + intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // 5. Analytics: the Tealium and Airship delegates, then a screen and an event.
        Dictionary tealiumOptions = new Dictionary();
        // setObject takes the value first and the key second, so these give account "acme",
        // profile "main" and environment "prod".
        tealiumOptions.setObject("acme", "account");
        tealiumOptions.setObject("main", "profile");
        tealiumOptions.setObject("prod", "environment");
        KGAnalyticsManager analytics = KGAnalyticsManager.sharedInstance();
        analytics.addAnalytics((KGTealiumAnalytics) new KGTealiumAnalytics().init(tealiumOptions));
        analytics.addAnalytics((KGUASDKAnalytics) new KGUASDKAnalytics().init());
        Document edition = new Document("Spring Issue", "ed-1");
        analytics.setScreenDocumentSynopsis(edition);
        analytics.trackDownloadEnd(edition);
        // Looks up the Tealium instance by the name "PPINSTANCE" and prints the views and events
        // it holds after the calls above.
        Tealium tealium = Tealium.getInstance("PPINSTANCE");
        System.out.println("5. Tealium views: " + tealium.views);
        System.out.println("   Tealium events: " + tealium.events);
        System.out.println("   Airship tags: " + UAirship.shared().getPushManager().tags);
    }
}

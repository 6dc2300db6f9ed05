/*
 * Tests KGAnalyticsManager, the shared instance that passes each analytics call to a built-in log
 * delegate and then to each added delegate in the order added. Recorder logs every call it
 * receives under the "PPLog" tag, so call order and dropped repeats can be read back from
 * ShadowLog. setUp resets sharedInstance, TestConfig and the log and then creates a fresh manager.
 * Tests that need a relaunch clear sharedInstance themselves.
 */
package com.altero.pugpig.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Looper;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.products.settings.Callbacks;
import com.altero.pugpig.products.settings.DetailViewController;
import com.altero.pugpig.products.settings.MenuOptions;
import com.altero.pugpig.products.settings.SettingsViewController;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.TestConfig;
import com.altero.pugpig.util.PPLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class KGAnalyticsManagerTest
{
    private final Document edition = new Document("Spring Issue", "ed-1");
    private KGAnalyticsManager manager;

    /**
     * A delegate that logs the calls it receives, after its name.
     */
    static class Recorder extends KGAnalyticsContext
    {
        /**
         * Every line this delegate logs starts with this prefix, which is what logged() filters
         * on.
         */
        final String name;

        Recorder(String name)
        {
            this.name = name;
            // Base init runs in the constructor, because the tests hand a Recorder to the manager
            // without initialising it.
            init();
        }

        @Override
        public void setScreen(String screen, Document document)
        {
            // Each override calls the base first so the shared context is updated, then logs the
            // call.
            super.setScreen(screen, document);
            PPLog.Log("%s: screen %s", name, screen);
        }

        @Override
        public void setScreen(String screen)
        {
            super.setScreen(screen);
            PPLog.Log("%s: screen %s", name, screen);
        }

        @Override
        public void setPageViewInPageControl(PagedDocControl pageControl, Document document)
        {
            super.setPageViewInPageControl(pageControl, document);
            // page_number is read from the context the base call just filled in, so the logged
            // page is the one the base recorded.
            PPLog.Log("%s: page %s", name, context().objectForKey("page_number"));
        }

        @Override
        public void trackDownloadStart(Document document)
        {
            // Download start and login skip the base, so these lines show only that the manager
            // delivered the call.
            PPLog.Log("%s: download start %s", name, document.uuid());
        }

        @Override
        public void trackLogin()
        {
            PPLog.Log("%s: login", name);
        }
    }

    @Before
    public void setUp()
    {
        KGAnalyticsManager.sharedInstance = null;
        TestConfig.reset();
        ShadowLog.clear();
        manager = KGAnalyticsManager.sharedInstance();
    }

    private static List<String> logged(String prefix)
    {
        // Keeps, in log order, only the messages that start with prefix.
        return ShadowLog.getLogsForTag("PPLog").stream().map(item -> item.msg).filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void theLogThenEachDelegateReceivesEveryCallInTurn()
    {
        manager.addAnalytics(new Recorder("first"));
        manager.addAnalytics(new Recorder("second"));
        manager.trackDownloadStart(edition);
        manager.trackLogin();
        manager.setScreenStorefront();

        // For every call the log delegate's line comes first, then each delegate in the order it
        // was added; the screen line also shows the context fields screen_name and orientation.
        assertEquals(Arrays.asList(
                "KGLogAnalytics: EVENT: Download Start: Spring Issue", "first: download start ed-1", "second: download start ed-1",
                "KGLogAnalytics: EVENT: Login", "first: login", "second: login",
                "KGLogAnalytics: SCREEN: /Storefront | SCREEN DETAILS: screen_name:/Storefront | orientation:portrait",
                "first: screen /Storefront", "second: screen /Storefront"),
                ShadowLog.getLogsForTag("PPLog").stream().map(item -> item.msg)
                        .filter(msg -> msg.startsWith("KGLogAnalytics: EVENT") || msg.startsWith("KGLogAnalytics: SCREEN") || msg.startsWith("first") || msg.startsWith("second"))
                        .collect(Collectors.toList()));
    }

    @Test
    public void aScreenThatRepeatsTheOneBeforeReachesTheDelegatesOnce()
    {
        manager.addAnalytics(new Recorder("first"));
        manager.setScreenDocumentSynopsis(edition);
        manager.setScreenDocumentSynopsis(edition);
        // The repeated call with the same edition is dropped, but a Document built anew with the
        // same name and uuid is not treated as a repeat.
        manager.setScreenDocumentSynopsis(new Document("Spring Issue", "ed-1"));
        manager.setScreenSlideshow(3);
        manager.setScreenSlideshow(3);

        int[] page = {4};
        // The viewer is a lambda returning page[0], so changing the array moves the current page.
        PagedDocControl viewer = () -> page[0];
        manager.setPageViewInPageControl(viewer, edition);
        manager.setPageViewInPageControl(viewer, edition);
        page[0] = 5;
        // A page view counts as a repeat only when both page and document match: page 5 is logged
        // again for a different edition.
        manager.setPageViewInPageControl(viewer, edition);
        manager.setPageViewInPageControl(viewer, new Document("Summer Issue", "ed-2"));

        assertEquals(Arrays.asList("first: screen /Edition/Synopsis", "first: screen /Edition/Synopsis", "first: screen /Slideshow/3",
                "first: page 4", "first: page 5", "first: page 5"), logged("first"));
    }

    /**
     * A detail screen that supplies its own menu options, so the push settings path can be taken
     * from the item title "Push Alerts".
     */
    static class MenuScreen extends DetailViewController implements Callbacks
    {
        public MenuOptions menuOptions()
        {
            MenuOptions options = new MenuOptions();
            options.put("settings_push", new MenuOptions.Item("Push Alerts"));
            return options;
        }
    }

    @Test
    public void settingsAndAccountScreensGetTitledPaths()
    {
        manager.addAnalytics(new Recorder("first"));
        // Known settings and account keys map to fixed paths; for webcontent and custom keys the
        // text after the prefix is used, with "About" lowercased but "Privacy" kept.
        manager.setScreenDetail(new DetailViewController(), "settings_general");
        manager.setScreenDetail(new DetailViewController(), "account_inapp_purchases");
        manager.setScreenDetail(new DetailViewController(), "settings_webcontent_About");
        manager.setScreenDetail(new DetailViewController(), "settings_custom_Privacy");
        // A menu item title loses its space; a SettingsViewController with an unknown key gives
        // /Settings/Unknown, and a plain Activity gives /Unknown/.
        manager.setScreenDetail(new MenuScreen(), "settings_push");
        manager.setScreenDetail(new SettingsViewController(), "anything");
        manager.setScreenDetail(new Activity(), "settings_general");

        assertEquals(Arrays.asList("first: screen /Settings/General", "first: screen /MyAccount/AppStore", "first: screen /Settings/about",
                "first: screen /Settings/Privacy", "first: screen /Settings/PushAlerts", "first: screen /Settings/Unknown",
                "first: screen /Unknown/"), logged("first"));
    }

    @Test
    public void switchingOffReachesTheDelegatesAndLastsIntoTheNextLaunch()
    {
        Recorder first = new Recorder("first");
        manager.addAnalytics(first);
        // Switching off is passed on to the delegates already added.
        manager.setEnabled(false);
        assertFalse(first.isEnabled());

        // Clearing sharedInstance stands for a new launch: the disabled setting outlives the
        // instance, and delegates added afterwards start disabled.
        KGAnalyticsManager.sharedInstance = null;
        KGAnalyticsManager relaunched = KGAnalyticsManager.sharedInstance();
        assertFalse(relaunched.isEnabled());
        Recorder second = new Recorder("second");
        relaunched.addAnalytics(second);
        assertFalse(second.isEnabled());

        // Re-enabling is kept the same way, so the next instance starts enabled.
        relaunched.setEnabled(true);
        KGAnalyticsManager.sharedInstance = null;
        assertTrue(KGAnalyticsManager.sharedInstance().isEnabled());
    }

    @Test
    public void aConfigurationChangePutsTheOrientationIntoEachDelegatesContext()
    {
        Recorder first = new Recorder("first");
        manager.addAnalytics(first);
        // Adding a delegate puts the orientation into its context, portrait under the default
        // qualifiers.
        assertEquals("portrait", first.context().objectForKey("orientation"));

        // Landscape qualifiers plus onConfigurationChanged on the application must reach each
        // delegate's context; the configuration itself is checked first.
        RuntimeEnvironment.setQualifiers("+land");
        Application app = RuntimeEnvironment.getApplication();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.getResources().getConfiguration().orientation);
        assertEquals("landscape", first.context().objectForKey("orientation"));
    }

    @Test
    public void testAnalyticsLogsTheCallsADelegateLeavesToItsBase() throws Exception
    {
        // Without the Test Analytics flag, adding a delegate logs nothing about methods it leaves
        // unimplemented.
        manager.addAnalytics(new KGUASDKAnalytics());
        assertTrue(logged("KGAnalyticsManager: Not implemented").isEmpty());

        // With the flag set, adding a delegate logs "Not implemented" lines as
        // class.method(parameter types) for methods it leaves to its base, such as these two, but
        // not trackLogin, which it handles.
        TestConfig.set("Test Analytics", true);
        manager.addAnalytics(new KGUASDKAnalytics());
        List<String> missing = logged("KGAnalyticsManager: Not implemented");
        assertTrue(missing.contains("KGAnalyticsManager: Not implemented : KGUASDKAnalytics.trackDownloadError(Document, String, URL)"));
        assertTrue(missing.contains("KGAnalyticsManager: Not implemented : KGUASDKAnalytics.setScreen(String)"));
        assertFalse(missing.contains("KGAnalyticsManager: Not implemented : KGUASDKAnalytics.trackLogin()"));
    }

    @Test
    public void aDeveloperEventShowsAWarningOnlyInADebuggableApp()
    {
        Application app = RuntimeEnvironment.getApplication();
        String message = "The edition feed at https://feeds.example/editions.xml has no cover images";
        // In an app that is not debuggable, a developer event is only logged; idling the main
        // looper lets any posted toast run before checking that none appeared.
        manager.trackDeveloperEvent(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, logged(message).size());

        // The manager is recreated after FLAG_DEBUGGABLE is set so it sees the flag; the event
        // then shows a toast and a notification whose title is the first 50 characters plus "..."
        // and whose text is the full message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        KGAnalyticsManager.sharedInstance = null;
        KGAnalyticsManager.sharedInstance().trackDeveloperEvent(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(13000);
        assertEquals(message.substring(0, 50) + "...", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
    }
}

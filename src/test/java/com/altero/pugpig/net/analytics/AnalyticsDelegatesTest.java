/*
 * Covers the analytics delegates that forward to Tealium and Urban Airship, and the one-time
 * cookie migrator. The SDK objects are read back through fields that record config, views, events,
 * tags, tag groups and the named user. Migration tests write a serialized cookie list into the
 * app's files directory and set auth providers through TestConfig. They then read the resulting
 * token, Base64-encoded JSON, from the default shared preferences. setUp clears the analytics
 * singleton, the config and the log so each test starts fresh.
 */
package com.altero.pugpig.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.TestConfig;
import com.altero.pugpig.util.Dictionary;
import com.tealium.library.Tealium;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDelegatesTest
{
    private static final String TAGS = "http://schema.pugpig.com/custom_tags/";
    /**
     * Its name and uuid show up in event data and in tags.
     */
    private final Document edition = new Document("Spring Issue", "ed-1");

    @Before
    public void setUp()
    {
        KGAnalyticsManager.sharedInstance = null;
        TestConfig.reset();
        ShadowLog.clear();
    }

    private static boolean logged(String text)
    {
        return ShadowLog.getLogsForTag("PPLog").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Builds a Dictionary from alternating key and value arguments, passing the value first and
     * the key second to setObject; an odd argument count throws on the last key.
     */
    private static Dictionary options(Object... pairs)
    {
        Dictionary options = new Dictionary();
        for (int i = 0; i < pairs.length; i += 2)
            options.setObject(pairs[i + 1], (String) pairs[i]);
        return options;
    }

    @Test
    public void tealiumGetsEveryScreenAsAViewAndEveryEvent()
    {
        // The five options end up on the config of the Tealium instance registered as
        // "PPINSTANCE": "datasource" feeds datasourceId and "loglevel" the forced log level.
        KGTealiumAnalytics tealium = (KGTealiumAnalytics) new KGTealiumAnalytics().init(options("account", "acme", "profile", "main",
                "environment", "prod", "datasource", "ds1", "loglevel", "dev"));
        Tealium instance = Tealium.getInstance("PPINSTANCE");
        assertEquals(Arrays.asList("acme", "main", "prod", "ds1", "dev"), Arrays.asList(instance.config.account,
                instance.config.profile, instance.config.environment, instance.config.datasourceId, instance.config.forceOverrideLogLevel));

        KGAnalyticsManager manager = KGAnalyticsManager.sharedInstance();
        manager.addAnalytics(tealium);
        // Screens become Tealium views carrying the edition uuid, events carry the edition name,
        // and a later event also carries the current screen_name.
        manager.setScreenDocumentSynopsis(edition);
        manager.trackDownloadStart(edition);
        manager.trackLogin();

        assertEquals("/Edition/Synopsis", instance.views.get(0).name());
        assertEquals("ed-1", instance.views.get(0).data().get("edition_uuid"));
        assertEquals("Download Start", instance.events.get(0).name());
        assertEquals("Spring Issue", instance.events.get(0).data().get("edition_name"));
        assertEquals("Login", instance.events.get(1).name());
        assertEquals("/Edition/Synopsis", instance.events.get(1).data().get("screen_name"));

        // Once the manager is switched off, further events no longer reach the delegate, so the
        // count stays at two.
        manager.setEnabled(false);
        manager.trackLogin();
        assertEquals(2, instance.events.size());
    }

    @Test
    public void tealiumDropsAnUnknownLogLevelAndLogsAMissingAccount()
    {
        // "verbose" is not an accepted log level, so it is logged and dropped; only the account is
        // reported missing, since a profile is given.
        new KGTealiumAnalytics().init(options("profile", "main", "environment", "prod", "loglevel", "verbose"));
        assertNull(Tealium.getInstance("PPINSTANCE").config.forceOverrideLogLevel);
        assertTrue(logged("Tealium analytics: malformed loglevel"));
        assertTrue(logged("Tealium analytics: missing account"));
        assertFalse(logged("Tealium analytics: missing profile"));
    }

    @Test
    public void airshipKeepsEventsTagsTagGroupsAndTheNamedUser()
    {
        KGUASDKAnalytics airship = (KGUASDKAnalytics) new KGUASDKAnalytics().init();
        UAirship.PushManager push = UAirship.shared().getPushManager();
        List<CustomEvent> events = UAirship.shared().getAnalytics().events;
        // events is a live list and earlier entries may exist, so only events after this index are
        // checked below.
        int before = events.size();

        airship.trackLogin();
        assertTrue(push.tags.contains("LoggedIn"));
        // Download end and single-issue purchase each add a tag made of a prefix and an id, and
        // logout removes only the LoggedIn tag.
        airship.trackDownloadEnd(edition);
        airship.trackSingleIssuePurchase("issue-7", "user-1", 2.99, "GBP", "google");
        assertEquals(new HashSet<>(Arrays.asList("LoggedIn", "DownloadCompleted:ed-1", "SingleIssuePurchased:issue-7")), push.tags);
        airship.trackLogout();
        assertFalse(push.tags.contains("LoggedIn"));

        // The purchase event is named "SingleIssuePurchase" while its tag is
        // "SingleIssuePurchased"; the event also carries the price as its value.
        assertEquals(Arrays.asList("Login", "DownloadCompleted:ed-1", "SingleIssuePurchase:issue-7", "Logout"),
                events.subList(before, events.size()).stream().map(event -> event.name).collect(Collectors.toList()));
        assertEquals(2.99, events.get(before + 2).value, 0.0);

        // A custom_tags key becomes a tag group named by its last path segment, with the
        // comma-separated value split and trimmed into tags; the custom_analytics UserID key sets
        // the named user.
        airship.setCustomUserProperties(options(TAGS + "topics", "news, sport", "http://schema.pugpig.com/custom_analytics/UserID", "u-42"));
        assertEquals(new HashSet<>(Arrays.asList("news", "sport")), push.tagGroups.get("topics"));
        assertEquals("u-42", UAirship.shared().getNamedUser().id);

        // Sending identical properties again produces nothing even after the recorded state is
        // cleared, so the delegate must remember what it last sent.
        push.tagGroups.clear();
        UAirship.shared().getNamedUser().id = null;
        airship.setCustomUserProperties(options(TAGS + "topics", "news, sport", "http://schema.pugpig.com/custom_analytics/UserID", "u-42"));
        assertTrue(push.tagGroups.isEmpty());
        assertNull(UAirship.shared().getNamedUser().id);
    }

    private static void writeCookies(String... cookies) throws Exception
    {
        // The migrator reads a serialized ArrayList of cookie strings from "acsCookies" in the
        // files directory.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Application.filesDir(), "acsCookies"))))
        {
            out.writeObject(new ArrayList<>(Arrays.asList(cookies)));
        }
    }

    private static SharedPreferences preferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void useProviders(JSONObject... providers) throws Exception
    {
        TestConfig.set("Auth Providers", new JSONArray(Arrays.asList(providers)));
    }

    @Test
    public void theMigrationMovesSavedCookiesIntoTheFirstOwnStoreProviderOnce() throws Exception
    {
        // "Shop" has a Store entry and "Main" has none; with no provider name given, the token
        // must land under Main, the first provider without a Store.
        useProviders(new JSONObject().put("Name", "Shop").put("Store", "google"), new JSONObject().put("Name", "Main"));
        writeCookies("acs_ngn=abc;path=/", "iam_tgt=eHl6==;path=/");
        // The only option maps the publication title to a flag enabling migration; "yes" is
        // accepted as well, as the next test shows.
        new KGPageSuiteMigrator().init(options("The Sun", true));

        String token = preferences().getString("KGPPAuthTokenMain", null);
        // Each cookie becomes a name, value and path object, split on ";" and on the first "="
        // only, which is why the second value keeps its trailing "=" signs.
        JSONArray cookies = new JSONObject(new String(Base64.decode(token, Base64.DEFAULT))).getJSONObject("acsCookies").getJSONArray("cookies");
        assertEquals(2, cookies.length());
        assertEquals("acs_ngn", cookies.getJSONObject(0).getString("name"));
        assertEquals("abc", cookies.getJSONObject(0).getString("value"));
        assertEquals("/", cookies.getJSONObject(0).getString("path"));
        assertEquals("eHl6==", cookies.getJSONObject(1).getString("value"));

        // A second run after the token is removed writes nothing, so the migration is marked done
        // somewhere other than the token itself.
        preferences().edit().remove("KGPPAuthTokenMain").commit();
        new KGPageSuiteMigrator().init(options("The Sun", true));
        assertFalse(preferences().contains("KGPPAuthTokenMain"));
    }

    @Test
    public void theMigrationUsesTheNamedProviderAndStoresNothingForAnUnknownName() throws Exception
    {
        useProviders(new JSONObject().put("Name", "Main"), new JSONObject().put("Name", "Other").put("Store", "pugpig"));
        writeCookies("acs_ngn=abc;path=/");
        // Both "provider name" and "Provider Name" select the provider by name; an unknown name is
        // logged and no KGPPAuthToken key is stored.
        new KGPageSuiteMigrator().init(options("The Sun", "yes", "provider name", "Missing"));
        assertTrue(logged("unable to find a provider"));
        assertTrue(preferences().getAll().keySet().stream().noneMatch(key -> key.startsWith("KGPPAuthToken")));

        preferences().edit().clear().commit();
        // Clearing all preferences lets this run migrate again, and the named provider wins even
        // though it has a Store entry.
        new KGPageSuiteMigrator().init(options("The Sun", true, "Provider Name", "Other"));
        assertTrue(preferences().contains("KGPPAuthTokenOther"));
        assertFalse(preferences().contains("KGPPAuthTokenMain"));
    }

    @Test
    public void aMissingCookieFileIsLoggedAndTheMigrationStillCountsAsDone() throws Exception
    {
        useProviders(new JSONObject().put("Name", "Main"));
        // With no cookie file the error is logged, yet the run still counts as done: cookies
        // written afterwards are not migrated.
        new KGPageSuiteMigrator().init(options("The Sun", true));
        assertTrue(logged("Page Suite migration (The Sun) failed with error"));

        writeCookies("acs_ngn=abc;path=/");
        new KGPageSuiteMigrator().init(options("The Sun", true));
        assertFalse(preferences().contains("KGPPAuthTokenMain"));
    }
}

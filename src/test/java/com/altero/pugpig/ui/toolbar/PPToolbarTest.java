/*
 * Robolectric tests that build a PPToolbar on a fresh activity, give it icon identifiers, and
 * check which menu items are visible, what titles they carry and what tapping them does. setUp
 * clears the shared config and installs an AppDelegate that records each toolbar callback in
 * delegateCalls and returns the scrapbook field. A test can therefore enable the scrapbook by
 * assigning that field before it sets icons. Config values written through TestConfig after the
 * reset decide which built-in icons appear and how they are placed in the action bar.
 */
package com.altero.pugpig.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.TestConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPToolbarTest
{
    /**
     * The properties inside the parentheses are key=value pairs separated by semicolons. The
     * localisable_string gives this item the title "Share", and requirescontent=yes is what hides
     * it while the viewer has no pages.
     */
    private static final String OPENLINK = "openlink(url=https://news.example/today;icon=share;localisable_string=pugpig_toolbar_icon_share;requirescontent=yes)";
    /**
     * With default config and no scrapbook, these identifiers show Home, Search, Archive, Share
     * and the openlink's Share; refresh, account and scrapbooktoggle stay hidden.
     */
    private static final List<String> ICONS = Arrays.asList("home", "search", "archive", "refresh", "account", "scrapbooktoggle", "share", OPENLINK);

    /**
     * Each delegate method returns the result of add, which is true. openScrapbook returns false
     * instead, so a test can see that tap passes the delegate's own result back.
     */
    private final ArrayList<String> delegateCalls = new ArrayList<>();
    /**
     * While this is null the delegate reports no scrapbook, so scrapbook icons stay hidden.
     */
    private Scrapbook scrapbook = null;
    private PPToolbar toolbar;

    @Before
    public void setUp()
    {
        // The shared config is static, so values set by an earlier test would otherwise carry into
        // this one.
        TestConfig.reset();
        Application.setDelegate(new AppDelegate() {
            public Scrapbook scrapbook() { return scrapbook; }
            public boolean returnToDocumentPicker() { return delegateCalls.add("returnToDocumentPicker"); }
            public boolean updateCurrentDocument() { return delegateCalls.add("updateCurrentDocument"); }
            public boolean showSettings() { return delegateCalls.add("showSettings"); }
            public boolean showAccount() { return delegateCalls.add("showAccount"); }
            public boolean openScrapbook() { delegateCalls.add("openScrapbook"); return false; }
        });
        toolbar = new PPToolbar(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Hidden items stay in the menu, so only visible ones are collected, in menu order.
     */
    private List<String> shownTitles(List<String> icons)
    {
        toolbar.setIcons(icons);
        ArrayList<String> titles = new ArrayList<>();
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private boolean tap(String identifier)
    {
        return toolbar.getMenu().performIdentifierAction(toolbar.itemForIcon(identifier).getItemId(), 0);
    }

    private static PagedDocControlEx viewerWithPages(int pages)
    {
        return new PagedDocControlEx() {
            public int pageNumber() { return 0; }
            public DataSource dataSource() { return () -> pages; }
        };
    }

    @Test
    public void builtInIconsShowWithTheirLabelsAndImagesAndTapsReachTheAppDelegate()
    {
        assertEquals(Arrays.asList("Home", "Search", "Archive", "Share", "Share"), shownTitles(ICONS));
        assertNotNull(toolbar.itemForIcon("home").getIcon());
        scrapbook = new Scrapbook();
        // "HOME" and "scrapBook" still resolve to their built-in icons. With a scrapbook set,
        // "scrapBook" shows as "Scrapbook", unlike scrapbooktoggle's "Save to Scrapbook".
        assertEquals(Arrays.asList("Home", "Settings", "Scrapbook"), shownTitles(Arrays.asList("HOME", "Settings", "scrapBook")));

        assertTrue(tap("HOME"));
        assertTrue(tap("Settings"));
        // False here because openScrapbook returns false.
        assertFalse(tap("scrapBook"));
        assertEquals(Arrays.asList("returnToDocumentPicker", "showSettings", "openScrapbook"), delegateCalls);
    }

    @Test
    public void theConfigAndTheAppDelegateDecideWhichBuiltInIconsShow() throws Exception
    {
        // With these three settings and a scrapbook, Search and Archive drop out while Refresh,
        // Account and Save to Scrapbook appear.
        TestConfig.set("Enable Search", false);
        TestConfig.set("Enable Doc Picker", false);
        TestConfig.set("Auth Providers", new JSONArray().put(new JSONObject().put("Name", "Shop").put("Store", "google")));
        scrapbook = new Scrapbook();
        assertEquals(Arrays.asList("Home", "Refresh", "Account", "Save to Scrapbook", "Share", "Share"), shownTitles(ICONS));
        assertTrue(tap("refresh"));
        assertTrue(tap("account"));
        assertEquals(Arrays.asList("updateCurrentDocument", "showAccount"), delegateCalls);

        // A provider with no Store entry still shows Account, while an empty provider list hides
        // it.
        TestConfig.set("Auth Providers", new JSONArray().put(new JSONObject().put("Name", "Own")));
        assertTrue(shownTitles(ICONS).contains("Account"));
        TestConfig.set("Auth Providers", new JSONArray());
        assertFalse(shownTitles(ICONS).contains("Account"));
    }

    @Test
    public void anOpenlinkIconOpensItsUrlAndHidesWhileTheViewerHasNoPages()
    {
        toolbar.setIcons(ICONS);
        assertTrue(tap(OPENLINK));
        // Robolectric's shadow records activities started on the application, so this reads the
        // intent the tap launched.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/today", intent.getDataString());

        MenuItem item = toolbar.itemForIcon(OPENLINK);
        HashMap<String, Object> context = new HashMap<>();
        // The toolbar reads the viewer from this key. With 0 pages the item is hidden, with 12 it
        // is shown, and with no viewer at all it is hidden again.
        context.put("KGPagedDocControl", viewerWithPages(0));
        toolbar.updateWithContext(context);
        assertFalse(item.isVisible());
        context.put("KGPagedDocControl", viewerWithPages(12));
        toolbar.updateWithContext(context);
        assertTrue(item.isVisible());
        toolbar.updateWithContext(Collections.emptyMap());
        assertFalse(item.isVisible());
    }

    @Test
    public void openlinkPropertiesAreSplitAtTheFirstEqualsAndTrimmed()
    {
        // Spaces around keys and values are trimmed. The url contains '=', so only the first '='
        // may split it, which is why the tap below yields "...?b=1".
        String link = "openlink( url = https://news.example/a?b=1 ; icon = archive ; requirescontent = no )";
        toolbar.setIcons(Collections.singletonList(link));
        toolbar.updateWithContext(Collections.emptyMap());
        MenuItem item = toolbar.itemForIcon(link);
        assertTrue(item.isVisible());
        // With no localisable_string, the title is the whole identifier.
        assertEquals(link, item.getTitle().toString());
        assertNotNull(item.getIcon());

        assertTrue(tap(link));
        assertEquals("https://news.example/a?b=1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // An identifier without a closing parenthesis produces no item.
        assertNull(toolbar.itemForIcon("openlink(icon=share"));
    }

    @Test
    public void theConfigSetsEachIconsShowAsAction() throws Exception
    {
        // Values map always to ALWAYS and never to NEVER. "sometimes", like an icon missing from
        // the map such as archive, gets IF_ROOM.
        TestConfig.set("Toolbar Icon Actions", new JSONObject().put("home", "always").put("share", "never").put("search", "sometimes"));
        PPToolbarIcons icons = new PPToolbarIcons();
        assertEquals(MenuItem.SHOW_AS_ACTION_ALWAYS, icons.iconAction("home"));
        assertEquals(MenuItem.SHOW_AS_ACTION_NEVER, icons.iconAction("share"));
        assertEquals(MenuItem.SHOW_AS_ACTION_IF_ROOM, icons.iconAction("search"));
        assertEquals(MenuItem.SHOW_AS_ACTION_IF_ROOM, icons.iconAction("archive"));
    }
}

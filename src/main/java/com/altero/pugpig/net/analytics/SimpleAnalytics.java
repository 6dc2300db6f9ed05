/*
 * Turns the delegate calls into two abstract outputs: trackScreen, given the current screen name
 * and a copy of the context, and trackEvent, given an event name and a data map. Each override
 * first calls the KGAnalyticsContext method so the context is updated, then builds its report from
 * that context. For screens the order matters, because screen() reads the context that super has
 * just rebuilt. Event data starts as a copy of the context, then takes an edition's name and uuid
 * when one is passed, then the call's own key/value pairs, with later puts winning. Nothing is
 * sent while the delegate is off, though the context still changes.
 */
package com.altero.pugpig.net.analytics;

import android.net.Uri;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A delegate for a service that takes plain screens and events: while enabled, every screen goes
 * to trackScreen and every event to trackEvent, each with the current screen's details from
 * context() and the call's own details.
 */
public abstract class SimpleAnalytics extends KGAnalyticsContext
{
    /**
     * Receives the context's screen_name and a new HashMap copied from the whole context,
     * screen_name included, so the subclass may keep or change the map.
     */
    public abstract void trackScreen(String screen, HashMap<String, Object> data);

    /**
     * data holds the context's keys plus any edition and detail keys, built fresh for each event.
     */
    public abstract void trackEvent(String event, HashMap<String, Object> data);

    private void screen()
    {
        // Reads screen_name after super has rebuilt the context, so the name is the one just set.
        if (isEnabled())
            trackScreen((String) context().objectForKey("screen_name"), new HashMap<>(context().map()));
    }

    /**
     * Details are given as key, value pairs; an edition adds its name and uuid.
     */
    private void event(String name, Document edition, Object... details)
    {
        // A delegate that is off returns before any map is built; the caller's super call has
        // already updated the context.
        if (!isEnabled())
            return;
        HashMap<String, Object> data = new HashMap<>(context().map());
        // The passed edition's name and uuid overwrite any the context holds, so an event about
        // another edition reports that edition, not the screen's.
        if (edition != null)
        {
            data.put("edition_name", edition.name());
            data.put("edition_uuid", edition.uuid());
        }
        // Pairs are read as key then value; with ("error", e, "url", u) i takes 0 and 2, then 4
        // fails the test, and an odd trailing key would be skipped the same way. Keys are cast to
        // String, and a null value is stored because HashMap allows null values.
        for (int i = 0; i + 1 < details.length; i += 2)
            data.put((String) details[i], details[i + 1]);
        trackEvent(name, data);
    }

    @Override
    public void setScreen(String name)
    {
        // super must run before screen() because it replaces the context that screen() reads;
        // reversed, the previous screen's name would be sent.
        super.setScreen(name);
        screen();
    }

    @Override
    public void setScreen(String name, Document edition)
    {
        super.setScreen(name, edition);
        // With an edition, super puts its name and uuid into the context, so the screen map
        // includes edition_name and edition_uuid.
        screen();
    }

    @Override
    public void setScreen(String name, Scrapbook scrapbook)
    {
        // The scrapbook reaches super but is not recorded there, so the report carries only the
        // name.
        super.setScreen(name, scrapbook);
        screen();
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl)
    {
        super.setPageViewInPageControl(pageControl);
        screen();
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl, Document document)
    {
        super.setPageViewInPageControl(pageControl, document);
        // With edition "Spring Issue" on page 3 this sends trackScreen("/Edition/Spring
        // Issue/Page/3", ...) with page_number and both edition keys.
        screen();
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl, Scrapbook scrapBook)
    {
        // The screen name here always has the "/Scrapbook/Page/<n>" form that super sets.
        super.setPageViewInPageControl(pageControl, scrapBook);
        screen();
    }

    @Override
    public void trackBackgroundPushReceived()
    {
        super.trackBackgroundPushReceived();
        // Events without details pass only a name and a null edition, so their data is just the
        // context copy.
        event("Background Push Received", null);
    }

    @Override
    public void trackBackgroundDownloadDeferred()
    {
        super.trackBackgroundDownloadDeferred();
        event("Background Download Deferred", null);
    }

    @Override
    public void trackBackgroundPushFailed(String reason)
    {
        super.trackBackgroundPushFailed(reason);
        event("Background Push Failed", null, "reason", reason);
    }

    @Override
    public void trackDeepLinkOpened(Uri url)
    {
        super.trackDeepLinkOpened(url);
        // The Uri object itself goes into the map, not its string; how it is written out is up to
        // trackEvent.
        event("Deep-link Opened", null, "url", url);
    }

    @Override
    public void trackOPDSFeedChecked(String uri)
    {
        super.trackOPDSFeedChecked(uri);
        event("OPDS Feed Checked", null, "uri", uri);
    }

    @Override
    public void trackOPDSFeedError(String uri)
    {
        super.trackOPDSFeedError(uri);
        event("OPDS Feed Error", null, "uri", uri);
    }

    @Override
    public void trackDownloadStart(Document edition)
    {
        super.trackDownloadStart(edition);
        event("Download Start", edition);
    }

    @Override
    public void trackDownloadEnd(Document edition)
    {
        super.trackDownloadEnd(edition);
        // For Document("Spring Issue", "ed-1") the data gains edition_name "Spring Issue" and
        // edition_uuid "ed-1" over the context's keys, and trackEvent gets "Download End".
        event("Download End", edition);
    }

    @Override
    public void trackDownloadError(Document edition, String errorString, URL url)
    {
        super.trackDownloadError(edition, errorString, url);
        // errorString goes under "error" and the URL object under "url", next to the edition keys
        // and the context.
        event("Download Error", edition, "error", errorString, "url", url);
    }

    @Override
    public void trackDownloadFailed(Document edition)
    {
        super.trackDownloadFailed(edition);
        event("Download Failed", edition);
    }

    @Override
    public void trackDownloadCancelled(Document edition)
    {
        super.trackDownloadCancelled(edition);
        event("Download Cancelled", edition);
    }

    @Override
    public void trackAutoDownloadStart(Document edition)
    {
        super.trackAutoDownloadStart(edition);
        // Auto-downloads are named "Background Download ..." to set them apart from user-started
        // downloads.
        event("Background Download Start", edition);
    }

    @Override
    public void trackAutoDownloadEnd(Document edition)
    {
        super.trackAutoDownloadEnd(edition);
        event("Background Download End", edition);
    }

    @Override
    public void trackAutoDownloadFailed(Document edition)
    {
        super.trackAutoDownloadFailed(edition);
        event("Background Download Failed", edition);
    }

    @Override
    public void trackTextResize(String direction)
    {
        super.trackTextResize(direction);
        event("Text Resize", null, "direction", direction);
    }

    @Override
    public void trackFilterClicked(String category)
    {
        super.trackFilterClicked(category);
        // A single detail is one pair, so the loop in event runs once, at i = 0.
        event("Filter Clicked", null, "category", category);
    }

    @Override
    public void trackLogin()
    {
        super.trackLogin();
        event("Login", null);
    }

    @Override
    public void trackLoginFailedWithError(AuthError error)
    {
        super.trackLoginFailedWithError(error);
        // The AuthError is not included; only the event name and the context are sent.
        event("Login Failed", null);
    }

    @Override
    public void trackLogout()
    {
        super.trackLogout();
        event("Logout", null);
    }

    @Override
    public void trackSubscriptionAction()
    {
        super.trackSubscriptionAction();
        event("Subscription Clicked", null);
    }

    @Override
    public void trackSubscriptionChosen(String planId)
    {
        super.trackSubscriptionChosen(planId);
        event("Subscription Chosen", null, "plan", planId);
    }

    @Override
    public void trackSubscriptionPurchase(String productId, String userId, double price, String currency, String storeName)
    {
        super.trackSubscriptionPurchase(productId, userId, price, currency, storeName);
        // Five pairs follow, so the loop in event runs i = 0, 2, 4, 6, 8 and adds product, user,
        // price (boxed as a Double), currency and store.
        event("Subscription Purchase", null, "product", productId, "user", userId, "price", price, "currency", currency, "store", storeName);
    }

    @Override
    public void trackSingleIssuePurchase(String productId, String userId, double price, String currency, String storeName)
    {
        super.trackSingleIssuePurchase(productId, userId, price, currency, storeName);
        event("Single Issue Purchase", null, "product", productId, "user", userId, "price", price, "currency", currency, "store", storeName);
    }

    @Override
    public void trackArchive(Document document)
    {
        super.trackArchive(document);
        event("Archive", document);
    }

    @Override
    public void trackDownloadAction(Document document)
    {
        super.trackDownloadAction(document);
        event("Download Clicked", document);
    }

    @Override
    public void trackUpdateAction(Document document)
    {
        super.trackUpdateAction(document);
        event("Update Clicked", document);
    }

    @Override
    public void trackDocumentOpen(Document document)
    {
        super.trackDocumentOpen(document);
        event("Edition Opened", document);
    }

    @Override
    public void trackBuyAction(Document document)
    {
        super.trackBuyAction(document);
        // The buy action is reported as "Single Issue Clicked", unlike the purchase events above.
        event("Single Issue Clicked", document);
    }

    @Override
    public void trackRefreshAction(Document document)
    {
        super.trackRefreshAction(document);
        event("Refresh Clicked", document);
    }

    @Override
    public void trackPreviewAction(Document document)
    {
        super.trackPreviewAction(document);
        event("Preview Clicked", document);
    }

    @Override
    public void trackPreviewOpen(Document document)
    {
        super.trackPreviewOpen(document);
        event("Preview Opened", document);
    }

    @Override
    public void trackExternalLinkOpened(String url)
    {
        super.trackExternalLinkOpened(url);
        event("External Link Opened", null, "url", url);
    }

    @Override
    public void trackFullScreenImage(String src)
    {
        super.trackFullScreenImage(src);
        event("Full Screen Image", null, "src", src);
    }

    @Override
    public void trackTableOfContentsHidden(boolean hidden)
    {
        super.trackTableOfContentsHidden(hidden);
        // The boolean is autoboxed to a Boolean in the map.
        event("Table Of Contents Hidden", null, "hidden", hidden);
    }

    @Override
    public void trackTableOfContentsItemClicked()
    {
        super.trackTableOfContentsItemClicked();
        event("Table Of Contents Item Clicked", null);
    }

    @Override
    public void trackNavigatorHidden(boolean hidden)
    {
        super.trackNavigatorHidden(hidden);
        event("Navigator Hidden", null, "hidden", hidden);
    }

    @Override
    public void trackNavigatorItemClicked()
    {
        super.trackNavigatorItemClicked();
        event("Navigator Item Clicked", null);
    }

    @Override
    public void trackAddToScrapbook(Scrapbook scrapbook)
    {
        super.trackAddToScrapbook(scrapbook);
        event("Add To Scrapbook", null);
    }

    @Override
    public void trackRemoveFromScrapbook(Scrapbook scrapbook)
    {
        super.trackRemoveFromScrapbook(scrapbook);
        // Neither scrapbook call adds any detail about the scrapbook.
        event("Remove From Scrapbook", null);
    }

    @Override
    public void trackCustomHTMLInteraction(String linkURL)
    {
        super.trackCustomHTMLInteraction(linkURL);
        event("Custom HTML Interaction", null, "url", linkURL);
    }

    @Override
    public void trackShareOpened()
    {
        super.trackShareOpened();
        event("Share Opened", null);
    }

    @Override
    public void trackShare(PagedDocControl pagedDoc, String activityType, boolean completed)
    {
        super.trackShare(pagedDoc, activityType, completed);
        // pagedDoc is not reported; activityType becomes "channel".
        event("Share", null, "channel", activityType, "completed", completed);
    }

    @Override
    public void trackSearchOpened()
    {
        super.trackSearchOpened();
        event("Search Opened", null);
    }

    @Override
    public void trackSearchPerformed(SearchControl searchControl)
    {
        super.trackSearchPerformed(searchControl);
        // searchControl must be non-null, since its searchTerm() is read for "term" before the
        // event is built.
        event("Search Performed", null, "term", searchControl.searchTerm());
    }

    @Override
    public void trackSoundPlayerOpened()
    {
        super.trackSoundPlayerOpened();
        event("Sound Player Opened", null);
    }

    @Override
    public void trackSoundStarted(String sound)
    {
        super.trackSoundStarted(sound);
        event("Sound Started", null, "sound", sound);
    }

    @Override
    public void trackSoundStopped(String sound)
    {
        super.trackSoundStopped(sound);
        event("Sound Stopped", null, "sound", sound);
    }

    @Override
    public void trackPromoClicked(String description)
    {
        super.trackPromoClicked(description);
        event("Promo Clicked", null, "promo", description);
    }

    @Override
    public void trackProductShared(String identifier)
    {
        super.trackProductShared(identifier);
        event("Product Shared", null, "product", identifier);
    }

    @Override
    public void trackProductShopped(String identifier)
    {
        super.trackProductShopped(identifier);
        event("Product Shopped", null, "product", identifier);
    }

    @Override
    public void trackProductTapped(String identifier)
    {
        super.trackProductTapped(identifier);
        event("Product Tapped", null, "product", identifier);
    }

    @Override
    public void trackWishlistAdd(String identifier)
    {
        super.trackWishlistAdd(identifier);
        event("Wishlist Add", null, "product", identifier);
    }

    @Override
    public void trackWishlistRemove(String identifier)
    {
        super.trackWishlistRemove(identifier);
        event("Wishlist Remove", null, "product", identifier);
    }

    @Override
    public void trackWishlistClear(String identifier)
    {
        super.trackWishlistClear(identifier);
        event("Wishlist Clear", null, "product", identifier);
    }

    @Override
    public void trackWishlistShare(String identifier)
    {
        super.trackWishlistShare(identifier);
        event("Wishlist Share", null, "product", identifier);
    }

    @Override
    public void trackUserDataCapture()
    {
        super.trackUserDataCapture();
        event("User Data Capture", null);
    }

    @Override
    public void trackUserDataCaptureSkipped()
    {
        super.trackUserDataCaptureSkipped();
        event("User Data Capture Skipped", null);
    }

    @Override
    public void trackUserDataCaptureFailedWithError(Exception message)
    {
        super.trackUserDataCaptureFailedWithError(message);
        // The Exception object itself is stored under "error".
        event("User Data Capture Failed", null, "error", message);
    }

    @Override
    public void trackCurrentScreenEvent(String title, String category, ArrayList<String> prop)
    {
        super.trackCurrentScreenEvent(title, category, prop);
        // title is the event name itself, so the reported name comes from the caller, not a fixed
        // string; category and the list follow.
        event(title, null, "category", category, "parameters", prop);
    }

    @Override
    public void trackCurrentScreenEvent(String event, ArrayList<String> context)
    {
        super.trackCurrentScreenEvent(event, context);
        // The parameter named context is the event's list, not the screen context, and it is
        // stored under "parameters".
        event(event, null, "parameters", context);
    }

    @Override
    public void trackBackgroundEvent(String event, ArrayList<String> context)
    {
        super.trackBackgroundEvent(event, context);
        event(event, null, "parameters", context);
    }

    @Override
    public void trackBackgroundEvent(String event, Document ed, ArrayList<String> context)
    {
        super.trackBackgroundEvent(event, ed, context);
        // A non-null ed adds edition_name and edition_uuid, as with the download events.
        event(event, ed, "parameters", context);
    }

    @Override
    public void trackApplicationWillEnterForeground()
    {
        super.trackApplicationWillEnterForeground();
        // Lifecycle events carry only the context copy, so they report whatever screen was set
        // last.
        event("Application Will Enter Foreground", null);
    }

    @Override
    public void trackApplicationDidEnterBackground()
    {
        super.trackApplicationDidEnterBackground();
        event("Application Did Enter Background", null);
    }

    @Override
    public void trackFirstRun()
    {
        super.trackFirstRun();
        event("First Run", null);
    }

    @Override
    public void trackNotificationsChanged(boolean enabled)
    {
        super.trackNotificationsChanged(enabled);
        // The settings events send their boolean or count as their only detail.
        event("Notifications Changed", null, "enabled", enabled);
    }

    @Override
    public void trackMobileDownloadsChanged(boolean enabled)
    {
        super.trackMobileDownloadsChanged(enabled);
        event("Mobile Downloads Changed", null, "enabled", enabled);
    }

    @Override
    public void trackWifiDownloadsChanged(boolean enabled)
    {
        super.trackWifiDownloadsChanged(enabled);
        event("Wifi Downloads Changed", null, "enabled", enabled);
    }

    @Override
    public void trackApplicationReset()
    {
        super.trackApplicationReset();
        event("Application Reset", null);
    }

    @Override
    public void trackAutoArchiveDurationChanged(int dayCount)
    {
        super.trackAutoArchiveDurationChanged(dayCount);
        // dayCount is boxed to an Integer under "days".
        event("Auto Archive Duration Changed", null, "days", dayCount);
    }

    @Override
    public void trackNightModeChanged(boolean enabled)
    {
        super.trackNightModeChanged(enabled);
        event("Night Mode Changed", null, "enabled", enabled);
    }

    @Override
    public void trackDeveloperEvent(String eventName)
    {
        super.trackDeveloperEvent(eventName);
        // The developer event's name goes under the "error" key, and "Developer Event" is the
        // fixed event name.
        event("Developer Event", null, "error", eventName);
    }
}

/*
 * Lists the calls that an analytics delegate answers: app and feed identity, screen and page
 * views, and tracking of downloads, purchases, reading actions, sharing, search, audio, products,
 * settings and lifecycle. KGAnalyticsContext implements every call, with the screen calls
 * recording the current screen's details and the rest doing nothing, and SimpleAnalytics turns
 * them into named screens and events. The setEnabled flag gates SimpleAnalytics, which sends
 * neither screens nor events while it is off.
 */
package com.altero.pugpig.net.analytics;

import android.net.Uri;

import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;

/**
 * Every call that KGAnalyticsManager hands to its delegates.
 */
public interface KGAnalytics
{
    void setVersion(String version);
    void setAppName(String appName);
    void setFeedName(String feedName);
    void setCustomUserProperties(Dictionary userProperties);
    void syncSubscriberState();
    void setScreen(String name);
    /**
     * The edition variant adds the edition's name and uuid to the screen details in
     * KGAnalyticsContext; the scrapbook variant adds nothing beyond the name.
     */
    void setScreen(String name, Document edition);
    void setScreen(String name, Scrapbook scrapbook);
    /**
     * Page views derive a screen name from the page number, such as "/Edition/Spring
     * Issue/Page/3", or "/Scrapbook/Page/3" for the scrapbook variant.
     */
    void setPageViewInPageControl(PagedDocControl pageControl);
    void setPageViewInPageControl(PagedDocControl pageControl, Document document);
    void setPageViewInPageControl(PagedDocControl pageControl, Scrapbook scrapBook);
    void trackBackgroundPushReceived();
    void trackBackgroundDownloadDeferred();
    void trackBackgroundPushFailed(String reason);
    void trackDeepLinkOpened(Uri url);
    void trackOPDSFeedChecked(String uri);
    void trackOPDSFeedError(String uri);
    void trackDownloadStart(Document edition);
    void trackDownloadEnd(Document edition);
    /**
     * SimpleAnalytics reports errorString and url under "error" and "url", alongside the edition's
     * keys.
     */
    void trackDownloadError(Document edition, String errorString, URL url);
    void trackDownloadFailed(Document edition);
    void trackDownloadCancelled(Document edition);
    /**
     * SimpleAnalytics reports the auto-download calls as "Background Download" events, kept apart
     * from the user-started download calls above.
     */
    void trackAutoDownloadStart(Document edition);
    void trackAutoDownloadEnd(Document edition);
    void trackAutoDownloadFailed(Document edition);
    void trackTextResize(String direction);
    void trackFilterClicked(String category);
    void trackLogin();
    /**
     * SimpleAnalytics sends "Login Failed" without any detail from the error.
     */
    void trackLoginFailedWithError(AuthError error);
    void trackLogout();
    void trackSubscriptionAction();
    void trackSubscriptionChosen(String planId);
    /**
     * price is a double and reaches SimpleAnalytics' event data boxed as a Double under "price".
     */
    void trackSubscriptionPurchase(String productId, String userId, double price, String currency, String storeName);
    void trackSingleIssuePurchase(String productId, String userId, double price, String currency, String storeName);
    void trackArchive(Document document);
    void trackDownloadAction(Document document);
    void trackUpdateAction(Document document);
    void trackDocumentOpen(Document document);
    void trackBuyAction(Document document);
    void trackRefreshAction(Document document);
    void trackPreviewAction(Document document);
    void trackPreviewOpen(Document document);
    void trackExternalLinkOpened(String url);
    void trackFullScreenImage(String src);
    void trackTableOfContentsHidden(boolean hidden);
    void trackTableOfContentsItemClicked();
    void trackNavigatorHidden(boolean hidden);
    void trackNavigatorItemClicked();
    void trackAddToScrapbook(Scrapbook scrapbook);
    void trackRemoveFromScrapbook(Scrapbook scrapbook);
    void trackCustomHTMLInteraction(String linkURL);
    void trackShareOpened();
    void trackShare(PagedDocControl pagedDoc, String activityType, boolean completed);
    void trackSearchOpened();
    void trackSearchPerformed(SearchControl searchControl);
    void trackSoundPlayerOpened();
    void trackSoundStarted(String sound);
    void trackSoundStopped(String sound);
    void trackPromoClicked(String description);
    void trackProductShared(String identifier);
    void trackProductShopped(String identifier);
    void trackProductTapped(String identifier);
    void trackWishlistAdd(String identifier);
    void trackWishlistRemove(String identifier);
    void trackWishlistClear(String identifier);
    void trackWishlistShare(String identifier);
    void trackUserDataCapture();
    void trackUserDataCaptureSkipped();
    void trackUserDataCaptureFailedWithError(Exception message);
    /**
     * The three-argument form uses title as the event name and adds category; the list arrives
     * under "parameters".
     */
    void trackCurrentScreenEvent(String title, String category, ArrayList<String> prop);
    void trackCurrentScreenEvent(String event, ArrayList<String> context);
    void trackBackgroundEvent(String event, ArrayList<String> context);
    /**
     * Only this background-event variant carries an edition.
     */
    void trackBackgroundEvent(String event, Document ed, ArrayList<String> context);
    /**
     * Turning this off stops SimpleAnalytics from sending anything, but the screen details in
     * KGAnalyticsContext still update.
     */
    void setEnabled(boolean enabled);
    boolean isEnabled();
    void trackApplicationWillEnterForeground();
    void trackApplicationDidEnterBackground();
    void trackViewWillAppear(ViewController vc);
    void trackViewWillDisappear(ViewController vc);
    void trackFirstRun();
    void trackNotificationsChanged(boolean enabled);
    void trackMobileDownloadsChanged(boolean enabled);
    void trackWifiDownloadsChanged(boolean enabled);
    void trackApplicationReset();
    /**
     * dayCount goes out under "days".
     */
    void trackAutoArchiveDurationChanged(int dayCount);
    void trackNightModeChanged(boolean enabled);
    /**
     * SimpleAnalytics sends the given name under the "error" key of a "Developer Event".
     */
    void trackDeveloperEvent(String eventName);
}

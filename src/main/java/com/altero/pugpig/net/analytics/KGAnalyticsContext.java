/*
 * Base class holding the state that analytics delegates share: an enabled flag, app, feed and
 * version strings, custom user and screen property dictionaries, and a context dictionary
 * describing the current screen. Screen and page-view calls rebuild the context from scratch and
 * carry over only the stored orientation, so edition or page keys from an earlier screen never
 * survive a screen change. init seeds that orientation from the app's configuration, and later
 * screen changes carry it forward. Every event call has an empty body, so subclasses override only
 * what they report.
 */
package com.altero.pugpig.net.analytics;

import android.content.res.Configuration;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPStringUtils;

import java.net.URL;
import java.util.ArrayList;

/**
 * The base of the analytics delegates: the enabled flag, the app's names, the custom properties,
 * and context(), the details of the current screen. Every call has a body here, so a delegate
 * overrides only those it reports and calls super first.
 */
public class KGAnalyticsContext implements KGAnalytics
{
    /**
     * Subclasses read this through isEnabled; this class reports nothing itself, so the flag has
     * no effect here.
     */
    private boolean enabled = true;
    /**
     * appName, feedName and version are protected so subclasses can read them; this class only
     * stores them.
     */
    protected String appName;
    protected String feedName;
    protected String version;
    /**
     * Both property dictionaries are replaced, not merged, by their setters, and the getters hand
     * out the live object.
     */
    private Dictionary customUserProperties = new Dictionary();
    private Dictionary customScreenProperties = new Dictionary();
    /**
     * Replaced by a new Dictionary on every screen change, so a caller still holding an earlier
     * context() result keeps the old screen's details.
     */
    private Dictionary context = new Dictionary();

    public Object init()
    {
        // Passing null makes updateDeviceOrientation read Application.context(), so Application's
        // onCreate must have run before init, because that is where the instance is stored.
        updateDeviceOrientation(null);
        return this;
    }

    public Object init(Dictionary initOptions)
    {
        // The options are not read here; this only runs init().
        return init();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setFeedName(String feedName)
    {
        this.feedName = feedName;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public Dictionary customUserProperties()
    {
        return customUserProperties;
    }

    public void setCustomUserProperties(Dictionary customUserProperties)
    {
        this.customUserProperties = customUserProperties;
    }

    public Dictionary customScreenProperties()
    {
        return customScreenProperties;
    }

    public void setCustomScreenProperties(Dictionary customScreenProperties)
    {
        this.customScreenProperties = customScreenProperties;
    }

    /**
     * The current screen's details: screen_name, edition_name, edition_uuid, page_number and
     * orientation, as far as they are known.
     */
    public Dictionary context()
    {
        // Returns the live dictionary, which SimpleAnalytics copies before adding an event's
        // details.
        return context;
    }

    /**
     * Keeps "portrait" or "landscape" in the context; a null configuration is read from the app's
     * current one.
     */
    public void updateDeviceOrientation(Configuration configuration)
    {
        if (configuration == null)
            configuration = Application.context().getResources().getConfiguration();
        // Any orientation other than ORIENTATION_LANDSCAPE, including square or undefined, is
        // stored as "portrait".
        context.setObject(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait", "orientation");
    }

    /**
     * "/Edition/<edition name>/Page/<page number>", or "/Page/<page number>" with no edition.
     */
    protected String screenNameForPage(PagedDocControl pageControl, Document document)
    {
        // With an edition named "Spring Issue" on page 3 this gives "/Edition/Spring
        // Issue/Page/3"; without an edition it gives "/Page/3".
        if (document == null)
            return PPStringUtils.machineFormat("/Page/%d", pageControl.pageNumber());
        return PPStringUtils.machineFormat("/Edition/%s/Page/%d", document.name(), pageControl.pageNumber());
    }

    private void setScreenDetails(String screenName, Document document, PagedDocControl pageControl)
    {
        // The orientation is read before the context is replaced because it is the only key
        // carried from one screen to the next.
        Object orientation = context.objectForKey("orientation");
        // The fresh dictionary drops the previous screen's edition and page keys: moving from an
        // edition page to setScreen("Settings") leaves only screen_name and orientation.
        context = new Dictionary();
        context.setObject(screenName, "screen_name");
        if (document != null)
        {
            context.setObject(document.name(), "edition_name");
            context.setObject(document.uuid(), "edition_uuid");
        }
        // Only the page-view calls pass a page control, so only they set page_number.
        if (pageControl != null)
            context.setObject(pageControl.pageNumber(), "page_number");
        context.setObject(orientation, "orientation");
    }

    public void setScreen(String name)
    {
        setScreenDetails(name, null, null);
    }

    public void setScreen(String name, Document edition)
    {
        setScreenDetails(name, edition, null);
    }

    public void setScreen(String name, Scrapbook scrapbook)
    {
        // The scrapbook is not recorded; the context gets only the name and orientation, as with
        // setScreen(String).
        setScreenDetails(name, null, null);
    }

    public void setPageViewInPageControl(PagedDocControl pageControl)
    {
        // A null document gives the "/Page/<n>" form and leaves out the edition keys.
        setScreenDetails(screenNameForPage(pageControl, null), null, pageControl);
    }

    public void setPageViewInPageControl(PagedDocControl pageControl, Document document)
    {
        setScreenDetails(screenNameForPage(pageControl, document), document, pageControl);
    }

    public void setPageViewInPageControl(PagedDocControl pageControl, Scrapbook scrapBook)
    {
        // The scrapbook is not used: the name is always "/Scrapbook/Page/<n>" and no edition keys
        // are set.
        setScreenDetails(PPStringUtils.machineFormat("/Scrapbook/Page/%d", pageControl.pageNumber()), null, pageControl);
    }

    // Events: nothing to keep here.
    public void syncSubscriberState() {}
    public void trackBackgroundPushReceived() {}
    public void trackBackgroundDownloadDeferred() {}
    public void trackBackgroundPushFailed(String reason) {}
    public void trackDeepLinkOpened(Uri url) {}
    public void trackOPDSFeedChecked(String uri) {}
    public void trackOPDSFeedError(String uri) {}
    public void trackDownloadStart(Document edition) {}
    public void trackDownloadEnd(Document edition) {}
    public void trackDownloadError(Document edition, String errorString, URL url) {}
    public void trackDownloadFailed(Document edition) {}
    public void trackDownloadCancelled(Document edition) {}
    public void trackAutoDownloadStart(Document edition) {}
    public void trackAutoDownloadEnd(Document edition) {}
    public void trackAutoDownloadFailed(Document edition) {}
    public void trackTextResize(String direction) {}
    public void trackFilterClicked(String category) {}
    public void trackLogin() {}
    public void trackLoginFailedWithError(AuthError error) {}
    public void trackLogout() {}
    public void trackSubscriptionAction() {}
    public void trackSubscriptionChosen(String planId) {}
    public void trackSubscriptionPurchase(String productId, String userId, double price, String currency, String storeName) {}
    public void trackSingleIssuePurchase(String productId, String userId, double price, String currency, String storeName) {}
    public void trackArchive(Document document) {}
    public void trackDownloadAction(Document document) {}
    public void trackUpdateAction(Document document) {}
    public void trackDocumentOpen(Document document) {}
    public void trackBuyAction(Document document) {}
    public void trackRefreshAction(Document document) {}
    public void trackPreviewAction(Document document) {}
    public void trackPreviewOpen(Document document) {}
    public void trackExternalLinkOpened(String url) {}
    public void trackFullScreenImage(String src) {}
    public void trackTableOfContentsHidden(boolean hidden) {}
    public void trackTableOfContentsItemClicked() {}
    public void trackNavigatorHidden(boolean hidden) {}
    public void trackNavigatorItemClicked() {}
    public void trackAddToScrapbook(Scrapbook scrapbook) {}
    public void trackRemoveFromScrapbook(Scrapbook scrapbook) {}
    public void trackCustomHTMLInteraction(String linkURL) {}
    public void trackShareOpened() {}
    public void trackShare(PagedDocControl pagedDoc, String activityType, boolean completed) {}
    public void trackSearchOpened() {}
    public void trackSearchPerformed(SearchControl searchControl) {}
    public void trackSoundPlayerOpened() {}
    public void trackSoundStarted(String sound) {}
    public void trackSoundStopped(String sound) {}
    public void trackPromoClicked(String description) {}
    public void trackProductShared(String identifier) {}
    public void trackProductShopped(String identifier) {}
    public void trackProductTapped(String identifier) {}
    public void trackWishlistAdd(String identifier) {}
    public void trackWishlistRemove(String identifier) {}
    public void trackWishlistClear(String identifier) {}
    public void trackWishlistShare(String identifier) {}
    public void trackUserDataCapture() {}
    public void trackUserDataCaptureSkipped() {}
    public void trackUserDataCaptureFailedWithError(Exception message) {}
    public void trackCurrentScreenEvent(String title, String category, ArrayList<String> prop) {}
    public void trackCurrentScreenEvent(String event, ArrayList<String> context) {}
    public void trackBackgroundEvent(String event, ArrayList<String> context) {}
    public void trackBackgroundEvent(String event, Document ed, ArrayList<String> context) {}
    /**
     * SimpleAnalytics does not override trackViewWillAppear or trackViewWillDisappear either, so
     * those two go nowhere unless a further subclass overrides them.
     */
    public void trackApplicationWillEnterForeground() {}
    public void trackApplicationDidEnterBackground() {}
    public void trackViewWillAppear(ViewController vc) {}
    public void trackViewWillDisappear(ViewController vc) {}
    public void trackFirstRun() {}
    public void trackNotificationsChanged(boolean enabled) {}
    public void trackMobileDownloadsChanged(boolean enabled) {}
    public void trackWifiDownloadsChanged(boolean enabled) {}
    public void trackApplicationReset() {}
    public void trackAutoArchiveDurationChanged(int dayCount) {}
    public void trackNightModeChanged(boolean enabled) {}
    public void trackDeveloperEvent(String eventName) {}
}

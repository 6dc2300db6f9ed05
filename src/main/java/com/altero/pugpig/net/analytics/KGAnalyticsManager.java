/*
 * Fans analytics events out to a list of KGAnalytics delegates held by one shared manager.
 * sharedInstance() builds the manager on first use, and init() registers it for configuration
 * callbacks and restores the enabled flag from UserDefaults. The delegate list is created lazily
 * with a KGLogAnalytics delegate first. Later delegates arrive through addAnalytics and receive
 * calls in insertion order. Screen and page-view calls pass through screenAlreadyRecorded, which
 * remembers the last screen so an immediate repeat is dropped, while other track calls are
 * forwarded unfiltered; the setScreen* helpers build path-like screen names and use that same
 * de-duplicating route.
 */
package com.altero.pugpig.net.analytics;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.products.settings.AccountViewController;
import com.altero.pugpig.products.settings.Callbacks;
import com.altero.pugpig.products.settings.DetailViewController;
import com.altero.pugpig.products.settings.MenuOptions;
import com.altero.pugpig.products.settings.SettingsViewController;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.UserDefaults;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class KGAnalyticsManager implements KGAnalytics, ComponentCallbacks
{
    /*
        Singleton to manage delegates.
     */
    public Object init()
    {
        // Setup for context events
        Application.context().registerComponentCallbacks(this);
        // The flag is stored inverted under "KGAnalyticsManagerDisabled", the same key setEnabled
        // writes, so init restores the last choice made through setEnabled. Delegates are not told
        // here; those added through addAnalytics take the flag when they are added.
        _enabled = !new UserDefaults().boolForKey("KGAnalyticsManagerDisabled");
        // Returns this so the call can be chained after construction, as sharedInstance does with
        // its cast.
        return this;
    }
    /**
     * The dictionary is ignored; this behaves exactly like init().
     */
    public Object init(Dictionary dictionary)
    {
        return init();
    }

    /**
     * Assigned by sharedInstance() on its first call and reused after that; being protected and
     * static, a subclass can assign it, and sharedInstance() then returns that instance.
     */
    protected static KGAnalyticsManager sharedInstance = null;
    /**
     * Null until delegates() first runs; read it only through delegates() so the log delegate is
     * added on first use.
     */
    private ArrayList<KGAnalytics> _delegates = null;
    /**
     * Mirrors the persisted opt-out; isEnabled returns it and addAnalytics copies it to each new
     * delegate.
     */
    private boolean _enabled = true;
    /**
     * Last name passed to screenAlreadyRecorded: either a String screen path or the
     * PagedDocControl itself, which is compared by identity.
     */
    private Object lastScreenName = null;
    /**
     * The Document or Scrapbook, or null, that went with lastScreenName; compared by reference,
     * never by equals.
     */
    private Object lastScreenObject = null;
    /**
     * Page number of the last recorded PagedDocControl, or -1 when nothing has been recorded yet
     * or the last screen was a String.
     */
    private int lastPageNumber = -1;

    /**
     * Builds the list on first use with a KGLogAnalytics instance first, so every delegate added
     * later is called after it.
     */
    private ArrayList<KGAnalytics> delegates()
    {
        if (_delegates == null)
        {
            _delegates = new ArrayList<KGAnalytics>();
            // Automatically add the log
            KGAnalytics log = (KGAnalytics) new KGLogAnalytics().init();
            _delegates.add(log);
        }
        return _delegates;
    }

    /**
     * The first call constructs the manager and runs init(), which registers it for component
     * callbacks; later calls return that same instance.
     */
    public static KGAnalyticsManager sharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = (KGAnalyticsManager)new KGAnalyticsManager().init();
        }

        return sharedInstance;
    }
    /**
     * Duplicates are not checked, so adding the same delegate twice makes it receive every event
     * twice. The new delegate is checked when the Test Analytics config is on. It is then given
     * the current enabled state, so one added after setEnabled(false) starts disabled.
     */
    public void addAnalytics(KGAnalytics delegate)
    {
        delegates().add(delegate);
        testAnalyticsImplementation(delegate);
        delegate.setEnabled(isEnabled());
    }
    /**
     * ArrayList.remove drops only the first matching entry, so a delegate added twice stays in
     * once. Calling this or addAnalytics from inside a forwarded callback makes the running
     * for-each throw ConcurrentModificationException.
     */
    public void removeAnalytics(KGAnalytics delegate)
    {
        delegates().remove(delegate);
    }

    /**
     * Called by the platform because init registered this object. Each delegate is cast to
     * KGAnalyticsContext, so a delegate that does not implement it makes this throw
     * ClassCastException. Null is passed as the orientation argument.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        for (KGAnalytics d : delegates())
            ((KGAnalyticsContext)d).updateDeviceOrientation(null);
    }
    /**
     * Required by ComponentCallbacks; nothing is released on low memory.
     */
    public void onLowMemory()
    {
    }

    /**
     * Like the other forwarding methods, this ignores _enabled and calls every delegate in list
     * order; honoring the flag is left to each delegate through setEnabled.
     */
    public void setVersion(String version)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.setVersion(version);
        }
    }
    public void setAppName(String appName)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.setAppName(appName);
        }
    }
    public void setFeedName(String feedName)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.setFeedName(feedName);
        }
    }
    public void setCustomUserProperties(Dictionary userProperties)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.setCustomUserProperties(userProperties);
        }
    }
    public void syncSubscriberState()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.syncSubscriberState();
        }
    }
    /**
     * Decides whether a screen event repeats the one just sent, and records the new one as last in
     * either case. A PagedDocControl matches only if it is the same control instance on the same
     * page with the same object. A String matches by equals plus the same object reference.
     * Example: "/Storefront" twice sends only the first, while "/A", "/B", "/A" sends all three.
     */
    private boolean screenAlreadyRecorded(Object name, Object object)
    {
        boolean screenAlreadyRecorded = false;

        // page numbers for PagedDocControls
        if (name instanceof PagedDocControl)
        {
            // The page number is part of the match, so turning pages on one control still reports
            // each new page: page 3, page 3 again, then page 4 sends the first and the last.
            int pageNumber = ((PagedDocControl)name).pageNumber();
            if (lastScreenName == name && lastPageNumber == pageNumber && lastScreenObject == object)
                screenAlreadyRecorded = true;
            lastPageNumber = pageNumber;
        } else if (name instanceof String) {
            // record the object for other strings
            lastPageNumber = -1;
            screenAlreadyRecorded = ((String) name).equals(lastScreenName) && lastScreenObject == object;
        }
        // Updated after the comparison for every kind of name, including null or other types that
        // always report false, so the next call compares against this one.
        lastScreenName = name;
        lastScreenObject = object;
        return screenAlreadyRecorded;
    }
    public void setScreen(String name)
    {
        // The object half is null, so the same name later sent with a Document counts as a new
        // screen.
        if (screenAlreadyRecorded(name, null)) return;
        for (KGAnalytics delegate : delegates())
        {
            delegate.setScreen(name);
        }
    }
    public void setScreen(String name, Document edition)
    {
        if (screenAlreadyRecorded(name, edition)) return;
        for (KGAnalytics delegate : delegates())
        {
            delegate.setScreen(name, edition);
        }
    }
    public void setScreen(String name, Scrapbook scrapbook)
    {
        if (screenAlreadyRecorded(name, scrapbook)) return;
        for (KGAnalytics delegate : delegates())
        {
            delegate.setScreen(name, scrapbook);
        }
    }
    public void setPageViewInPageControl(PagedDocControl pageControl)
    {
        // Control identity and current page decide repeats here, so a page view and a String
        // screen never suppress each other.
        if (screenAlreadyRecorded(pageControl, null)) return;
        for (KGAnalytics delegate : delegates())
        {
            delegate.setPageViewInPageControl(pageControl);
        }
    }
    public void setPageViewInPageControl(PagedDocControl pageControl, Document document)
    {
        if (screenAlreadyRecorded(pageControl, document)) return;
        for (KGAnalytics delegate : delegates())
        {
            delegate.setPageViewInPageControl(pageControl, document);
        }
    }
    public void setPageViewInPageControl(PagedDocControl pageControl, Scrapbook scrapBook)
    {
        if (screenAlreadyRecorded(pageControl, scrapBook)) return;
        for (KGAnalytics delegate : delegates())
        {
            delegate.setPageViewInPageControl(pageControl, scrapBook);
        }
    }
    public void trackBackgroundPushReceived()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackBackgroundPushReceived();
        }
    }
    public void trackBackgroundDownloadDeferred()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackBackgroundDownloadDeferred();
        }
    }
    public void trackBackgroundPushFailed(String reason)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackBackgroundPushFailed(reason);
        }
    }
    public void trackDeepLinkOpened(Uri url)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDeepLinkOpened(url);
        }
    }

    public void trackOPDSFeedChecked(String uri)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackOPDSFeedChecked(uri);
        }
    }
    public void trackOPDSFeedError(String uri)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackOPDSFeedError(uri);
        }
    }
    public void trackDownloadStart(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDownloadStart(edition);
        }
    }
    public void trackDownloadEnd(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDownloadEnd(edition);
        }
    }
    /**
     * errorString and url are forwarded as given; nulls are not filtered here.
     */
    public void trackDownloadError(Document edition, String errorString, URL url)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDownloadError(edition, errorString, url);
        }
    }
    public void trackDownloadFailed(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDownloadFailed(edition);
        }
    }
    public void trackDownloadCancelled(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDownloadCancelled(edition);
        }
    }
    public void trackAutoDownloadStart(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackAutoDownloadStart(edition);
        }
    }
    public void trackAutoDownloadEnd(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackAutoDownloadEnd(edition);
        }
    }
    public void trackAutoDownloadFailed(Document edition)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackAutoDownloadFailed(edition);
        }
    }
    public void trackTextResize(String direction)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackTextResize(direction);
        }
    }
    public void trackFilterClicked(String category)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackFilterClicked(category);
        }
    }
    public void trackLogin()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackLogin();
        }
    }
    public void trackLoginFailedWithError(AuthError error)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackLoginFailedWithError(error);
        }
    }
    public void trackLogout()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackLogout();
        }
    }
    public void trackSubscriptionAction()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSubscriptionAction();
        }
    }
    public void trackSubscriptionChosen(String planId)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSubscriptionChosen(planId);
        }
    }
    /**
     * Price and currency pass through unconverted, so each delegate sees exactly the values the
     * caller supplied.
     */
    public void trackSubscriptionPurchase(String productId, String userId, double price, String currency, String storeName)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSubscriptionPurchase(productId, userId, price, currency, storeName);
        }
    }
    public void trackSingleIssuePurchase(String productId, String userId, double price, String currency, String storeName)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSingleIssuePurchase(productId, userId, price, currency, storeName);
        }
    }

    public void trackArchive(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackArchive(document);
        }
    }

    public void trackDownloadAction(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDownloadAction(document);
        }
    }
    public void trackUpdateAction(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackUpdateAction(document);
        }
    }
    public void trackDocumentOpen(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDocumentOpen(document);
        }
    }

    public void trackBuyAction(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackBuyAction(document);
        }
    }

    public void trackRefreshAction(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackRefreshAction(document);
        }
    }

    public void trackPreviewAction(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackPreviewAction(document);
        }
    }

    public void trackPreviewOpen(Document document)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackPreviewOpen(document);
        }
    }
    public void trackExternalLinkOpened(String url)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackExternalLinkOpened(url);
        }
    }
    public void trackFullScreenImage(String src)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackFullScreenImage(src);
        }

    }
    public void trackTableOfContentsHidden(boolean hidden)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackTableOfContentsHidden(hidden);
        }

    }
    public void trackTableOfContentsItemClicked()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackTableOfContentsItemClicked();
        }
    }
    public void trackNavigatorHidden(boolean hidden)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackNavigatorHidden(hidden);
        }
    }
    public void trackNavigatorItemClicked()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackNavigatorItemClicked();
        }
    }

    public void trackAddToScrapbook(Scrapbook scrapbook)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackAddToScrapbook(scrapbook);
        }
    }

    public void trackRemoveFromScrapbook(Scrapbook scrapbook)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackRemoveFromScrapbook(scrapbook);
        }
    }

    public void trackCustomHTMLInteraction(String linkURL)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackCustomHTMLInteraction(linkURL);
        }
    }


    public void trackShareOpened()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackShareOpened();
        }

    }
    public void trackShare(PagedDocControl pagedDoc, String activityType, boolean completed)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackShare(pagedDoc, activityType, completed);
        }
    }
    public void trackSearchOpened()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSearchOpened();
        }
    }
    public void trackSearchPerformed(SearchControl searchControl)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSearchPerformed(searchControl);
        }
    }
    public void trackSoundPlayerOpened()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSoundPlayerOpened();
        }
    }

    @Override
    public void trackSoundStarted(String sound)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSoundStarted(sound);
        }
    }

    @Override
    public void trackSoundStopped(String sound)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackSoundStopped(sound);
        }
    }

    @Override
    public void trackPromoClicked(String description)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackPromoClicked(description);
        }
    }
    @Override
    public void trackProductShared(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackProductShared(identifier);
        }
    }
    @Override
    public void trackProductShopped(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackProductShopped(identifier);
        }
    }
    @Override
    public void trackProductTapped(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackProductTapped(identifier);
        }
    }

    @Override
    public void trackWishlistAdd(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackWishlistAdd(identifier);
        }
    }
    @Override
    public void trackWishlistRemove(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackWishlistRemove(identifier);
        }
    }

    @Override
    public void trackWishlistClear(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackWishlistClear(identifier);
        }
    }

    @Override
    public void trackWishlistShare(String identifier)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackWishlistShare(identifier);
        }
    }

    public void trackUserDataCapture()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackUserDataCapture();
        }
    }
    public void trackUserDataCaptureSkipped()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackUserDataCaptureSkipped();
        }
    }
    public void trackUserDataCaptureFailedWithError(Exception message)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackUserDataCaptureFailedWithError(message);
        }
    }
    /**
     * The prop list is passed by reference, so a delegate that changes it changes the caller's
     * list and what later delegates see.
     */
    public void trackCurrentScreenEvent(String title, String category, ArrayList<String> prop)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackCurrentScreenEvent(title, category, prop);
        }
    }
    public void trackCurrentScreenEvent(String event, ArrayList context)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackCurrentScreenEvent(event, context);
        }
    }
    public void trackBackgroundEvent(String event, ArrayList context)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackBackgroundEvent(event, context);
        }
    }
    public void trackBackgroundEvent(String event, Document ed, ArrayList context)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackBackgroundEvent(event, ed, context);
        }
    }
    /**
     * Only an actual change does work. The flag is updated, pushed to every current delegate, and
     * persisted inverted under "KGAnalyticsManagerDisabled" so init restores it the next time it
     * runs. setEnabled(true) while already enabled writes nothing.
     */
    public void setEnabled(boolean enabled)
    {
        if (enabled != _enabled)
        {
            _enabled = enabled;
            for (KGAnalytics delegate : delegates())
            {
                delegate.setEnabled(enabled);
            }

            UserDefaults defaults = new UserDefaults();
            defaults.setBool(!enabled, "KGAnalyticsManagerDisabled");
            defaults.synchronize();
        }
    }
    public boolean isEnabled()
    {
        return _enabled;
    }
    /**
     * Foreground and background calls are plain forwards and do not reset the last screen, so a
     * setScreen after returning is dropped if it repeats the screen shown before.
     */
    public void trackApplicationWillEnterForeground()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackApplicationWillEnterForeground();
        }
    }

    public void trackApplicationDidEnterBackground()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackApplicationDidEnterBackground();
        }
    }

    /**
     * vc passes straight to each delegate; the manager records no screen here, so these calls do
     * not affect the repeat check used by setScreen.
     */
    public void trackViewWillAppear(ViewController vc)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackViewWillAppear(vc);
        }
    }

    public void trackViewWillDisappear(ViewController vc)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackViewWillDisappear(vc);
        }
    }
    /**
     * Clears every delegate, including the KGLogAnalytics one. The list stays non-null, so
     * delegates() will not add the log delegate again, and events reach no one until addAnalytics
     * is called.
     */
    public void resetAnalytics()
    {
        delegates().clear();
    }

    public void setScreenFeedPicker()
    {
        // The (Document) cast picks one setScreen overload, since a bare null would match the
        // Document, Scrapbook and String versions alike and not compile.
        setScreen("/Feedpicker", (Document) null);
    }
    public void setScreenStorefront()
    {
        setScreen("/Storefront", (Document) null);
    }

    public void setScreenDocumentSynopsis(Document edition)
    {
        // The edition is the object half of the repeat check, so the synopsis of a different
        // edition is reported even right after this one.
        setScreen("/Edition/Synopsis", edition);
    }
    public void setScreenDocumentNavigator(Document edition)
    {
        setScreen("/Edition/Navigator", edition);
    }
    /**
     * Builds a "/Title/Subtitle" screen path for a settings or account detail screen. For a
     * DetailViewController, identifier must not be null, because contains() is called on it.
     */
    public void setScreenDetail(Activity activity, String identifier)
    {
        // Both start null; null after the branches means no match, which the fallback below turns
        // into "Unknown".
        String basicTitle = null;
        String subtitle = null;

        if (activity instanceof DetailViewController)
        {
            // Universal detail view
            if (identifier.contains("settings"))
            {
                basicTitle = PPStringUtils.get(R.string.pugpig_title_settings);
                if(identifier.contains("general"))
                {
                    subtitle = PPStringUtils.get(R.string.pugpig_title_settings_general);
                }
                else if(identifier.contains("webcontent") || identifier.contains("custom"))
                {
                    // Example: "settings_webcontent_Terms" splits on "_" into settings, webcontent
                    // and Terms, and the last part lowercased, "terms", becomes the key for the
                    // indexed lookup.
                    String[] split = identifier.split("_");
                    String key = split[split.length-1].toLowerCase(Locale.getDefault());
                    subtitle = PPStringUtils.getLocalizedStringIndexed(R.string.pugpig_title_settings, key);
                }
                else if(identifier.contains("privacy"))
                {
                    subtitle = PPStringUtils.get(R.string.pugpig_title_settings_privacy);
                }
            }
            else if (identifier.contains("account"))
            {
                basicTitle = PPStringUtils.get(R.string.pugpig_title_account);
                if(identifier.contains("existing_subscribers"))
                {
                    subtitle = PPStringUtils.get(R.string.pugpig_title_account_thirdparty);
                }
                else if(identifier.contains("inapp_purchases"))
                {
                    subtitle = PPStringUtils.get(R.string.pugpig_title_account_appstore);
                }
            }
        }
        else
        {
            // Classic settings view
            if (activity instanceof AccountViewController)
            {
                basicTitle = PPStringUtils.get(R.string.pugpig_title_account);
            }
            else if (activity instanceof SettingsViewController)
            {
                basicTitle = PPStringUtils.get(R.string.pugpig_title_settings);
            }
        }

        // Runs after the branches above, so a menu item found for the identifier overrides any
        // subtitle they chose. Any exception from menuOptions() or the lookup is swallowed and
        // leaves subtitle as it was.
        if (activity instanceof Callbacks)
        {
            // Catch-all for additional elements that don't have a known descriptor
            try
            {
                MenuOptions.Item item = ((Callbacks)activity).menuOptions().get(identifier);
                if (item != null)
                    subtitle = item.toString();
            }
            catch (Exception ignore)
            {
            }
        }

        // Without a title the subtitle is dropped even if the menu lookup set one, giving
        // "/Unknown/"; with a title but no subtitle the result is "/<title>/Unknown".
        if (basicTitle == null)
        {
            basicTitle = "Unknown";
            subtitle = "";
        }
        else if (subtitle == null)
        {
            subtitle = "Unknown";
        }

        // Goes through setScreen(section, page), which strips spaces and adds slashes; e.g. a
        // title "My Account" with subtitle "App Store" becomes "/MyAccount/AppStore".
        setScreen(basicTitle, subtitle);
    }
    public void setScreenScrapbookNavigator(Scrapbook scrapbook)
    {
        // The scrapbook is the object in the repeat check, as the edition is for the Document
        // screens.
        setScreen("/Scrapbook/Navigator", scrapbook);
    }
    /**
     * Both arguments must be non-null, since replace is called on each. Only plain spaces are
     * removed; other whitespace and any slashes inside the parts are kept. The result goes out
     * with a null Document, so the same section and page twice in a row is sent once.
     */
    public void setScreen(String section, String page)
    {
        String url = PPStringUtils.machineFormat("/%s/%s", section.replace(" ", ""), page.replace(" ", ""));
        setScreen(url, (Document) null);
    }

    public void setScreenSlideshow(int index)
    {
        // Example: index 2 gives "/Slideshow/2"; the same slide shown twice running is reported
        // once through the String check.
        String url = PPStringUtils.machineFormat("/Slideshow/%d", index);
        setScreen(url);
    }

    public void trackFirstRun()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackFirstRun();
        }
    }

    public void trackNotificationsChanged(boolean enabled)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackNotificationsChanged(enabled);
        }
    }

    public void trackMobileDownloadsChanged(boolean enabled)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackMobileDownloadsChanged(enabled);
        }
    }

    public void trackWifiDownloadsChanged(boolean enabled)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackWifiDownloadsChanged(enabled);
        }
    }

    public void trackApplicationReset()
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackApplicationReset();
        }
    }
    /**
     * dayCount is forwarded unchecked, so zero or negative values reach delegates as they are.
     */
    public void trackAutoArchiveDurationChanged(int dayCount)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackAutoArchiveDurationChanged(dayCount);
        }
    }
    public void trackNightModeChanged(boolean enabled)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackNightModeChanged(enabled);
        }
    }

    /**
     * The event name goes unchanged to every delegate, including the log delegate unless
     * resetAnalytics has removed it.
     */
    public void trackDeveloperEvent(String eventName)
    {
        for (KGAnalytics delegate : delegates())
        {
            delegate.trackDeveloperEvent(eventName);
        }
    }

    /**
     * Runs only when the shared config's "Test Analytics" flag is on, and only logs. Each public
     * KGAnalytics method whose name has no "$" is looked up among the methods declared directly on
     * the delegate's own class. Methods the class inherits from a superclass are not in that
     * array, so they are logged as not implemented too. Nothing is thrown, and addAnalytics has
     * already added the delegate.
     */
    private void testAnalyticsImplementation(KGAnalytics analytic)
    {
        if (PPConfig.sharedConfig().booleanForKey("Test Analytics"))
        {
            PPLog.Log("KGAnalyticsManager: Testing implementation of %s", analytic.getClass().getName());
            Method[] methods = KGAnalytics.class.getDeclaredMethods();
            Method[] implemented = analytic.getClass().getDeclaredMethods();
            for (Method m : methods)
            {
                if (Modifier.isPublic(m.getModifiers()) && !m.getName().contains("$"))
                {
                    Method imp = null;
                    // Try and find the corresponding method
                    for (Method i : implemented)
                    {
                        // Parameter types must match exactly by class, so a method with the same
                        // name but different arguments does not count as this one.
                        if (i.getName().equals(m.getName()) && Arrays.equals(i.getParameterTypes(), m.getParameterTypes()))
                        {
                            imp = i;
                            break;
                        }
                    }
                    if (imp == null || imp.getDeclaringClass().equals(KGAnalytics.class) || imp.getDeclaringClass().equals(KGAnalyticsContext.class))
                    {
                        PPLog.Log("KGAnalyticsManager: Not implemented : %s.%s(%s)",
                                analytic.getClass().getSimpleName(),
                                m.getName(),
                                parameterTypes(m));
                    }
                }
            }
        }
    }
    /**
     * Joins simple class names with ", ": parameters (Document, String, URL) become "Document,
     * String, URL", and no parameters give an empty string.
     */
    private String parameterTypes(Method m)
    {
        String types = "";
        for (Class<?> c : m.getParameterTypes())
        {
            if (!types.isEmpty()) types += ", ";
            types += c.getSimpleName();
        }
        return types;
    }
}

/*
 * Stands in for a real analytics backend by writing each tracked event to PPLog instead of sending
 * it anywhere. Almost every override first checks isEnabled, then passes the call to the
 * KGAnalyticsContext base class so its shared state is kept up to date, and then logs a readable
 * line built from the arguments or from the base context. init must run first, because it records
 * whether the app is debuggable. trackDeveloperEvent depends on that flag to decide whether to
 * also show a toast and a system notification on the main thread.
 */
package com.altero.pugpig.net.analytics;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;

import java.net.URL;
import java.util.ArrayList;

/**
 * Analytics implementation in which no actual tracking takes place.
 * 
 * This object merely logs calls to PPLog.
 */
public class KGLogAnalytics extends KGAnalyticsContext implements KGAnalytics {
	
	/**
	 * Set once in init from the package's FLAG_DEBUGGABLE bit. It stays false if that lookup
	 * throws, so developer warnings then appear only in the log.
	 */
	private boolean isAppDebugBuild = false;
	/**
	 * Notification id for the next developer warning. It is incremented after each one is posted,
	 * so each warning gets its own id: the first is 13000, the next 13001, and so on. This means
	 * later warnings do not replace earlier ones.
	 */
	private int warningIndex = 13000;
	
	@Override
	public Object init() {
		
		// The base init runs after this line, so the log shows this class starting before any base
		// setup output.
		PPLog.Log("KGLogAnalytics: Log analytics running");
		super.init();
		
		try {
			// Masks the application flags with FLAG_DEBUGGABLE. Any non-zero result means a
			// debuggable build. The package is looked up by this app's own name with no extra
			// flags.
			isAppDebugBuild = (Application.context().getPackageManager().getPackageInfo(Application.context().getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (isAppDebugBuild) {
				PPLog.Log("KGLogAnalytics: debug build detected");
			}
		} catch (Exception e) {
			// Any failure during the package lookup is only logged, and init still returns this.
			// The debug flag keeps its default of false.
			PPLog.Log("KGLogAnalytics: Could not determine if build is debug: %s", e.getLocalizedMessage());
		}
		
		return this;
	}

	@Override
	public void setAppName(String appName) {
		// isEnabled is overridden at the end of this class to always return true, so here and in
		// the other methods this guard only takes effect if a subclass overrides isEnabled.
		if (!isEnabled())
			return;
		
		super.setAppName(appName);
		PPLog.Log("KGLogAnalytics: APP NAME: %s", appName);
	}
	
	@Override
    public void setCustomUserProperties(Dictionary customUserProperties)
    {
        if(!isEnabled())
            return;
        
        // A null argument is treated as an empty Dictionary, so clearing the properties is
        // compared and stored the same way as any other value.
        if(null == customUserProperties) {
        	customUserProperties = new Dictionary();
        }
        
        // Compares the underlying maps by content. Setting the same properties again does not
        // reach the base class and writes no log line.
        if(customUserProperties.map().equals(this.customUserProperties().map())) { //no changes
     	 return;
        }
     
        super.setCustomUserProperties(customUserProperties);
        PPLog.Log("KGLogAnalytics: CUSTOM USER PROPERTIES: %s", customUserProperties);
    }
	
	@Override
	public void setCustomScreenProperties(Dictionary customScreenProperties)
	{
		if(!isEnabled())
			return;
		
		// Handles null and unchanged values the same way as setCustomUserProperties: null becomes
		// empty, and an equal map returns early without logging.
		if(null == customScreenProperties) {
			customScreenProperties = new Dictionary();
		}
		
		if(customScreenProperties.map().equals(this.customScreenProperties().map())) { //no changes
			return;
		}
		
		super.setCustomScreenProperties(customScreenProperties);
		PPLog.Log("KGLogAnalytics: CUSTOM SCREEN PROPERTIES: %s", customScreenProperties);
	}
	
	@Override
    public void trackSingleIssuePurchase(String product, String currency, double price, String transaction, String store) {
		if (!isEnabled()) {
			return;
		}
		super.trackSingleIssuePurchase(product, currency,price, transaction, store);
        
        // The format string lists the price before the currency, so the arguments are passed in
        // that order rather than the order of the parameters.
        PPLog.Log("KGLogAnalytics: PURCHASE:%s | PRICE:%s | CURRENCY:%s | TRANSACTION_ID:%s | STORE:%s", product, price, currency, transaction, store);
    }
	
	@Override
    public void trackSubscriptionPurchase(String product, String currency, double price, String transaction, String store) {
		if (!isEnabled()) {
			return;
		}
		super.trackSubscriptionPurchase(product, currency,price, transaction, store);
        
        // Uses the same PURCHASE line as single-issue purchases, so the log alone does not show
        // which kind of purchase was made.
        PPLog.Log("KGLogAnalytics: PURCHASE:%s | PRICE:%s | CURRENCY:%s | TRANSACTION_ID:%s | STORE:%s", product, price, currency, transaction, store);
	}
	
	@Override
	public void setFeedName(String opdsName) {
		if (!isEnabled()) {
			return;
		}
		super.setFeedName(opdsName);
		PPLog.Log("KGLogAnalytics: EVENT: OPDS Name: %s", opdsName);
	}
	
	@Override
	public void setScreen(String name) {
		if (!isEnabled()) {
			return;
		}
		super.setScreen(name);
		// The details are read from context() after the base call, so they show the context as it
		// stands once the base has handled the screen change.
		PPLog.Log("KGLogAnalytics: SCREEN: %s | SCREEN DETAILS: %s", name, stringFromDictionary(this.context()));
	}
	
	@Override
	public void setScreen(String name, Document document) {
		if (!isEnabled()) {
			return;
		}
		super.setScreen(name, document);
		PPLog.Log("KGLogAnalytics: SCREEN: %s | SCREEN DETAILS: %s", name, stringFromDictionary(this.context()));
	}

	@Override
	public void setScreen(String screenName, Scrapbook scrapbook) {
		if (!isEnabled()) {
			return;
		}
		
		super.setScreen(screenName, scrapbook);
		PPLog.Log("KGLogAnalytics: SCREEN: %s | SCREEN DETAILS: %s", screenName, stringFromDictionary(this.context()));
	}

	@Override
	public void setPageViewInPageControl(PagedDocControl pagedDocViewController) {
		if (!isEnabled()) {
			return;
		}
		
		// The cast on null chooses the overload that takes a Document. That overload then calls
		// the base class and writes the log, so this method does neither directly.
		setPageViewInPageControl(pagedDocViewController, (Document) null);
	}
	
	@Override
	public void setPageViewInPageControl(PagedDocControl pagedDocViewController, Document document) {
		if (!isEnabled()) {
			return;
		}
		
		super.setPageViewInPageControl(pagedDocViewController, document);
        // The screen name is worked out by screenNameForPage from the control and the document,
        // which may be null when called from the overload above.
        PPLog.Log("KGLogAnalytics: SCREEN: %s | SCREEN DETAILS: %s", screenNameForPage(pagedDocViewController, document), stringFromDictionary(this.context()));
	}

	@Override
	public void trackArchive(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackArchive(opdsDocument);
		// Calls name() on the argument without a null check, so a null document throws
		// NullPointerException here, after the base call has already run. The other
		// single-document event methods below behave the same way.
		PPLog.Log("KGLogAnalytics: EVENT: Archive: %s", opdsDocument.name());
	}
	

	@Override
	public void trackDownloadAction(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackDownloadAction(opdsDocument);
		PPLog.Log("KGLogAnalytics: EVENT: Download Clicked: %s", opdsDocument.name());
	}

	@Override
	public void trackUpdateAction(Document opdsDocument) {
        // Unlike the other event methods, the base call runs before the enabled check, so the base
        // class sees update actions even when logging is skipped.
        super.trackUpdateAction(opdsDocument);
		if (!isEnabled()) {
			return;
		}
		PPLog.Log("KGLogAnalytics: EVENT: Update Clicked: %s", opdsDocument.name());
	}

	@Override
	public void trackDocumentOpen(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackDocumentOpen(opdsDocument);
		PPLog.Log("KGLogAnalytics: EVENT: Edition Opened: %s", opdsDocument.name());
	}

	@Override
	public void trackPreviewAction(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackPreviewAction(opdsDocument);
		PPLog.Log("KGLogAnalytics: EVENT: Preview Clicked: %s", opdsDocument.name());
	}

	@Override
	public void trackPreviewOpen(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackPreviewOpen(opdsDocument);
		PPLog.Log("KGLogAnalytics: EVENT: Preview Opened: %s", opdsDocument.name());
	}

	@Override
	public void trackBuyAction(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackBuyAction(opdsDocument);
		PPLog.Log("KGLogAnalytics: EVENT: SingleIssueClicked: %s", opdsDocument.name());
	}

	@Override
	public void trackRefreshAction(Document opdsDocument) {
		if (!isEnabled()) {
			return;
		}
		super.trackRefreshAction(opdsDocument);
		PPLog.Log("KGLogAnalytics: EVENT: Refresh Clicked: %s", opdsDocument.name());
	}

	@Override
	public void trackSubscriptionAction() {
		if (!isEnabled()) {
			return;
		}
		super.trackSubscriptionAction();
		PPLog.Log("KGLogAnalytics: EVENT: Subscription Clicked");
	}
	
	@Override
	public void trackSubscriptionChosen(String subscriptionName) {
		if (!isEnabled()) {
			return;
		}
		super.trackSubscriptionChosen(subscriptionName);
		PPLog.Log("KGLogAnalytics: EVENT: Subscription Chosen: %s", subscriptionName);
	}

	@Override
	public void trackExternalLinkOpened(String link) {
		if (!isEnabled()) {
			return;
		}
		super.trackExternalLinkOpened(link);
		PPLog.Log("KGLogAnalytics: EVENT: External Link Opened: %s", link);
	}

	@Override
	public void trackFullScreenImage(String src) {
		if (!isEnabled()) {
			return;
		}
		super.trackFullScreenImage(src);
		PPLog.Log("KGLogAnalytics: EVENT: Full Screen Image: %s", src);
	}

	@Override
	public void trackTableOfContentsHidden(boolean toc_hidden) {
		if (!isEnabled()) {
			return;
		}
		super.trackTableOfContentsHidden(toc_hidden);
		// The boolean becomes HIDDEN when true and SHOWN when false, so the line reads "Table of
		// Contents HIDDEN" or "Table of Contents SHOWN".
		PPLog.Log("KGLogAnalytics: EVENT: Table of Contents %s", toc_hidden ? "HIDDEN" : "SHOWN");
	}

	@Override
	public void trackTableOfContentsItemClicked() {
		if (!isEnabled()) {
			return;
		}
		super.trackTableOfContentsItemClicked();
		PPLog.Log("KGLogAnalytics: EVENT: Table Of Contents Item Clicked");
	}

	@Override
	public void trackNavigatorHidden(boolean nav_hidden) {
		if (!isEnabled()) {
			return;
		}
		super.trackNavigatorHidden(nav_hidden);
		PPLog.Log("KGLogAnalytics: EVENT: Navigator %s", nav_hidden ? "HIDDEN" : "SHOWN");
	}

	@Override
	public void trackNavigatorItemClicked() {
		if (!isEnabled()) {
			return;
		}
		super.trackNavigatorItemClicked();
		PPLog.Log("KGLogAnalytics: EVENT: Navigator Item Clicked");
	}

	@Override
	public void trackShareOpened() {
		if (!isEnabled()) {
			return;
		}
		super.trackShareOpened();
		PPLog.Log("KGLogAnalytics: EVENT: Shared Opened");
	}

	@Override
	public void trackAddToScrapbook(Scrapbook scrapbook) {
		if (!isEnabled()) {
			return;
		}
		super.trackAddToScrapbook(scrapbook);
		PPLog.Log("KGLogAnalytics: EVENT: Add to Scrapbook");
	}

	@Override
	public void trackRemoveFromScrapbook(Scrapbook scrapbook) {
		if (!isEnabled()) {
			return;
		}
		super.trackRemoveFromScrapbook(scrapbook);
		PPLog.Log("KGLogAnalytics: EVENT: Remove from Scrapbook");
	}
	
	@Override
	public void trackCustomHTMLInteraction(String customhtml_tag) {
		if (!isEnabled()) {
			return;
		}
		super.trackCustomHTMLInteraction(customhtml_tag);
		PPLog.Log("KGLogAnalytics: EVENT: CustomHTMLInteraction - %s", customhtml_tag);
	}

	@Override
	public void trackFilterClicked(String feedName) {
		if (!isEnabled()) {
			return;
		}
		super.trackFilterClicked(feedName);
		PPLog.Log("KGLogAnalytics: EVENT: Filter clicked - %s", feedName);
	}
	
	@Override
	public void trackTextResize(String change) {
		if (!isEnabled()) {
			return;
		}
		super.trackTextResize(change);
		PPLog.Log("KGLogAnalytics: EVENT: Text Resize: %s", change);
	}

	@Override
	public void trackLogin() {
		if (!isEnabled()) {
			return;
		}
		super.trackLogin();
		PPLog.Log("KGLogAnalytics: EVENT: Login");
	}

	@Override
	public void trackLoginFailedWithError(AuthError error) {
		if (!isEnabled()) {
			return;
		}
		super.trackLoginFailedWithError(error);
		// The AuthError goes to the base class, but the log line does not include any detail from
		// it.
		PPLog.Log("KGLogAnalytics: EVENT: Login Failed");
	}

	@Override
	public void trackLogout() {
		if (!isEnabled()) {
			return;
		}
		super.trackLogout();
		PPLog.Log("KGLogAnalytics: EVENT: Logout");
	}

	@Override
	public void trackBackgroundPushReceived() {
		if (!isEnabled()) {
			return;
		}
		super.trackBackgroundPushReceived();
		PPLog.Log("KGLogAnalytics: EVENT: Background Push Received");
	}

	@Override
	public void trackBackgroundDownloadDeferred() {
		if (!isEnabled()) {
			return;
		}
		super.trackBackgroundDownloadDeferred();
		PPLog.Log("KGLogAnalytics: EVENT: Background Download Deferred");
	}

	@Override
	public void trackBackgroundPushFailed(String error) {
		if (!isEnabled()) {
			return;
		}
		super.trackBackgroundPushFailed(error);
		PPLog.Log("KGLogAnalytics: EVENT: Background Push Failed: %s", error);
	}

	@Override
	public void trackDeepLinkOpened(Uri url) {
		if (!isEnabled()) {
			return;
		}
		super.trackDeepLinkOpened(url);
		PPLog.Log("KGLogAnalytics: EVENT: Deep-link opened: %s", url);
	}

	@Override
	public void trackOPDSFeedChecked(String uuid) {
		if (!isEnabled()) {
			return;
		}
		super.trackOPDSFeedChecked(uuid);
		PPLog.Log("KGLogAnalytics: EVENT: OPDS Feed Checked: %s", uuid);
	}

	@Override
	public void trackOPDSFeedError(String uuid) {
		if (!isEnabled()) {
			return;
		}
		super.trackOPDSFeedError(uuid);
		PPLog.Log("KGLogAnalytics: EVENT: OPDS Feed Error: %s", uuid);
	}

	@Override
	public void trackDownloadStart(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackDownloadStart(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Download Start: %s", doc.name());
	}

	@Override
	public void trackDownloadEnd(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackDownloadEnd(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Download End: %s", doc.name());
	}

	@Override
	public void trackDownloadFailed(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackDownloadFailed(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Download Failed: %s", doc.name());
	}

	@Override
	public void trackDownloadError(Document doc, String error, URL url) {
		if (!isEnabled()) {
			return;
		}
		super.trackDownloadError(doc, error, url);
		// This is the only document event that checks for null. A null document logs "(null)", and
		// a null URL logs an empty string in place of its external form.
		PPLog.Log("KGLogAnalytics: EVENT: Download error: %s %s %s", doc != null ? doc.name() : "(null)", error, url != null ? url.toExternalForm() : "");
	}

	@Override
	public void trackDownloadCancelled(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackDownloadCancelled(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Download Cancelled: %s", doc.name());
	}

	@Override
	public void trackAutoDownloadStart(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackAutoDownloadStart(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Background Download Start: %s", doc.name());
	}

	@Override
	public void trackAutoDownloadEnd(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackAutoDownloadEnd(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Background Download End: %s", doc.name());
	}

	@Override
	public void trackAutoDownloadFailed(Document doc) {
		if (!isEnabled()) {
			return;
		}
		super.trackAutoDownloadFailed(doc);
		PPLog.Log("KGLogAnalytics: EVENT: Background Download Failed: %s", doc.name());
	}

	@Override
	public void trackShare(PagedDocControl viewer, String channel, boolean success) {
		if (!isEnabled()) {
			return;
		}
		super.trackShare(viewer, channel, success);
		PPLog.Log("KGLogAnalytics: EVENT: Share via: %s Succeeded: %s", channel, success ? "YES" : "NO");
	}
	
	@Override
	public void trackSearchOpened() {
		if (!isEnabled()) {
			return;
		}
		super.trackSearchOpened();
		PPLog.Log("KGLogAnalytics: EVENT: Search Opened");
	}
	
	@Override
	public void trackSearchPerformed(SearchControl searchControl) {
		if (!isEnabled()) {
			return;
		}
		super.trackSearchPerformed(searchControl);
		// The search term is read from the control after the base call. A null control throws
		// NullPointerException at this point.
		PPLog.Log("KGLogAnalytics: EVENT: Search Performed: %s", searchControl.searchTerm());
	}
	
	@Override
	public void trackSoundPlayerOpened() {
		if (!isEnabled()) {
			return;
		}
	    super.trackSoundPlayerOpened();
	    PPLog.Log("KGLogAnalytics: EVENT: Sound Player Opened");
	}
	
	@Override
	public void trackSoundStarted(String soundName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackSoundStarted(soundName);
	    PPLog.Log("KGLogAnalytics: EVENT: Sound Started - %s", soundName);
	}
	
	@Override
	public void trackSoundStopped(String soundName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackSoundStopped(soundName);
	    PPLog.Log("KGLogAnalytics: EVENT: Sound Stopped - %s", soundName);
	}
	
	@Override
	public void trackPromoClicked(String promoName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackPromoClicked(promoName);
	    PPLog.Log("KGLogAnalytics: EVENT: Promo Clicked - %s", promoName);
	}
	
	@Override
	public void trackProductShared(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackProductShared(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Product Shared - %s", productName);
	}
	
	@Override
	public void trackProductShopped(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackProductShopped(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Product Shopped - %s", productName);
	}
	
	@Override
	public void trackProductTapped(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackProductTapped(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Product Tapped - %s", productName);
	}
	
	@Override
	public void trackWishlistAdd(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackWishlistAdd(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Wishlist Add - %s", productName);
	}
	
	@Override
	public void trackWishlistRemove(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackWishlistRemove(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Wishlist Remove - %s", productName);
	}
	
	@Override
	public void trackWishlistClear(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackWishlistClear(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Wishlist Clear - %s", productName);
	}
	
	@Override
	public void trackWishlistShare(String productName) {
		if (!isEnabled()) {
			return;
		}
	    super.trackWishlistShare(productName);
	    PPLog.Log("KGLogAnalytics: EVENT: Wishlist Share - %s", productName);
	}
	
	@Override
	public void trackUserDataCapture()
	{
	    // The three user-data-capture methods have no isEnabled check, so they always call the
	    // base class and log.
	    super.trackUserDataCapture();
	    PPLog.Log("KGLogAnalytics: EVENT: UserDataCapture");
	}
	
	@Override
	public void trackUserDataCaptureSkipped()
	{
	    super.trackUserDataCaptureSkipped();
	    PPLog.Log("KGLogAnalytics: EVENT: UserDataCaptureSkipped");
	}
	
	@Override
	public void trackUserDataCaptureFailedWithError(Exception error)
	{
	    super.trackUserDataCaptureFailedWithError(error);
	    // error.toString() includes the exception's class name along with its message. A null
	    // error throws NullPointerException here.
	    PPLog.Log("KGLogAnalytics: EVENT: UserDataCaptureFailed - %s", error.toString());
	}
	
	@Override
	public void trackCurrentScreenEvent(String category, String action, ArrayList<String> parameters) {
		if (!isEnabled()) {
			return;
		}
		super.trackCurrentScreenEvent(category, action, parameters);
	    // Builds the line piece by piece so that a missing action or missing parameters leave out
	    // their " - " separator. For example, category "Nav" with action "Open" and parameters
	    // ["x","y"] gives "EVENT: Nav - Open - x, y (custom)". This line has no "KGLogAnalytics:"
	    // prefix.
	    StringBuilder str = new StringBuilder();
	    str.append("EVENT: ");
	    str.append(category);
	    if (action!=null) {
	    	str.append(" - ");
	    	str.append(action);
	    }
	    if (parameters != null) {
	    	str.append(" - ");
	    	// parameterString returns null for an empty list, and StringBuilder.append writes a
	    	// null String as the text "null". An empty, non-null list therefore logs "EVENT: Nav -
	    	// null (custom)".
	    	str.append(parameterString(parameters));
	    }
	    str.append(" (custom)");
	    PPLog.Log(str.toString());
	}
	
	@Override
	public void trackCurrentScreenEvent(String name, ArrayList<String> parameters) {
		if (!isEnabled()) {
			return;
		}
		super.trackCurrentScreenEvent(name, parameters);
		// Only a null list takes the shorter format. An empty list still takes the first branch,
		// with parameterString returning null.
		if (parameters != null) {
		    PPLog.Log("KGLogAnalytics: EVENT: %s - %s (custom)", name, parameterString(parameters));			
		} else {
			PPLog.Log("KGLogAnalytics: EVENT: %s (custom)", name);						
		}
	}
	
	@Override
	public void trackBackgroundEvent(String name, ArrayList<String> parameters) {
		if (!isEnabled()) {
			return;
		}
		super.trackBackgroundEvent(name, parameters);
	    // This calls this class's own current-screen override, so the base class receives both the
	    // background event and a current-screen event for the same name. A second isEnabled check
	    // happens inside that call.
	    trackCurrentScreenEvent(name, parameters);
	}

	@Override
	public void trackApplicationWillEnterForeground() {
		if (!isEnabled()) {
			return;
		}
		super.trackApplicationWillEnterForeground();
		PPLog.Log("KGLogAnalytics: EVENT: trackApplicationWillEnterForeground");
	}

	@Override
	public void trackApplicationDidEnterBackground() {
		if (!isEnabled()) {
			return;
		}
		super.trackApplicationDidEnterBackground();
		PPLog.Log("KGLogAnalytics: EVENT: trackApplicationDidEnterBackground");
	}
	
    /**
     * Joins the parameters with ", ", for example ["a","b","c"] gives "a, b, c". It decides
     * whether to add a separator by checking whether the text so far is empty, so a leading empty
     * string adds none: ["", "b"] gives "b". It returns null for a null or empty list.
     */
    private String parameterString(ArrayList<String> parameters) {
    	if (parameters!=null && parameters.size()>0) {
    		String paramsString = "";
	    	for (String param : parameters) {
	    		if (!paramsString.equals(""))
	    			paramsString += ", ";
	    		paramsString += param;
	    	}
	    	return paramsString;
    	} else {
    		return null;
    	}

    }
    
	/**
	 * Writes each key and value as "key:value", joined with " | ". For example, keys a and b with
	 * values 1 and 2 give "a:1 | b:2". The order follows allKeys, and an empty dictionary gives an
	 * empty string.
	 */
	protected static String stringFromDictionary(Dictionary dict) {
		StringBuilder str = new StringBuilder();
		// A separator is added only when something has already been written, so there is none
		// before the first pair or after the last one.
		for (Object key : dict.allKeys()) {
            if (str.length()>0) 
            	str.append(" | ");
            str.append(key);
            str.append(":");
            // Values are looked up by the key's string form, not by the key object taken from
            // allKeys.
            str.append(dict.objectForKey(key.toString()));
        }
		return str.toString();
	}
	
	
	@Override
	public void trackViewWillAppear(ViewController viewController)
	{
		if (!isEnabled())
			return;
		super.trackViewWillAppear(viewController);
	    // A null controller is logged as "(null)". Otherwise the controller's own toString appears
	    // in the line.
	    PPLog.Log("KGLogAnalytics: VIEW: Will appear %s", null != viewController ? viewController : "(null)");
	}
	
	@Override
	public void trackViewWillDisappear(ViewController viewController)
	{
		if (!isEnabled())
			return;
		super.trackViewWillDisappear(viewController);
	    PPLog.Log("KGLogAnalytics: VIEW: Will disappear %s", null != viewController ? viewController : "(null)");
	}

	@Override
	public void	 trackFirstRun() {
		if (!isEnabled()) {
			return;
		}
		super.trackFirstRun();
		PPLog.Log("KGLogAnalytics: EVENT: trackFirstRun");
	}

	@Override
	public void trackNotificationsChanged(boolean pushEnabled) {
		if (!isEnabled()) {
			return;
		}
		super.trackNotificationsChanged(pushEnabled);
		PPLog.Log("KGLogAnalytics: EVENT: trackNotificationsChanged: Enabled? %s", pushEnabled ? "YES" : "NO");
	}

	@Override
	public void trackMobileDownloadsChanged(boolean downloadEnabled) {
		if (!isEnabled()) {
			return;
		}
		super.trackMobileDownloadsChanged(downloadEnabled);
		PPLog.Log("KGLogAnalytics: EVENT: trackMobileDownloadsChanged: Enabled? %s", downloadEnabled ? "YES" : "NO");
	}

	@Override
	public void trackWifiDownloadsChanged(boolean downloadEnabled) {
		if (!isEnabled()) {
			return;
		}
		super.trackWifiDownloadsChanged(downloadEnabled);
		PPLog.Log("KGLogAnalytics: EVENT: trackWifiDownloadsChanged: Enabled? %s", downloadEnabled ? "YES" : "NO");
	}

	@Override
	public void trackApplicationReset() {
		if (!isEnabled()) {
			return;
		}
		super.trackApplicationReset();
		PPLog.Log("KGLogAnalytics: EVENT: trackApplicationReset");
	}

	@Override
	public void trackAutoArchiveDurationChanged(int numMonths) {
		if (!isEnabled()) {
			return;
		}
		super.trackAutoArchiveDurationChanged(numMonths);
		// The number of months is passed to a %s placeholder, so it appears as plain text, for
		// example "Duration: 6".
		PPLog.Log("KGLogAnalytics: EVENT: trackAutoArchiveDurationChanged: Duration: %s", numMonths);
	}

	@Override
	public void trackNightModeChanged(boolean isNight) {
		if (!isEnabled()) {
			return;
		}
		super.trackNightModeChanged(isNight);
		PPLog.Log("KGLogAnalytics: EVENT: trackNightModeChanged: Enabled? %s", isNight ? "YES" : "NO");
	}
	
	@Override
	public void trackDeveloperEvent(String errorString) {
		if (!isEnabled()) {
			return;
		}
		super.trackDeveloperEvent(errorString);
		// Wrapping the message in a new Throwable and printing its stack trace records the call
		// path that led here. The log shows where the developer event was raised, not just its
		// text.
		String stackTrace = Log.getStackTraceString(new Throwable(errorString));
		PPLog.Log("KGLogAnalytics: DEVELOPER EVENT: %s", stackTrace);
		// This runs after the stack trace is logged, so the plain message is written to PPLog a
		// second time by showDevelopmentOnlyWarning.
		showDevelopmentOnlyWarning(errorString);
	}

	private void showDevelopmentOnlyWarning(final String error) {
		// The message is always logged. The toast and notification below appear only on a
		// debuggable build.
		PPLog.Log(error);
		if (isAppDebugBuild) {
			// Posting to the main looper runs the toast and notification on the UI thread,
			// wherever trackDeveloperEvent was called from. warningIndex is therefore read and
			// incremented only inside these posted runnables.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(Application.context(), error, Toast.LENGTH_LONG).show();
					// The short notification text is cut to the first 50 characters plus "...". A
					// 60-character error shows 53 characters, while the full text is passed as the
					// next argument. An error of exactly 50 characters is shown unchanged.
					PPAppUtils.showNotification(warningIndex,
							"Warning!",
							error.length() > 50 ? error.substring(0, 50) + "..." : error,
							error,
							null);
					// Incremented after the notification is shown, so the next warning uses a new
					// id and appears alongside this one.
					warningIndex++;
				}
			});
		}
	}

	@Override
	public boolean isEnabled() {
		// Always true, so every enabled check in this class passes unless a subclass overrides
		// this method.
		return true;
	}
	
	/**
	 * Empty body, so calls to setEnabled have no effect and logging cannot be turned off through
	 * this method.
	 */
	@Override
	public void setEnabled(boolean enableAnalytics) {}
}

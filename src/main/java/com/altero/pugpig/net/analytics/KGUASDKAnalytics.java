/*
 * Reports reader activity to Urban Airship as custom events and device tags. Each track method
 * first calls the superclass, then sends an event. Most of them also add or remove a tag in mTags
 * and push the whole set again. setCustomUserProperties turns custom-tag properties into tag
 * groups and a UserID property into the named user.
 */
package com.altero.pugpig.net.analytics;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.util.Dictionary;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KGUASDKAnalytics extends KGAnalyticsContext
{
	/**
	 * Holds only the tags added by this instance; every setTags call passes this whole set, not
	 * just the newest tag.
	 */
	private Set<String> mTags = new HashSet<String>();
	private final UAirship mUAirship = UAirship.shared();
	private final String mLoggedIn = "LoggedIn";
	
	/**
	 * A list gives its first element cast to String, a String gives itself, and anything else,
	 * null included, gives "".
	 */
	private String getStringFromCustomProperty(Object object) {
		
		String returnValue = "";
		
		if (object instanceof ArrayList<?>) {
			
			ArrayList<?> array = (ArrayList<?>)object;
			if (array.size() > 0)
				returnValue = (String)array.get(0);
		}
		else if (object instanceof String) {
			returnValue = (String) object;
		}
		
		return returnValue;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setCustomUserProperties(Dictionary customUserProperties)
	{
		if (customUserProperties == null) {
			customUserProperties = new Dictionary();
		}
		
		// Unchanged properties return early, so tag groups and the named user are not sent again.
		if (customUserProperties.map().equals(customUserProperties().map())) {

			return;			
		}
		
		super.setCustomUserProperties(customUserProperties);
	   
		// A key under "http://schema.pugpig.com/custom_tags/" names a tag group;
		// its tags are set from the comma-separated value

		for (String key: (ArrayList<String>) customUserProperties().allKeys()) {

			if (key.startsWith("http://schema.pugpig.com/custom_tags/")) {
			
				String rawTagKey = key.substring("http://schema.pugpig.com/custom_tags/".length());

				String[] parts = getStringFromCustomProperty(customUserProperties().objectForKey(key)).split(",");
				for (int i = 0; i < parts.length; i++) {
					parts[i] = parts[i].trim();
				}

				UAirship.shared().getPushManager().editTagGroups().setTags(rawTagKey, new HashSet<String>(Arrays.asList(parts))).apply();
			} 
			else if (key.startsWith("http://schema.pugpig.com/custom_analytics/UserID")) {
				
				String userId = getStringFromCustomProperty(customUserProperties().objectForKey(key));
				if (userId != null) {
					UAirship.shared().getNamedUser().setId(userId);
				}
			}
		}
	}
	
    public void trackDownloadEnd(Document document) {

        super.trackDownloadEnd(document);
        
        String eventName = "DownloadCompleted" + ":" + document.uuid();
        CustomEvent.Builder builder = new CustomEvent.Builder(eventName);
        // Each downloaded document adds its own tag, e.g. "DownloadCompleted:<uuid>", and these
        // tags build up while the instance lives.
        mTags.add(eventName);
        mUAirship.getAnalytics().addEvent(builder.build());
		mUAirship.getPushManager().setTags(mTags);
    }

    public void trackDocumentOpen(Document document) {

        super.trackDocumentOpen(document);

    	String eventName = "EditionOpened" + ":" + document.uuid();
        CustomEvent.Builder builder = new CustomEvent.Builder(eventName);
        mTags.add(eventName);
        mUAirship.getAnalytics().addEvent(builder.build());
		mUAirship.getPushManager().setTags(mTags);
    }

    public void trackSingleIssuePurchase(String identifier, String productId, double priceAmount, String currencyCode, String transactionId) {		
		
		super.trackSingleIssuePurchase(identifier, productId, priceAmount, currencyCode, transactionId);           
        
        String eventName = "SingleIssuePurchase" + ":" + identifier;
        CustomEvent.Builder builder = new CustomEvent.Builder(eventName).setEventValue(priceAmount);

        // The tag reads "SingleIssuePurchased", unlike the event name "SingleIssuePurchase", and
        // carries the identifier.
        mTags.add("SingleIssuePurchased" + ":" + identifier);
        
        mUAirship.getAnalytics().addEvent(builder.build());
		mUAirship.getPushManager().setTags(mTags);
    }

    public void trackLogin()
    {	        
    	super.trackLogin();
		 
		String eventName = "Login";
		CustomEvent.Builder builder = new CustomEvent.Builder(eventName);
		
		mTags.add(mLoggedIn);
		mUAirship.getAnalytics().addEvent(builder.build());
		mUAirship.getPushManager().setTags(mTags);
    }

    public void trackLoginFailedWithError(AuthError error) {
		super.trackLoginFailedWithError(error);
		
		String eventName = "LoginFailed";
		CustomEvent.Builder builder = new CustomEvent.Builder(eventName);
		// Failures only send an event; mTags and the pushed tags stay unchanged.
		mUAirship.getAnalytics().addEvent(builder.build());
    }  

    public void trackSubscriptionPurchase(String identifier, String productId, double priceAmount, String currencyCode, String transactionId) {
		
		super.trackSubscriptionPurchase(identifier, productId, priceAmount, currencyCode, transactionId);
		
        String eventName = "SubscriptionPurchase" + ":" + identifier;
        CustomEvent.Builder builder = new CustomEvent.Builder(eventName).setEventValue(priceAmount);
		mUAirship.getAnalytics().addEvent(builder.build());
		
		// The subscription tag carries no identifier, so every subscription purchase adds the same
		// single tag.
		mTags.add("SubscriptionPurchased");
		mUAirship.getPushManager().setTags(mTags);
    }

    public void trackDownloadFailed(Document document) {
        super.trackDownloadFailed(document);
        
        String eventName = "DownloadFailed" + ":" + document.uuid();
        CustomEvent.Builder builder = new CustomEvent.Builder(eventName);
        
        mUAirship.getAnalytics().addEvent(builder.build());
    }

    public void trackLogout()
    {
		super.trackLogout();
		
		String eventName = "Logout";
		CustomEvent.Builder builder = new CustomEvent.Builder(eventName);
		
		// Removing "LoggedIn" and pushing the set again undoes the tag that trackLogin added.
		mTags.remove(mLoggedIn);
		mUAirship.getAnalytics().addEvent(builder.build());
		mUAirship.getPushManager().setTags(mTags);
    }	

}

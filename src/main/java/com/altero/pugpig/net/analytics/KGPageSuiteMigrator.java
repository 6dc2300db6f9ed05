/*
 * Moves a saved login from an older reader app into this app's auth storage, and runs only once
 * per install. init checks a UserDefaults flag. When the "The Sun" option is set, migrateTheSun
 * reads a serialized list of cookie strings from the app files directory. parseCookie splits each
 * string, and buildJsonCookie turns the wanted cookies into JSON. The JSON is Base64-encoded, and
 * writeTokenForProvider stores it under a key named after the chosen auth provider.
 */
package com.altero.pugpig.net.analytics;

import android.text.TextUtils;
import android.util.Base64;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.UserDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGPageSuiteMigrator extends KGAnalyticsContext
{
    public Object init(Dictionary initOptions) {
            
        super.init(initOptions);
        
        UserDefaults userDefaults = new UserDefaults();
        // The flag is set after the attempt whatever its outcome, so a failed or skipped migration
        // is never retried.
        boolean migrated = userDefaults.boolForKey("KGPageSuiteMigratorCompleted");
        
        if (!migrated) {
            
            PPLog.Log("Page Suite migration running...");
            
            // "Provider Name" may be absent; a null or empty name makes writeTokenForProvider fall
            // back to the first pugpig-store provider.
            if (initOptions.boolForKey("The Sun"))
                migrateTheSun((String)initOptions.objectForCaseInsensitiveStringKey("Provider Name"));
            
            userDefaults.setBool(true, "KGPageSuiteMigratorCompleted");            
            userDefaults.synchronize();
        }
        
        return super.init(initOptions);
    }
    
    @SuppressWarnings("unchecked")
    private void writeTokenForProvider(String providerName, String authToken) {
     
        String providerNameToWrite = null;
        ArrayList<Dictionary> authProviders = PPConfig.sharedConfig().authProviders();
        for (Dictionary authProvider : authProviders) {
            
            // With no provider name given, the first provider whose "Store" is missing or equals
            // "pugpig" in any case is chosen, e.g. Store "PUGPIG" matches.
            if (TextUtils.isEmpty(providerName)) {
                String store = (String)authProvider.objectForCaseInsensitiveStringKey("Store");
                if (store == null || store.equalsIgnoreCase("pugpig")) {
                    providerNameToWrite = (String)authProvider.objectForCaseInsensitiveStringKey("Name");
                    break;
                }
            }
            else {
                String name = (String)authProvider.objectForCaseInsensitiveStringKey("Name");
                // A given name must match a provider's "Name" exactly, case included, or nothing
                // is written and a failure is logged.
                if (name.equals(providerName)) {
                    providerNameToWrite = name;
                    break;
                }
            }
        }
        
        if (providerNameToWrite != null) {
            
            UserDefaults userDefaults = new UserDefaults();
            
            // For provider "Print" the token is stored under "KGPPAuthTokenPrint".
            userDefaults.setObject(
                authToken,
                String.format("KGPPAuthToken%s", providerNameToWrite));
            
            userDefaults.synchronize();
            
            PPLog.Log("Page Suite migration wrote token for provider " + providerNameToWrite);
        }
        else {
            PPLog.Log("Page Suite migration failed - unable to find a provider to initialise");
        }
    }
    
    @SuppressWarnings("unchecked")
    private void migrateTheSun(String providerName)
    {
        PPLog.Log("Page Suite migration will do Sun migration");
        
        // If this file does not exist, FileInputStream throws FileNotFoundException, which the
        // IOException handler below logs, and no token is written.
        File file = new File(Application.filesDir(), "acsCookies");
        
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(fileInputStream)) {
        
            ArrayList<String> cookieValues = (ArrayList<String>)ois.readObject();
            
            if (cookieValues != null) {
                
                JSONObject jsonRoot = new JSONObject();
                JSONObject jsonAcsCookie = new JSONObject();
                jsonRoot.put("acsCookies", jsonAcsCookie);
                
                JSONArray jsonCookies = new JSONArray();
                
                // Each wanted name is taken at most once across all stored cookies; the first
                // cookie string that contains it wins.
                ArrayList<String> namesToRetrieve = new ArrayList<String>(Arrays.asList("acs_ngn", "sacs_ngn", "iam_tgt", "livefyre_token"));
                
                for (String cookie : cookieValues) {
                    
                    Map<String, String> cookieParts = parseCookie(cookie);
                    
                    // Each cookie string adds at most one JSON cookie. If a string holds both
                    // acs_ngn and iam_tgt, only acs_ngn is taken from it, and iam_tgt stays wanted
                    // for later strings.
                    for (String name : namesToRetrieve) {
                        
                        if (cookieParts.containsKey(name)) {
                            
                            // Removing from the list mid-iteration only works because the break
                            // just below ends this loop before its iterator is used again.
                            namesToRetrieve.remove(name);
                            
                            JSONObject jsonCookie = buildJsonCookie(name, cookieParts);
                            
                            if (jsonCookie != null) {
                                jsonCookies.put(jsonCookie);
                            }
                            
                            break;
                        }
                    }
                }
                
                jsonAcsCookie.put("cookies", jsonCookies);
                
                String jsonString = jsonRoot.toString();
                
                PPLog.Log("Page Suite migration (The Sun) extracted cookie token");
                
                // Base64.DEFAULT wraps lines and ends with a newline, so the stored token keeps
                // those line breaks.
                jsonString  = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
                
                writeTokenForProvider(providerName, jsonString);
            }
        }
        catch (IOException ioException) {
            
            PPLog.Log("Page Suite migration (The Sun) failed with error " + ioException.getLocalizedMessage());
        }
        catch (ClassNotFoundException e) {
            
            PPLog.Log("Page Suite migration (The Sun) failed with error " + e.getLocalizedMessage());
        }
        catch (JSONException e) {

            PPLog.Log("Page Suite migration (The Sun) failed with error " + e.getLocalizedMessage());
        }
    }
    
    /**
     * "acs_ngn=abc;path=/" gives {acs_ngn=abc, path=/}. Keys are not trimmed, so "a=1; path=/"
     * stores " path". Parts without '=', such as a bare "secure", are dropped; a value keeps every
     * '=' after the first, so "iam_tgt=eHl6==" gives eHl6==.
     */
    private Map<String, String> parseCookie(String cookie)
    {
        Map<String, String> parts = new HashMap<String, String>();
        
        String[] components = cookie.split(";");
        for (String component : components) {
            
            String[] nameValue = component.split("=", 2);
            if (nameValue.length == 2)
                parts.put(nameValue[0], nameValue[1]);
        }
        
        return parts;
    }

    /**
     * org.json drops a key whose put value is null, so path, secure, httpOnly or expiry are simply
     * absent when the parsed cookie lacks them. A JSONException yields null, which the caller
     * skips.
     */
    private JSONObject buildJsonCookie(String name, Map<String, String> cookieParts)
    {
        try {
            
            JSONArray jsonDomains = new JSONArray();
            jsonDomains.put(".site-one.example");
            jsonDomains.put(".site-two.example");
            jsonDomains.put(".site-three.example");
            jsonDomains.put(".site-four.example");
            jsonDomains.put(".site-five.example");
            jsonDomains.put(".site-six.example");
            
            JSONObject jsonCookie = new JSONObject();
            jsonCookie.put("name", name);
            jsonCookie.put("value", cookieParts.get(name));
            jsonCookie.put("path", cookieParts.get("path"));
            jsonCookie.put("domains", jsonDomains);
            jsonCookie.put("secure", cookieParts.get("secure"));
            jsonCookie.put("httpOnly", cookieParts.get("httpOnly"));
            jsonCookie.put("expiry", cookieParts.get("expiry"));
            
            return jsonCookie;
        } catch (JSONException ex) {
            return null;
        }
    }    
}

/*
 * Loads the app's JSON settings once, on the first call to sharedConfig(), and answers typed
 * lookups on them: feature flags, the auth provider list and per-icon toolbar show settings. Every
 * accessor reads the one parsed JSONObject held in settings.
 */
package com.altero.pugpig.ui;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.Dictionary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The app's settings, read once from res/raw/pp_config.json; an app replaces them by shipping its
 * own resource of that name.
 */
public class PPConfig
{
    protected static PPConfig sharedConfig = null;
    protected JSONObject settings;

    public static PPConfig sharedConfig()
    {
        if (sharedConfig == null)
        {
            sharedConfig = new PPConfig();
            // A read or parse failure is rethrown unchecked, so the first caller fails rather than
            // going on without settings.
            try (InputStream in = Application.context().getResources().openRawResource(R.raw.pp_config))
            {
                sharedConfig.settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            catch (IOException | JSONException e)
            {
                throw new IllegalStateException("Unreadable settings file", e);
            }
        }
        return sharedConfig;
    }

    public boolean booleanForKey(String key)
    {
        // A missing key reads as false, so each feature flag below is off unless the file turns it
        // on.
        return settings.optBoolean(key, false);
    }

    public boolean enableSearch()
    {
        return booleanForKey("Enable Search");
    }

    public boolean enableDocPicker()
    {
        return booleanForKey("Enable Doc Picker");
    }

    public boolean enableNightMode()
    {
        return booleanForKey("Enable Night Mode");
    }

    public boolean enableTextResize()
    {
        return booleanForKey("Enable Text Resize");
    }

    public boolean enableWishlist()
    {
        return booleanForKey("Enable Wishlist");
    }

    /**
     * Each provider's settings, such as "Name" and "Store"; empty when there are none.
     */
    public ArrayList<Dictionary> authProviders()
    {
        // Built anew on each call, so callers may change it freely; entries keep the JSON array's
        // order.
        ArrayList<Dictionary> providers = new ArrayList<>();
        JSONArray array = settings.optJSONArray("Auth Providers");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            JSONObject provider = array.optJSONObject(i);
            Dictionary dictionary = new Dictionary();
            for (Iterator<String> keys = provider.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                // Values are stored as org.json gives them, so a nested object stays a JSONObject
                // rather than becoming a Dictionary.
                dictionary.setObject(provider.opt(key), key);
            }
            providers.add(dictionary);
        }
        return providers;
    }

    /**
     * The show setting of a toolbar icon ("always", "never"), or null when it has none.
     */
    public String toolbarIconAction(String iconIdentifier)
    {
        JSONObject actions = settings.optJSONObject("Toolbar Icon Actions");
        // The identifier is lower-cased with the default locale before lookup, so config keys must
        // be lower case; for example "Share" finds the key "share".
        return actions == null ? null : actions.optString(iconIdentifier.toLowerCase(Locale.getDefault()), null);
    }
}

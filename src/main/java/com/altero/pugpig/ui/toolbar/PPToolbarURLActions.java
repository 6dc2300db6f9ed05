/*
 * Provides toolbar icons that are described entirely by their identifier string, of the form
 * openlink(...), whose inner property string gives a url, a localisable_string, an icon and an
 * optional requirescontent flag. The first lookup of an identifier parses it and caches the result
 * under the full identifier, and visibility, label, icon and click handling then read from that
 * cache. A click opens the parsed URL through PPBrowserHelper, and a context update can hide the
 * icon when no paged document content is loaded. init must run before updateWithContext, which
 * calls the stored toolbar.
 */
package com.altero.pugpig.ui.toolbar;

import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PPToolbarURLActions implements PPToolbarIconsProvider
{
    /**
     * Its length, 9, is the number of characters isInitialised cuts from the front of the
     * identifier.
     */
    private static final String prefixForOpenLink = "openlink(";

    /**
     * Parsed details keyed by the full, unmodified identifier; entries are added on first use and
     * never removed, so each distinct identifier is parsed only once.
     */
    private final HashMap<String, IconDetails> instances = new HashMap<>();
    private PPToolbar toolbar;

    /**
     * Parsed form of one openlink identifier, filled once in isInitialised.
     */
    private class IconDetails
    {
        public URL url                  = null;
        public int iconResourceID       = 0;
        public int textResourceID       = 0;
        public boolean requiresContent  = false;
    }

    @Override
    public int selectedIconResourceID(String iconIdentifier)
    {
        // for icons that toggle between two different images
        return 0;
    }

    //*** PPToolbarIconsProvider methods

    public void init(PPToolbar toolbar)
    {
        this.toolbar = toolbar;
        // no further initialisation required - just need the toolbar ref
    }

    /**
     * Any well-formed openlink identifier counts as visible, and calling this also parses and
     * caches it.
     */
    public boolean iconVisible(String iconIdentifier)
    {
        return isInitialised(iconIdentifier);
    }

    public int textResourceID(String iconIdentifier)
    {
        if (isInitialised(iconIdentifier))
        {
            return instances.get(iconIdentifier).textResourceID;
        }
        return 0;
    }

    public int iconResourceID(String iconIdentifier)
    {
        if (isInitialised(iconIdentifier))
        {
            return instances.get(iconIdentifier).iconResourceID;
        }
        return 0;
    }

    /**
     * Reports the click as handled as soon as the identifier is supported, whatever opening the
     * URL does.
     */
    public boolean handleClick(String iconIdentifier)
    {
        if (isInitialised(iconIdentifier))
        {
            PPBrowserHelper.openURL(instances.get(iconIdentifier).url);
            return true;
        }
        return false;
    }

    /**
     * Only requirescontent icons react to context. For them the result is true and visibility is
     * set on the toolbar directly: hidden when the context has no KGPagedDocControl entry, when
     * its data source is null, or when it has zero pages.
     */
    public boolean updateWithContext(String iconIdentifier, Map iconContext)
    {
        boolean handled = false;
        if (isSupported(iconIdentifier))
        {
            if (instances.get(iconIdentifier).requiresContent)
            {
                handled = true;
                boolean hide = false;
                PagedDocControlEx pagedDocControlEx = (PagedDocControlEx)iconContext.get("KGPagedDocControl");
                if (pagedDocControlEx != null)
                {
                    if (pagedDocControlEx.dataSource() == null || pagedDocControlEx.dataSource().numberOfPages() == 0)
                    {
                        hide = true;
                    }
                }
                else
                {
                    hide = true;
                }
                toolbar.setIconVisibleState(iconIdentifier, !hide);
            }
        }
        return handled;
    }

    public int iconAction(String iconIdentifier)
    {
        return PPToolbarIconsHelper.iconAction(iconIdentifier);
    }

    //******************************************************************

    private boolean isInitialised(String iconIdentifier)
    {
        boolean initialised = false;
        if (isSupported(iconIdentifier))
        {
            if (!instances.containsKey(iconIdentifier))
            {
                // Strips the prefix and the closing bracket: "openlink(abc)" has length 13, so
                // substring(9, 12) yields "abc".
                String propertiesStr = iconIdentifier.substring(prefixForOpenLink.length(), iconIdentifier.length()-1);
                Dictionary urlDict = PPStringUtils.dictionaryFromPugpigPropertyString(propertiesStr);

                IconDetails iconDetails = new IconDetails();
                iconDetails.url = URLUtils.URLWithString((String)urlDict.objectForKey("url"));
                iconDetails.textResourceID = PPTheme.getResourceID((String)urlDict.objectForKey("localisable_string"), "string");
                iconDetails.iconResourceID = PPTheme.getResourceID((String)urlDict.objectForKey("icon"), "drawable");
                String requiresContentStr = (String)urlDict.objectForKey("requirescontent");
                // A missing key, or any value other than "yes" in any letter case, leaves
                // requiresContent false.
                iconDetails.requiresContent = requiresContentStr != null && requiresContentStr.equalsIgnoreCase("yes");
                
                instances.put(iconIdentifier, iconDetails);
            }
            initialised = true;
        }
        return initialised;
    }

    private static boolean isSupported(String iconIdentifier)
    {
        // The match is case-sensitive, so an identifier such as "OpenLink(...)" is not claimed by
        // this provider.
        return iconIdentifier != null && iconIdentifier.startsWith(prefixForOpenLink) && iconIdentifier.endsWith(")");
    }

}

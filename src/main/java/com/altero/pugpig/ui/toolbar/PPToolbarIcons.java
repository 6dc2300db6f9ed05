/*
 * Maps toolbar icon identifier strings to a visibility decision, a label string resource, a normal
 * and a selected drawable, and click handling for the built-in toolbar icons. Each lookup
 * lowercases the identifier with the default locale and switches over the same lowercase
 * constants. Any unrecognised identifier gets false or 0. Visibility for some icons is read from
 * live state on each call: whether the application delegate has a scrapbook, feature flags in the
 * shared PPConfig, and what the shared purchases manager reports. Clicks that are handled here go
 * to the application delegate, and action lookup goes to PPToolbarIconsHelper.
 */
package com.altero.pugpig.ui.toolbar;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;

import java.util.Locale;
import java.util.Map;

/**
 * Holds no per-instance state, so init and updateWithContext have nothing to do and every answer
 * is recomputed from the identifier and global state.
 */
public class PPToolbarIcons implements PPToolbarIconsProvider
{
    /**
     * Identifiers are written in lowercase because each method lowercases its input before
     * switching, so "TableOfContents" and "tableofcontents" resolve to the same case.
     */
    public static final String ICON_HOME                = "home";
    public static final String ICON_BACK                = "back";
    public static final String ICON_TABLE_OF_CONTENTS   = "tableofcontents";
    public static final String ICON_THUMBNAILS          = "thumbnails";
    public static final String ICON_ARCHIVE             = "archive";
    public static final String ICON_SHARE               = "share";
    public static final String ICON_SEARCH              = "search";
    public static final String ICON_GLOBALSEARCH        = "globalsearch";
    public static final String ICON_TEXTRESIZE          = "textresize";
    public static final String ICON_SCRAPBOOK_TOGGLE    = "scrapbooktoggle";
    public static final String ICON_SCRAPBOOK_DIRECT_TOGGLE = "scrapbookdirecttoggle";
    public static final String ICON_WISHLIST            = "wishlist";
    public static final String ICON_NIGHTMODE_TOGGLE    = "nightmodetoggle";
    /**
     * Private, yet every lookup below still matches "edit", so an identifier with that text works
     * even though other classes cannot refer to the constant.
     */
    private static final String ICON_EDIT               = "edit";

    public static final String ICON_AUDIO               = "audio";
    public static final String ICON_MEDIA_PREVIOUS      = "mediaprevious";
    public static final String ICON_MEDIA_PLAY          = "mediaplay";
    public static final String ICON_MEDIA_NEXT          = "medianext";

    public static final String ICON_FILTERS             = "filtermenu";
    public static final String ICON_DELETE              = "delete";
    public static final String ICON_REORDER             = "reorder";

    public static final String ICON_UPDATE              = "update";


    public static final String SHOW_ALWAYS = "always"; // the icon will always be shown
    public static final String SHOW_NEVER  = "never"; // the icon won't be shown

    /**
     * Like ICON_EDIT, these five are only visible inside this class but are still recognised by
     * every lookup that lists them.
     */
    private static final String ICON_REFRESH_STRING = "refresh";
    private static final String ICON_SETTINGS_STRING = "settings";
    private static final String ICON_ACCOUNT_STRING = "account";
    private static final String ICON_DONE_STRING = "done";
    private static final String ICON_SCRAPBOOK = "scrapbook";

    /**
     * Icons whose case returns plain true are always allowed, feature icons defer to their
     * configuration switch, and anything unmatched falls through to false, so an unknown or
     * misspelled identifier is hidden.
     */
    public boolean iconVisible(String iconIdentifier)
    {
        iconIdentifier = iconIdentifier.toLowerCase(Locale.getDefault());
        switch (iconIdentifier)
        {
            case ICON_HOME:         return true;
            case ICON_BACK:         return true;
            case ICON_TABLE_OF_CONTENTS:    return true;
            case ICON_THUMBNAILS:   return true;
            case ICON_SHARE:        return true;
            // The three scrapbook identifiers share one test: they only show when the delegate
            // currently supplies a scrapbook, checked again on every call.
            case ICON_SCRAPBOOK:    return Application.delegate().scrapbook() != null;
            case ICON_SCRAPBOOK_TOGGLE:    return Application.delegate().scrapbook() != null;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:    return Application.delegate().scrapbook() != null;
            case ICON_SEARCH:       return PPConfig.sharedConfig().enableSearch();
            case ICON_GLOBALSEARCH: return true;
            case ICON_AUDIO:        return true;
            // Refresh and archive are mutually exclusive: with the document picker enabled,
            // archive is visible and refresh is hidden, and the reverse holds when it is disabled.
            case ICON_REFRESH_STRING:      return !PPConfig.sharedConfig().enableDocPicker();
            case ICON_SETTINGS_STRING:    return true;
            // Account shows if either purchase route exists; for example, no Pugpig providers but
            // a purchasable subscription still yields true.
            case ICON_ACCOUNT_STRING:       PPPurchasesManager purchasesManager = PPPurchasesManager.sharedManager();
                                            return purchasesManager.hasPugpigProviders() || purchasesManager.canBuySubscription();
            case ICON_UPDATE:       return true;
            case ICON_ARCHIVE:      return PPConfig.sharedConfig().enableDocPicker();
            case ICON_EDIT:         return true;
            case ICON_DONE_STRING:       return true;
            case ICON_NIGHTMODE_TOGGLE:     return PPConfig.sharedConfig().enableNightMode();
            case ICON_TEXTRESIZE:    return PPConfig.sharedConfig().enableTextResize();
            case ICON_MEDIA_PREVIOUS:    return true;
            case ICON_MEDIA_PLAY:    return true;
            case ICON_MEDIA_NEXT:    return true;
            case ICON_FILTERS:      return true;
            case ICON_WISHLIST:     return PPConfig.sharedConfig().enableWishlist();
            case ICON_DELETE:   return true;
            case ICON_REORDER:  return true;
            default: break;
        }
        return false;
    }

    /**
     * Returns the string resource for the icon's label; 0 means no label and is what null and
     * unrecognised identifiers get, since Android never assigns 0 as a resource ID.
     */
    public int textResourceID(String iconIdentifier)
    {
        if (iconIdentifier == null) return 0;
        iconIdentifier = iconIdentifier.toLowerCase(Locale.getDefault());
        switch (iconIdentifier)
        {
            case ICON_HOME:         return R.string.pugpig_toolbar_icon_home;
            case ICON_BACK:         return R.string.pugpig_toolbar_icon_back;
            case ICON_TABLE_OF_CONTENTS:    return R.string.pugpig_toolbar_icon_tableofcontents;
            case ICON_THUMBNAILS:   return R.string.pugpig_toolbar_icon_thumbnails;
            case ICON_SHARE:        return R.string.pugpig_toolbar_icon_share;
            case ICON_SCRAPBOOK:    return R.string.pugpig_toolbar_icon_scrapbook;
            // Both scrapbook toggle variants share this label and, in the drawable lookups below,
            // the save and saved images, so they look identical on the toolbar.
            case ICON_SCRAPBOOK_TOGGLE:    return R.string.pugpig_toolbar_icon_scrapbook_item;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:    return R.string.pugpig_toolbar_icon_scrapbook_item;
            case ICON_SEARCH:       return R.string.pugpig_toolbar_icon_search;
            case ICON_GLOBALSEARCH: return R.string.pugpig_toolbar_icon_globalsearch;
            case ICON_AUDIO:        return R.string.pugpig_toolbar_icon_audio;
            case ICON_REFRESH_STRING:      return R.string.pugpig_toolbar_icon_refresh;
            case ICON_SETTINGS_STRING:    return R.string.pugpig_toolbar_icon_settings;
            case ICON_ACCOUNT_STRING:       return R.string.pugpig_toolbar_icon_account;
            case ICON_UPDATE:       return R.string.pugpig_toolbar_icon_update;
            case ICON_ARCHIVE:      return R.string.pugpig_toolbar_icon_archive;
            case ICON_EDIT:         return R.string.pugpig_toolbar_icon_edit;
            case ICON_DONE_STRING:       return R.string.pugpig_toolbar_icon_done;
            case ICON_NIGHTMODE_TOGGLE:     return R.string.pugpig_toolbar_icon_nightmode;
            case ICON_TEXTRESIZE:    return R.string.pugpig_toolbar_icon_textresize;
            case ICON_MEDIA_PREVIOUS:    return R.string.pugpig_toolbar_icon_media_previous;
            case ICON_MEDIA_PLAY:    return R.string.pugpig_toolbar_icon_media_play;
            case ICON_MEDIA_NEXT:    return R.string.pugpig_toolbar_icon_media_next;
            case ICON_FILTERS:      return R.string.pugpig_toolbar_icon_filtermenu;
            case ICON_WISHLIST:             return R.string.pugpig_toolbar_icon_wishlist;
            case ICON_DELETE:   return R.string.pugpig_toolbar_icon_delete;
            case ICON_REORDER:  return R.string.pugpig_toolbar_icon_reorder;
            default: break;
        }
        return 0;
    }

    /**
     * Returns the drawable for the icon's normal state; several drawable names differ from their
     * identifiers (update maps to download, delete to trash, thumbnails to thumbs), so the
     * resource cannot be derived from the identifier.
     */
    public int iconResourceID(String iconIdentifier)
    {
        if (iconIdentifier == null) return 0;
        iconIdentifier = iconIdentifier.toLowerCase(Locale.getDefault());
        switch (iconIdentifier)
        {
            case ICON_HOME:         return R.drawable.home;
            case ICON_BACK:         return R.drawable.back;
            case ICON_TABLE_OF_CONTENTS:    return R.drawable.contents;
            case ICON_THUMBNAILS:   return R.drawable.thumbs;
            case ICON_SHARE:        return R.drawable.share;
            case ICON_SCRAPBOOK:    return R.drawable.scrapbook;
            case ICON_SCRAPBOOK_TOGGLE:    return R.drawable.save;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:    return R.drawable.save;
            case ICON_SEARCH:       return R.drawable.search;
            case ICON_GLOBALSEARCH: return R.drawable.globalsearch;
            case ICON_AUDIO:        return R.drawable.audio;
            case ICON_REFRESH_STRING:      return R.drawable.refresh;
            case ICON_SETTINGS_STRING:    return R.drawable.settings;
            case ICON_ACCOUNT_STRING:       return R.drawable.account;
            case ICON_UPDATE:       return R.drawable.download;
            case ICON_ARCHIVE:      return R.drawable.archive;
            case ICON_EDIT:         return R.drawable.edit;
            case ICON_DONE_STRING:       return R.drawable.done;
            case ICON_NIGHTMODE_TOGGLE:     return R.drawable.nightmodeenable;
            case ICON_TEXTRESIZE:    return R.drawable.textresize;
            case ICON_MEDIA_PREVIOUS:    return R.drawable.skipprevious;
            case ICON_MEDIA_PLAY:    return R.drawable.play;
            case ICON_MEDIA_NEXT:    return R.drawable.skipnext;
            case ICON_FILTERS:      return R.drawable.filters;
            case ICON_WISHLIST:     return R.drawable.wishlist;
            case ICON_DELETE:   return R.drawable.trash;
            case ICON_REORDER:  return R.drawable.reorder;
            default: break;
        }
        return 0;
    }

    // icons that toggle state return their selected image here
    public int selectedIconResourceID(String iconIdentifier)
    {
        // Only the six identifiers listed have a second image, and 0 for all others means there is
        // no alternate image. Edit and reorder both switch to the done image while active.
        if (iconIdentifier == null) return 0;
        iconIdentifier = iconIdentifier.toLowerCase(Locale.getDefault());
        switch (iconIdentifier)
        {
            case ICON_SCRAPBOOK_TOGGLE:    return R.drawable.saved;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:    return R.drawable.saved;
            case ICON_EDIT:         return R.drawable.done;
            case ICON_NIGHTMODE_TOGGLE:     return R.drawable.nightmodedisable;
            case ICON_MEDIA_PLAY:    return R.drawable.pause;
            case ICON_REORDER:  return R.drawable.done;
            default: break;
        }
        return 0;
    }

    /**
     * Returns whether the click was consumed. Only home, refresh, settings, account and scrapbook
     * reach the application delegate, and the result is whatever the delegate reports. Every other
     * identifier, including the three media ones, leaves handled false.
     */
    public boolean handleClick(String iconIdentifier)
    {
        if (iconIdentifier == null) return false;
        boolean handled = false;
        iconIdentifier = iconIdentifier.toLowerCase(Locale.getDefault());
        switch (iconIdentifier)
        {
            case ICON_HOME:
                handled = Application.delegate().returnToDocumentPicker();
                break;
            case ICON_REFRESH_STRING:
                handled = Application.delegate().updateCurrentDocument();
                break;
            case ICON_SETTINGS_STRING:
                handled = Application.delegate().showSettings();
                break;
            case ICON_ACCOUNT_STRING:
                handled = Application.delegate().showAccount();
                break;
            case ICON_SCRAPBOOK:
                handled = Application.delegate().openScrapbook();
                break;
            case ICON_MEDIA_PREVIOUS:
                break;
            case ICON_MEDIA_PLAY:
                break;
            case ICON_MEDIA_NEXT:
                break;
            default: break;
        }
        return handled;
    }

    /**
     * No built-in icon changes with context, so the context is always reported as not handled.
     */
    public boolean updateWithContext(String iconIdentifier, Map iconContext)
    {
        return false;
    }

    /**
     * PPToolbarURLActions calls the same helper, so both providers map an identifier to an action
     * the same way.
     */
    public int iconAction(String iconIdentifier)
    {
        return PPToolbarIconsHelper.iconAction(iconIdentifier);
    }

    /**
     * Nothing to set up here: unlike the URL provider, this class never uses the toolbar
     * reference.
     */
    public void init(PPToolbar toolbar)
    {}


}

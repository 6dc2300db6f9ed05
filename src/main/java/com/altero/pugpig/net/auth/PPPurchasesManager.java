package com.altero.pugpig.net.auth;

import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;

/**
 * Tells which sign-in and purchase sources the config's auth providers offer.
 */
public class PPPurchasesManager
{
    private static PPPurchasesManager sharedManager = null;

    public static PPPurchasesManager sharedManager()
    {
        if (sharedManager == null)
            sharedManager = new PPPurchasesManager();
        return sharedManager;
    }

    /**
     * An auth provider of the library's own store: its Store is missing or "pugpig".
     */
    public boolean hasPugpigProviders()
    {
        return hasProvider(true);
    }

    /**
     * An auth provider of an app store: its Store is set and is not "pugpig".
     */
    public boolean canBuySubscription()
    {
        return hasProvider(false);
    }

    private boolean hasProvider(boolean ownStore)
    {
        for (Dictionary provider : PPConfig.sharedConfig().authProviders())
        {
            String store = (String) provider.objectForCaseInsensitiveStringKey("Store");
            if ((store == null || store.equalsIgnoreCase("pugpig")) == ownStore)
                return true;
        }
        return false;
    }
}

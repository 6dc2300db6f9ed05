package com.altero.pugpig.ui.toolbar;

import android.view.MenuItem;

import com.altero.pugpig.ui.PPConfig;

public class PPToolbarIconsHelper
{
    /**
     * The MenuItem show-as-action value from the icon's config setting: "always", "never", or
     * anything else for "if room".
     */
    public static int iconAction(String iconIdentifier)
    {
        String setting = PPConfig.sharedConfig().toolbarIconAction(iconIdentifier);
        if (PPToolbarIcons.SHOW_ALWAYS.equals(setting))
            return MenuItem.SHOW_AS_ACTION_ALWAYS;
        if (PPToolbarIcons.SHOW_NEVER.equals(setting))
            return MenuItem.SHOW_AS_ACTION_NEVER;
        return MenuItem.SHOW_AS_ACTION_IF_ROOM;
    }
}

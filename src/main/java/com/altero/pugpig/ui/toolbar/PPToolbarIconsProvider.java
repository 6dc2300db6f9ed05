package com.altero.pugpig.ui.toolbar;

import java.util.Map;

/**
 * A source of toolbar icons: which identifiers it shows, their labels, images and show-as-action
 * values, and what a tap does.
 */
public interface PPToolbarIconsProvider
{
    void init(PPToolbar toolbar);

    boolean iconVisible(String iconIdentifier);

    int textResourceID(String iconIdentifier);

    int iconResourceID(String iconIdentifier);

    int selectedIconResourceID(String iconIdentifier);

    boolean handleClick(String iconIdentifier);

    boolean updateWithContext(String iconIdentifier, Map iconContext);

    int iconAction(String iconIdentifier);
}

package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A toolbar that shows the icons it is given, through the first provider that shows each:
 * the built-in icons, then the openlink(...) icons. A menu item's id is its icon's index.
 */
public class PPToolbar extends Toolbar
{
    private final ArrayList<PPToolbarIconsProvider> providers = new ArrayList<>();
    private final ArrayList<String> iconIdentifiers = new ArrayList<>();
    private final ArrayList<PPToolbarIconsProvider> iconProviders = new ArrayList<>();

    public PPToolbar(Context context)
    {
        super(context);
        providers.add(new PPToolbarIcons());
        providers.add(new PPToolbarURLActions());
        for (PPToolbarIconsProvider provider : providers)
            provider.init(this);

        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String identifier = iconIdentifiers.get(item.getItemId());
                return iconProviders.get(item.getItemId()).handleClick(identifier);
            }
        });
    }

    /**
     * Replaces the menu with an item for each identifier that a provider shows.
     */
    public void setIcons(List<String> identifiers)
    {
        getMenu().clear();
        iconIdentifiers.clear();
        iconProviders.clear();
        for (String identifier : identifiers)
        {
            for (PPToolbarIconsProvider provider : providers)
            {
                if (provider.iconVisible(identifier))
                {
                    addIcon(identifier, provider);
                    break;
                }
            }
        }
    }

    private void addIcon(String identifier, PPToolbarIconsProvider provider)
    {
        int textID = provider.textResourceID(identifier);
        CharSequence title = textID != 0 ? getContext().getString(textID) : identifier;
        MenuItem item = getMenu().add(Menu.NONE, iconIdentifiers.size(), Menu.NONE, title);
        item.setIcon(provider.iconResourceID(identifier));
        item.setShowAsAction(provider.iconAction(identifier));
        iconIdentifiers.add(identifier);
        iconProviders.add(provider);
    }

    /**
     * The item shown for this identifier, or null when there is none.
     */
    public MenuItem itemForIcon(String identifier)
    {
        return getMenu().findItem(iconIdentifiers.indexOf(identifier));
    }

    public void setIconVisibleState(String identifier, boolean visible)
    {
        MenuItem item = itemForIcon(identifier);
        if (item != null)
            item.setVisible(visible);
    }

    /**
     * Hands the viewer's state, such as {"KGPagedDocControl": control}, to each icon's provider.
     */
    public void updateWithContext(Map iconContext)
    {
        for (int i = 0; i < iconIdentifiers.size(); i++)
            iconProviders.get(i).updateWithContext(iconIdentifiers.get(i), iconContext);
    }
}

package com.altero.pugpig.products;

import com.altero.pugpig.scrapbooking.Scrapbook;

/**
 * The host app's handler of app-level actions, handed in through Application.setDelegate. Each
 * action returns whether the app handled it.
 */
public interface AppDelegate
{
    Scrapbook scrapbook();

    boolean returnToDocumentPicker();

    boolean updateCurrentDocument();

    boolean showSettings();

    boolean showAccount();

    boolean openScrapbook();
}

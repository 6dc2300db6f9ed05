package com.altero.pugpig.products.settings;

/**
 * A settings screen that lists menu options.
 */
public interface Callbacks
{
    MenuOptions menuOptions();
}

package com.altero.pugpig.products.settings;

import android.app.Activity;

/**
 * The app's settings screen.
 */
public class SettingsViewController extends Activity
{
}

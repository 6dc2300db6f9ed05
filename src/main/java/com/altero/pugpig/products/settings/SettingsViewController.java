package com.altero.pugpig.products.settings;

import android.app.Activity;

public class SettingsViewController extends Activity
{
}

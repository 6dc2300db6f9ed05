package com.altero.pugpig.products.settings;

import android.app.Activity;

/**
 * A settings or account detail screen of the app.
 */
public class DetailViewController extends Activity
{
}

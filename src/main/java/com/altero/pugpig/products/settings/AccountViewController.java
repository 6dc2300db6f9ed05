package com.altero.pugpig.products.settings;

import android.app.Activity;

/**
 * The app's account screen.
 */
public class AccountViewController extends Activity
{
}

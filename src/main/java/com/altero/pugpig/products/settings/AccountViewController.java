package com.altero.pugpig.products.settings;

import android.app.Activity;

public class AccountViewController extends Activity
{
}

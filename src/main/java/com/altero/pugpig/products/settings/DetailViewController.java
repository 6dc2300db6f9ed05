package com.altero.pugpig.products.settings;

import android.app.Activity;

public class DetailViewController extends Activity
{
}

package com.altero.pugpig.util;

import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.app.Application;

import java.net.URL;

public class PPBrowserHelper
{
    public static void openURL(URL url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toExternalForm()));
        // Started from the application context, which needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.context().startActivity(intent);
    }
}

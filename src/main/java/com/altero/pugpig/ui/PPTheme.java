package com.altero.pugpig.ui;

import android.content.Context;

import com.altero.pugpig.app.Application;

public class PPTheme
{
    /**
     * The app's resource id of that name and type; 0 for a null name or none.
     */
    public static int getResourceID(String name, String type)
    {
        if (name == null)
            return 0;
        Context context = Application.context();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

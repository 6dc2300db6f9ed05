package com.altero.pugpig.app;

import android.content.Context;

import com.altero.pugpig.products.AppDelegate;

import java.io.File;
import java.util.ArrayList;

/**
 * The application class that the manifest names. It remembers its instance, the app delegate
 * that the host app hands in, and the ViewControllers that are showing.
 */
public class Application extends android.app.Application
{
    private static Application instance = null;
    private static AppDelegate delegate = null;
    private static final ArrayList<ViewController> viewControllers = new ArrayList<>();

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static Context context()
    {
        return instance;
    }

    public static File filesDir()
    {
        return instance.getFilesDir();
    }

    public static AppDelegate delegate()
    {
        return delegate;
    }

    public static void setDelegate(AppDelegate appDelegate)
    {
        delegate = appDelegate;
    }

    /**
     * The ViewController shown last that is still showing, or null when none is.
     */
    public static ViewController topViewController()
    {
        synchronized (viewControllers)
        {
            return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
        }
    }

    static void viewControllerShown(ViewController viewController, boolean shown)
    {
        synchronized (viewControllers)
        {
            viewControllers.remove(viewController);
            if (shown)
                viewControllers.add(viewController);
        }
    }
}

package com.altero.pugpig.app;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A screen's view. While it is attached to a window it is the app's top ViewController.
 */
public class ViewController extends FrameLayout
{
    public ViewController(Context context)
    {
        super(context);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Application.viewControllerShown(this, true);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        Application.viewControllerShown(this, false);
        super.onDetachedFromWindow();
    }
}

package com.altero.pugpig.ui;

/**
 * The search view, handed in by the app.
 */
public interface SearchControl
{
    String searchTerm();
}

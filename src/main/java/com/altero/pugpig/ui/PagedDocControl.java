package com.altero.pugpig.ui;

/**
 * The page viewer, handed in by the app.
 */
public interface PagedDocControl
{
    int pageNumber();
}

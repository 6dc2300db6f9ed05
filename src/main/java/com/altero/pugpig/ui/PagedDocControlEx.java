package com.altero.pugpig.ui;

/**
 * A page viewer with a data source, handed in by the app.
 */
public interface PagedDocControlEx extends PagedDocControl
{
    DataSource dataSource();

    interface DataSource
    {
        int numberOfPages();
    }
}

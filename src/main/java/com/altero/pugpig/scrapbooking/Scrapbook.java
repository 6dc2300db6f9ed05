package com.altero.pugpig.scrapbooking;

/**
 * The user's saved pages, passed along to analytics and the toolbar.
 */
public class Scrapbook
{
}

/*
 * Ordered map of option identifiers to items; LinkedHashMap keeps insertion order, so options list
 * in the order they were put.
 */
package com.altero.pugpig.products.settings;

import java.util.LinkedHashMap;

/**
 * A settings menu: option identifier to item.
 */
public class MenuOptions extends LinkedHashMap<String, MenuOptions.Item>
{
    public static class Item
    {
        private final String title;

        public Item(String title)
        {
            this.title = title;
        }

        /**
         * A list shows the item's title, so toString returns it.
         */
        @Override
        public String toString()
        {
            return title;
        }
    }
}

/*
 * Holds an edition's name and uuid, both fixed at construction; the analytics code reads them for
 * edition_name and edition_uuid.
 */
package com.altero.pugpig.net;

/**
 * An edition.
 */
public class Document
{
    private final String name;
    private final String uuid;

    public Document(String name, String uuid)
    {
        this.name = name;
        this.uuid = uuid;
    }

    public String name()
    {
        return name;
    }

    public String uuid()
    {
        return uuid;
    }
}

package com.altero.pugpig.jsbridge;

import com.altero.pugpig.ui.PagedDocControl;

import java.net.URL;

/**
 * A bridge command: a class of this package whose name is the command.
 */
public interface JavascriptBridgeInterface
{
    void didExecuteCommand(PagedDocControl doc, URL url);
}

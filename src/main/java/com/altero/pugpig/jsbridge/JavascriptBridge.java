package com.altero.pugpig.jsbridge;

import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.PPLog;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the command that a bridge URL names in its last path segment, such as
 * ".../addToCalendar?title=Launch&startdate=1767225600".
 */
public class JavascriptBridge
{
    /**
     * Creates the command's class and runs it; an unknown command is logged and ignored. True when
     * a command ran.
     */
    public static boolean executeCommand(PagedDocControl doc, URL url)
    {
        String path = url.getPath();
        String command = path.substring(path.lastIndexOf('/') + 1);
        try
        {
            Class<?> commandClass = Class.forName(JavascriptBridge.class.getPackage().getName() + "." + command);
            if (JavascriptBridgeInterface.class.isAssignableFrom(commandClass))
            {
                ((JavascriptBridgeInterface) commandClass.getDeclaredConstructor().newInstance()).didExecuteCommand(doc, url);
                return true;
            }
        }
        catch (ReflectiveOperationException e)
        {
        }
        PPLog.Log("JavascriptBridge: unknown command %s", command);
        return false;
    }

    /**
     * The query's decoded parameters; a name with no '=' maps to null.
     */
    public static Map<String, String> parametersFromURL(URL url)
    {
        Map<String, String> parameters = new HashMap<>();
        if (url.getQuery() == null)
            return parameters;
        try
        {
            for (String pair : url.getQuery().split("&"))
            {
                int equals = pair.indexOf('=');
                if (equals == -1)
                    parameters.put(URLDecoder.decode(pair, "UTF-8"), null);
                else
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        return parameters;
    }
}

/*
 * Sends analytics to Tealium. init reads the account, profile, environment, datasource and an
 * optional log level, then registers one Tealium instance under a fixed id. trackEvent and
 * trackScreen forward to that instance, so they depend on init having run first.
 */
package com.altero.pugpig.net.analytics;

import android.app.Application;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.tealium.library.Tealium;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class KGTealiumAnalytics extends SimpleAnalytics
{
    /**
     * The same id is used to create the instance in init and to look it up in both track methods.
     */
    static final String tealiumInstanceId = "PPINSTANCE";
    
    public Object init(Dictionary initOptions)
    {            
        super.init(initOptions);
        
        String acc = (String)initOptions.objectForKey("account");
        String prof = (String)initOptions.objectForKey("profile");
        String env = (String)initOptions.objectForKey("environment");
        
        String ds = (String)initOptions.objectForKey("datasource");
        String loglevel = (String)initOptions.objectForKey("loglevel");
        
        // Missing account, profile or environment values are only logged; the Config is still
        // created with them.
        if( acc == null || acc.length() == 0 )
            PPLog.Log("Tealium analytics: missing account");
        if( prof == null || prof.length() == 0 )
            PPLog.Log("Tealium analytics: missing profile");
        if( env == null || env.length() == 0 )
            PPLog.Log("Tealium analytics: missing environment");
        
        if( loglevel != null ) {
            // A log level outside these four, e.g. "debug", is discarded so Tealium keeps its
            // default level.
            List<String> matchingValues = Arrays.asList("dev", "prod", "qa", "silent");
            if( !matchingValues.contains(loglevel) ) {
                PPLog.Log("Tealium analytics: malformed loglevel. Reverting to default.");
                loglevel = null; // fall back to default
            }
        }
        
        Tealium.Config createdConfig = Tealium.Config.create((Application)com.altero.pugpig.app.Application.context(),
                                             acc,
                                             prof,
                                             env);
        createdConfig.setDatasourceId(ds);
        if( loglevel != null ) {
            createdConfig.setForceOverrideLogLevel(loglevel);
        }
        
        Tealium.createInstance(tealiumInstanceId, createdConfig);
        
        return super.init(initOptions);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> data)
    {
        Tealium.getInstance(tealiumInstanceId).trackEvent(event, data);
    }

    @Override
    public void trackScreen(String screen, HashMap<String, Object> data)
    {
        // Screens are reported to Tealium as views.
        Tealium.getInstance(tealiumInstanceId).trackView(screen, data);
    }

}

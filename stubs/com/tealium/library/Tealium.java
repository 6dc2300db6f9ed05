/*
 * Stand-in for Tealium's Android library, which no package registry here serves. It keeps each
 * instance's config and every view and event it is given, where a caller can read them back,
 * and logs them; nothing is sent anywhere.
 */
package com.tealium.library;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tealium
{
    private static final String TAG = "Tealium";
    private static final Map<String, Tealium> instances = new HashMap<>();

    public final Config config;
    /** The tracked views and events, in the order they came. */
    public final List<Call> views = new ArrayList<>();
    public final List<Call> events = new ArrayList<>();

    public record Call(String name, Map<String, ?> data) {}

    private Tealium(Config config)
    {
        this.config = config;
    }

    public static synchronized Tealium createInstance(String instanceId, Config config)
    {
        Tealium instance = new Tealium(config);
        instances.put(instanceId, instance);
        Log.i(TAG, "created instance " + instanceId + " for " + config.account + "/" + config.profile + "/" + config.environment);
        return instance;
    }

    public static synchronized Tealium getInstance(String instanceId)
    {
        return instances.get(instanceId);
    }

    public void trackView(String viewName, Map<String, ?> data)
    {
        views.add(new Call(viewName, data));
        Log.i(TAG, "view " + viewName + " " + data);
    }

    public void trackEvent(String eventName, Map<String, ?> data)
    {
        events.add(new Call(eventName, data));
        Log.i(TAG, "event " + eventName + " " + data);
    }

    public static class Config
    {
        public final Application application;
        public final String account;
        public final String profile;
        public final String environment;
        public String datasourceId;
        public String forceOverrideLogLevel;

        private Config(Application application, String account, String profile, String environment)
        {
            this.application = application;
            this.account = account;
            this.profile = profile;
            this.environment = environment;
        }

        public static Config create(Application application, String account, String profile, String environment)
        {
            return new Config(application, account, profile, environment);
        }

        public void setDatasourceId(String datasourceId)
        {
            this.datasourceId = datasourceId;
        }

        /**
         * The level is only stored, and this stub's Log.i calls log regardless of it, whereas
         * Tealium's library uses it to set its log level.
         */
        public void setForceOverrideLogLevel(String logLevel)
        {
            this.forceOverrideLogLevel = logLevel;
        }
    }
}

/*
 * Stand-in for Airship's push and analytics SDK, which no package registry here serves. It keeps
 * the device's tags, tag groups, named user and custom events, where a caller can read them back,
 * and logs them; nothing is sent anywhere.
 */
package com.urbanairship;

import android.util.Log;

import com.urbanairship.analytics.CustomEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UAirship
{
    private static final String TAG = "UAirship";
    private static UAirship shared = null;

    private final PushManager pushManager = new PushManager();
    private final NamedUser namedUser = new NamedUser();
    private final Analytics analytics = new Analytics();

    public static synchronized UAirship shared()
    {
        if (shared == null)
            shared = new UAirship();
        return shared;
    }

    public PushManager getPushManager()
    {
        return pushManager;
    }

    public NamedUser getNamedUser()
    {
        return namedUser;
    }

    public Analytics getAnalytics()
    {
        return analytics;
    }

    public static class PushManager
    {
        /** The device's tags, and its tag groups by name. */
        public final Set<String> tags = new HashSet<>();
        public final Map<String, Set<String>> tagGroups = new HashMap<>();

        public synchronized void setTags(Set<String> newTags)
        {
            tags.clear();
            tags.addAll(newTags);
            Log.i(TAG, "tags " + tags);
        }

        public TagGroupsEditor editTagGroups()
        {
            return new TagGroupsEditor(this);
        }
    }

    /**
     * Collects tag group changes; apply() stores them.
     */
    public static class TagGroupsEditor
    {
        private final PushManager pushManager;
        private final Map<String, Set<String>> changes = new HashMap<>();

        TagGroupsEditor(PushManager pushManager)
        {
            this.pushManager = pushManager;
        }

        public TagGroupsEditor setTags(String group, Set<String> groupTags)
        {
            changes.put(group, new HashSet<>(groupTags));
            return this;
        }

        public void apply()
        {
            synchronized (pushManager)
            {
                pushManager.tagGroups.putAll(changes);
            }
            Log.i(TAG, "tag groups " + changes);
        }
    }

    public static class NamedUser
    {
        public String id;

        public void setId(String id)
        {
            this.id = id;
            Log.i(TAG, "named user " + id);
        }
    }

    public static class Analytics
    {
        /** The custom events, in the order they came. */
        public final List<CustomEvent> events = new ArrayList<>();

        public synchronized void addEvent(CustomEvent event)
        {
            events.add(event);
            Log.i(TAG, "event " + event.name + (event.value != null ? " value " + event.value : ""));
        }
    }
}

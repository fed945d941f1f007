// Stand-in for com.google.android.gms.analytics.Tracker: set(key, value) sets a parameter for
// later hits, send(Map) sends a hit. Nothing leaves the process; the last sent hits are kept in
// memory (oldest dropped first).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Tracker {
    private static final int KEPT_HITS = 100;

    private final Map<String, String> params = new HashMap<>();
    /** The last sent hits, each with the tracker's parameters at the time it was sent. */
    public final LinkedList<Map<String, String>> hits = new LinkedList<>();

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        hits.add(sent);
        if (hits.size() > KEPT_HITS) {
            hits.removeFirst();
        }
    }
}

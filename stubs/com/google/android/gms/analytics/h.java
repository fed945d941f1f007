// Stand-in for com.google.android.gms.analytics.Tracker, under the obfuscated name `h` that this
// code calls: a(key, value) sets a parameter for later hits, a(Map) sends a hit. Nothing leaves
// the process; the last sent hits are kept in memory (oldest dropped first).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class h {
    private static final int KEPT_HITS = 100;

    private final Map<String, String> params = new HashMap<>();
    /** The last sent hits, each with the tracker's parameters at the time it was sent. */
    public final LinkedList<Map<String, String>> hits = new LinkedList<>();

    /** set */
    public synchronized void a(String key, String value) {
        params.put(key, value);
    }

    /** send */
    public synchronized void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        hits.add(sent);
        if (hits.size() > KEPT_HITS) {
            hits.removeFirst();
        }
    }
}

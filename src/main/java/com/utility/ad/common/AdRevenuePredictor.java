package com.utility.ad.common;

import com.utility.CULogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the running average revenue of each ad unit, from the impressions it is told of.
 */
public class AdRevenuePredictor {
    /**
     * Per unit id: [0] is the summed micros and [1] the impression count.
     */
    private static final Map<String, long[]> totals = new HashMap<>();

    /**
     * micros is the impression's revenue in millionths of a dollar.
     */
    public static synchronized void reportAdRevenue(String id, long micros) {
        long[] total = totals.get(id);
        if (total == null) {
            total = new long[2];
            totals.put(id, total);
        }
        total[0] += micros;
        total[1]++;
        // Integer average, e.g. 2500 and 3000 micros give 2750.
        CULogUtil.d(String.format(Locale.US, "predicted revenue of %s: %d micros per impression", id, total[0] / total[1]));
    }
}

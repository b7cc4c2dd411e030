/*
 * Pairs a list of union ads with the boot-relative time it was fetched, and tells whether that
 * time is more than an hour old.
 */
package unnamed;

import android.os.SystemClock;

import java.util.List;

/**
 * The union ads of a placement and when they were fetched (SystemClock.elapsedRealtime); they
 * expire after an hour.
 */
public class UnionAdResult {
    private static final long LIFETIME_MILLIS = 60 * 60 * 1000L;

    public final List<UnionAdItem> ads;
    public final long fetchTime;

    public UnionAdResult(List<UnionAdItem> ads, long fetchTime) {
        this.ads = ads;
        this.fetchTime = fetchTime;
    }

    public boolean isExpired() {
        // The comparison is strict. Fetched at 1000, the result is still valid at 3601000
        // (difference exactly 3600000) and expired at 3601001.
        return SystemClock.elapsedRealtime() - fetchTime > LIFETIME_MILLIS;
    }
}

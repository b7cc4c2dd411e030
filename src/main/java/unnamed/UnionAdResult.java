package unnamed;

import java.util.List;

/**
 * The union ads of a placement and when they were fetched; they expire after an hour.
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
        return System.currentTimeMillis() - fetchTime > LIFETIME_MILLIS;
    }
}

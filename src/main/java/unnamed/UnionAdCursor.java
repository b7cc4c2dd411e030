/*
 * A process-wide, lock-guarded map from placement id to a position. A placement that was never set
 * reads as 0, and setIndex stores any value without a bounds check.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the union ads of each placement go on from at the next load.
 */
public final class UnionAdCursor {
    private static final UnionAdCursor INSTANCE = new UnionAdCursor();

    private final Map<String, Integer> indexes = new HashMap<>();

    private UnionAdCursor() {
    }

    public static UnionAdCursor getInstance() {
        return INSTANCE;
    }

    public synchronized int getIndex(String placementId) {
        Integer index = indexes.get(placementId);
        return index == null ? 0 : index;
    }

    public synchronized void setIndex(String placementId, int index) {
        indexes.put(placementId, index);
    }
}

/*
 * Helper for hash sets presized to a known count.
 */
package collections;

import java.util.HashSet;
import java.util.Set;

public class SetUtils {
    /**
     * A set sized to hold expectedSize elements without growing.
     */
    public static <T> Set<T> newHashSet(int expectedSize) {
        // For 6: (int)(6 / 0.75) + 1 = 9, and 9 × 0.75 ≥ 6, so no rehash.
        return new HashSet<>((int) (expectedSize / 0.75f) + 1);
    }
}

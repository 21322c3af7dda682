/*
 * Checks validateCUI on valid and malformed codes, and splitList on chunk sizes, order and an
 * empty list.
 */
package ro.milatra.splittva.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void validateCuiAcceptsOnlyRoFollowedByAnIntCui() {
        assertTrue(Utilities.validateCUI("RO12345"));
        // RO9999999999 matches the pattern but exceeds the int maximum 2147483647, so parseInt
        // throws and the code is rejected.
        for (String cui : new String[] {null, "", "RO", "12345", "ro12345", "RO12a45", "RO 12345", "RO9999999999"}) {
            assertFalse(cui, Utilities.validateCUI(cui));
        }
    }

    @Test
    public void splitListKeepsOrderInChunksOfAtMostTheSize() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            items.add(i);
        }
        // With 250 items and size 100, i takes 0, 100 and 200, giving chunks of 100, 100 and 50.
        List<List<Integer>> chunks = Utilities.splitList(items, 100);
        assertEquals(3, chunks.size());
        assertEquals(items.subList(0, 100), chunks.get(0));
        assertEquals(items.subList(100, 200), chunks.get(1));
        assertEquals(items.subList(200, 250), chunks.get(2));
        assertTrue(Utilities.splitList(Collections.emptyList(), 100).isEmpty());
    }
}

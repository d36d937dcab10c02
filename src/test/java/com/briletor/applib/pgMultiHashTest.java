/*
 * Exercises pgMultiHash on records of three fields, of which fields 0 and 1 are hashed. It covers
 * lookup by one or several fields, updates that re-key a record, rejection of null keys, deletion
 * with slot reuse, and paging by position.
 */
package com.briletor.applib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class pgMultiHashTest {

    // Fields: 0 name (hashed), 1 group (hashed), 2 note (not hashed).
    private pgMultiHash m_hash;

    @Before
    public void setUp() {
        m_hash = new pgMultiHash();
        // Three fields per record, with fields 0 and 1 hashed.
        assertTrue(m_hash.Initialize(3, new int[] {16, 4}, new int[] {0, 1}));
        // Add returns the slot index, here 0, 1 and 2 in order.
        assertEquals(0, m_hash.Add(new String[] {"ann", "red", "x"}));
        assertEquals(1, m_hash.Add(new String[] {"bob", "red", "y"}));
        assertEquals(2, m_hash.Add(new String[] {"cid", "blue", "x"}));
    }

    private ArrayList<Integer> find(int iField, String sKey) {
        // Starts at the first match and returns at most ten slots.
        return m_hash.List(new int[] {iField}, new String[] {sKey}, 0, 10);
    }

    @Test
    public void findsByHashedAndUnhashedFieldsAndBoth() {
        assertEquals(Arrays.asList(0, 1), find(1, "red"));
        // Field 2 is not hashed, yet it can still be searched.
        assertEquals(Arrays.asList(0, 2), find(2, "x"));
        // Every field/key pair must match: only ann is both red and x.
        assertEquals(Arrays.asList(0), m_hash.List(new int[] {1, 2}, new String[] {"red", "x"}, 0, 10));
        // Start 1 skips the first match.
        assertEquals(Arrays.asList(1), m_hash.List(new int[] {1}, new String[] {"red"}, 1, 10));
        assertEquals("bob", m_hash.Get(1, 0));
        assertArrayEquals(new String[] {"cid", "blue", "x"}, m_hash.GetAll(2));
    }

    @Test
    public void setMovesARecordToItsNewKey() {
        assertTrue(m_hash.Set(1, 1, "blue"));
        assertEquals(Arrays.asList(0), find(1, "red"));
        // The moved record follows the one already filed under blue.
        assertEquals(Arrays.asList(2, 1), find(1, "blue"));

        assertTrue(m_hash.SetAll(0, new String[] {"dan", "green", "z"}));
        // SetAll re-keys every hashed field, so the old name no longer finds slot 0.
        assertEquals(0, find(0, "ann").size());
        assertEquals(Arrays.asList(0), find(0, "dan"));
        assertEquals(Arrays.asList(0), find(1, "green"));
    }

    @Test
    public void aNullHashedKeyLeavesTheTableAsItWas() {
        // A null in a hashed field rejects the whole record with -1, and no part of it is added.
        assertEquals(-1, m_hash.Add(new String[] {"dan", null, "z"}));
        assertEquals(3, m_hash.Size());
        assertEquals(0, find(0, "dan").size());

        // Set refuses a null as well and keeps the old key.
        assertFalse(m_hash.Set(1, 0, null));
        assertEquals(Arrays.asList(1), find(0, "bob"));
    }

    @Test
    public void deleteFreesSlotsThatAddReuses() {
        assertEquals(1, m_hash.Delete(new int[] {0}, new String[] {"bob"}, 0, 10));
        assertEquals(0, find(0, "bob").size());
        // A freed slot reads back as an empty string.
        assertEquals("", m_hash.Get(1, 0));
        assertEquals(2, m_hash.Size());
        // The next Add takes the freed slot 1, which leaves no idle slots.
        assertEquals(1, m_hash.Add(new String[] {"eve", "red", "y"}));
        assertEquals(Arrays.asList(1), find(0, "eve"));
        assertTrue(m_hash.Statistics().contains("ItemIdleSize=0"));

        assertEquals(1, m_hash.Delete(0));
        // Delete(start, count) removes the remaining two records and returns 2.
        assertEquals(2, m_hash.Delete(0, 10));
        assertEquals(0, m_hash.Size());
    }

    @Test
    public void listPagesThroughTheUsedSlots() {
        m_hash.Delete(0);
        m_hash.Add(new String[] {"fay", "red", "y"});
        // Slot 0 was freed and reused, so it now comes last in order of use.
        assertEquals(Arrays.asList(1, 2), m_hash.List(0, 2));
        assertEquals(Arrays.asList(2, 0), m_hash.List(1, 5));
        assertEquals(0, m_hash.List(3, 5).size());
        // PosItem maps position 2 to slot 0; position 3 is past the end and gives -1.
        assertEquals(0, m_hash.PosItem(2));
        assertEquals(-1, m_hash.PosItem(3));
    }
}

/*
 * Checks that SectionAdapter joins several ArrayAdapters into one list. A titled section adds a
 * disabled header row before its items, and a section added under EMPTY_TITLE adds none.
 * Positions, view types, SectionIndexer answers and change notices are then all worked out across
 * those headers.
 */
package com.garrobex.mobile.core.adapter;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private ArrayAdapter<String> items(String... items) {
        // The items are copied into an ArrayList because Arrays.asList is fixed-size, and the
        // later fruit.add would throw UnsupportedOperationException on it.
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(items)));
    }

    @Test
    public void sectionsWithAndWithoutHeaders() {
        SectionAdapter adapter = new SectionAdapter(context, android.R.layout.simple_list_item_1);
        ArrayAdapter<String> fruit = items("apple", "pear");
        adapter.addSection("Fruit", fruit);
        adapter.addSection(SectionAdapter.EMPTY_TITLE, items("kale"));
        adapter.addSection("Nuts", items("almond"));

        // 0 Fruit, 1 apple, 2 pear, 3 kale, 4 Nuts, 5 almond
        assertEquals(6, adapter.getCount());
        assertEquals(Arrays.asList("Fruit", "apple", "pear", "kale", "Nuts", "almond"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3), adapter.getItem(4), adapter.getItem(5)));
        // Asking for one row past the last gives null rather than throwing.
        assertNull(adapter.getItem(6));
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(3));
        // Three sections give four view types, and the almond row at 5, in the third section,
        // reports type 3.
        assertEquals(4, adapter.getViewTypeCount());
        assertEquals(3, adapter.getItemViewType(5));
        // A header row comes back from getView as a TextView holding its title.
        assertEquals("Nuts", ((TextView) adapter.getView(4, null, null)).getText().toString());
        assertEquals("kale", ((TextView) adapter.getView(3, null, null)).getText().toString());

        // real positions leave the headers out
        assertEquals(0, adapter.getRealPosition(1));
        // kale at 3 has only the Fruit header above it, so 3 - 1 = 2; almond at 5 has two headers
        // above it, so 5 - 2 = 3.
        assertEquals(2, adapter.getRealPosition(3));
        assertEquals(3, adapter.getRealPosition(5));

        // SectionIndexer
        assertArrayEquals(new Object[] {"Fruit", SectionAdapter.EMPTY_TITLE, "Nuts"}, adapter.getSections());
        // Section 2 starts at the Nuts header, row 4, and the headerless kale section still counts
        // as section 1 when rows are mapped back to sections.
        assertEquals(0, adapter.getPositionForSection(0));
        assertEquals(4, adapter.getPositionForSection(2));
        assertEquals(Arrays.asList(0, 0, 0, 1, 2, 2), Arrays.asList(adapter.getSectionForPosition(0), adapter.getSectionForPosition(1),
                adapter.getSectionForPosition(2), adapter.getSectionForPosition(3), adapter.getSectionForPosition(4), adapter.getSectionForPosition(5)));

        // a change in a section reaches the list
        final boolean[] changed = {false};
        // The one-element array lets the anonymous observer set a flag the test reads afterwards,
        // since a captured local must stay final.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // Adding to the inner fruit adapter, without touching the outer one, must notify the outer
        // observer and grow the count from 6 to 7.
        fruit.add("plum");
        assertTrue(changed[0]);
        assertEquals(7, adapter.getCount());

        // a key that is not a String gives the fast scroller position 0
        adapter.addSection(7, items("fig"));
        // The seven rows before this section would otherwise place it at 7 or later; the assert
        // expects 0.
        assertEquals(0, adapter.getPositionForSection(3));
    }
}

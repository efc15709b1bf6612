/*
 * Merges several child adapters into one list, with an optional header row before each section.
 * Sections keep insertion order in a LinkedHashMap, and a key whose toString is empty or contains
 * EMPTY_TITLE gets no header row. Each position method walks the sections in that order,
 * subtracting each section's row count to map a flat list position to a section and an index
 * inside its child adapter. One shared observer forwards child data changes as a refresh of the
 * whole list. headers must be non-null before addSection runs, and the no-arg constructor and the
 * false-flag constructors leave it null.
 */
package com.garrobex.mobile.core.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SectionAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Shared by all child adapters: registered in addSection and unregistered in clear.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Child view types are offset from 1 in getItemViewType, so only header rows report 0.
	 */
	public final static int TYPE_SECTION_HEADER = 0;
	public static final String EMPTY_TITLE = "EMPTY_TITLE";

	/**
	 * Insertion order here defines display order.
	 */
	public final Map<Object, Adapter> sections = new LinkedHashMap<Object, Adapter>();
	/**
	 * Holds every section key in map order; getView renders header rows from it by section index.
	 */
	public ArrayAdapter<Object> headers;

	public SectionAdapter() {
	}

	public SectionAdapter(Context context, int resource) {
		headers = new ArrayAdapter<Object>(context, resource);
	}

	public SectionAdapter(Context context, int resource, int textViewResourceId) {
		headers = new ArrayAdapter<Object>(context, resource, textViewResourceId);
	}
	

	public SectionAdapter(Context context, int resource, int textViewResourceId, boolean isDefaultHeaderAdapter) {
		if (isDefaultHeaderAdapter)
			headers = new ArrayAdapter<Object>(context, resource, textViewResourceId);
	}

	public SectionAdapter(Context context, int resource, boolean isDefaultHeaderAdapter) {
		if (isDefaultHeaderAdapter)
			headers = new ArrayAdapter<Object>(context, resource);
	}


	/**
	 * A duplicate key adds a second entry to headers but only replaces the adapter in the map,
	 * which keeps the key's original place.
	 */
	public void addSection(Object section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
		if (adapter != null)
			adapter.registerDataSetObserver(mDataSetObserver);
	}

	/**
	 * Unregisters the observer first so adapters that are dropped no longer trigger refreshes of
	 * this list.
	 */
	public void clear()
	{
		for (Adapter adapter : sections.values())
			if (adapter != null)
				adapter.unregisterDataSetObserver(mDataSetObserver);
		headers.clear();
		sections.clear();
		notifyDataSetInvalidated();
	}
	
	@Override
	public Object getItem(int position) {
		// Example: sections "A" with 2 items then "" with 3 items. Position 4: for "A", size is
		// 2+1+0=3 and 4<3 fails, so total becomes 3. For "", size is 3+3=6 and 4<6 holds, so it
		// returns item 4-3=1 of the second adapter.
		int total = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			String sectionHeader = section.toString();
			int size = adapter.getCount();

			if(sectionHeader.length() == 0 || sectionHeader.contains(EMPTY_TITLE))
			{
				size = size + total;
				if (position < size) {
					return adapter.getItem(position - total);
				}
			}
			else
			{
				size = size + 1 + total;
				if (position == total)
					return section;
				
				if (position < size)
					return adapter.getItem(position - total - 1);
			}

			total = size;
		}

		return null;
	}

	/**
	 * Converts a list position into an index across all child items with header rows removed.
	 * Example: "A" and "B" with 2 items each, pos 4. For A, total becomes 3 and 4>=3 continues.
	 * For B, total becomes 6 and two headers are counted, so it returns 4-2=2. pos 0 returns 0,
	 * and a pos past the end comes back unchanged.
	 */
	public int getRealPosition(int pos)
	{
		int total = 0;
		int positionIncludingSection = 0;
		for (Object section : this.sections.keySet()) 
        {
            Adapter adapter = sections.get(section);
            String sectionHeader = section.toString();
            int size = adapter.getCount();
            
            total += size;
            if(sectionHeader.length() == 0 || sectionHeader.contains(EMPTY_TITLE))
            {
                if (pos >= total) {
                    continue;
                }
            }
            else
            {
                total += 1;
                positionIncludingSection += 1;
                if (pos == 0)
                    break;
                
                if (pos >= total)
                    continue;
            }
            // drop the headers counted so far
            pos -= positionIncludingSection;
            
            break;
        }
		
		return pos;
	}
	
	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);

			String sectionHeader = section.toString();

			if(sectionHeader.length() == 0 || sectionHeader.contains(EMPTY_TITLE))
			{
				total += adapter.getCount();
			}
			else
			{
				total += adapter.getCount() + 1;
			}
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// assume that headers count for one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Each section's types are shifted by the type counts of the sections before it. If A has
		// 2 types, B's type 0 becomes 1+2=3.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			String sectionHeader = section.toString();
			int size = adapter.getCount();

			if(sectionHeader.length() == 0 || sectionHeader.contains(EMPTY_TITLE))
			{
				// check if position inside this section
				if (position < size) {
					return type + adapter.getItemViewType(position);
				}

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			else
			{
				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;

				if (position < size + 1)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size + 1;
				type += adapter.getViewTypeCount();
			}
		}
		// Reached only when the position is past the last row.
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows, and only they, return type 0, so they are disabled.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Counts every section, including headerless ones, because headers has an entry for each
		// key.
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			String sectionHeader = section.toString();
			int size = adapter.getCount();

			if(sectionHeader.length() == 0 || sectionHeader.contains(EMPTY_TITLE))
			{
				if (position < size) {
					return adapter.getView(position, convertView, parent);
				}

				// otherwise jump into next section
				position -= size;
			}
			else
			{
				// check if position inside this section
				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);

				if (position < size + 1)
					return adapter.getView(position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size + 1;
			}

			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, so ids change whenever sections before an item change.
		return position;
	}
	
	/**
	 * Sums the row counts of the sections before the requested one. Example: "A"(2) and "B"(3)
	 * with section 1: key "B", "A" adds 3, then "B" matches, so it returns 3. Keys are cast to
	 * String and matched case-insensitively. An out-of-range index or any exception gives 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		Set<Object> keySet = sections.keySet();
		Iterator<Object> keys = keySet.iterator();

		Object[] keysArray = getSections();
		
		if(section < keysArray.length)
		{
			try
			{
				String key = (String) keysArray[section];
				while(!keySet.contains(key))
				{
					//Did not find sub-key, try next if possible.
					if(section < keysArray.length -1)
					{
						key = (String) keysArray[section+1];
					}
					else
					{
						break;
					}
				}

				int scrollPostion = 0;
				while(keys.hasNext()) 
				{
					String keyNext = keys.next().toString();
					if(key.equalsIgnoreCase(keyNext))
					{
						return scrollPostion;
					}
					else
					{
						//Add values if the keys do not match.
						Adapter adapter = sections.get(keyNext);
						if(keyNext.length() == 0 || keyNext.contains(EMPTY_TITLE))
						{
							scrollPostion += adapter.getCount();
						}
						else
						{
							scrollPostion += adapter.getCount() + 1;
						}
					}
				}
			}
			catch(Exception e)
			{
				//Ignore for now
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Example: "A"(2) and "B"(3) with position 4. 4-2-1=1 is not negative. 1-3-1=-3 is, so it
		// returns section 1. A position past the end gives 0.
		int section = 0;
		for (Object key : this.sections.keySet()) {
			String sectionHeader = key.toString();
			position -= sections.get(key).getCount();
			if (sectionHeader.length() > 0 && !sectionHeader.contains(EMPTY_TITLE))
				position--;
			if (position < 0)
				return section;
			section++;
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections.keySet().toArray();
	}
	
	public void updateAdapter()
	{
		notifyDataSetChanged();
	}

}

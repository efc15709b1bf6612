/*
 * Decides whether a pull-to-refresh gesture may start on a view. A ListView and a PLA_AbsListView
 * are checked the same way: the answer is yes when the adapter is empty, or when the first item is
 * showing and its top is not scrolled above the list's top. A null view or any other view type
 * gets no.
 */
package com.garrobex.mini.lib.utils;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class Pull2RefreshViewDelegate implements ViewDelegate {

	@Override
	public boolean isReadyForPull(final View view, final float x, final float y) {

		if (view != null) {
			if (view instanceof ListView) {

				ListView av = (ListView) view;

				final ListAdapter adapter = av.getAdapter();

				if (adapter != null && adapter.getCount() == 0) {
					return true;
				} else if (av.getFirstVisiblePosition() == 0) {
					final View firstVisibleChild = av.getChildAt(0);

					if (firstVisibleChild != null) {
						// A negative top means the first row is partly scrolled off, so the list
						// is not yet at its very top. Zero or more means it is.
						return firstVisibleChild.getTop() >= 0;
					}
				}

				return false;
			} else if (view instanceof PLA_AbsListView) {
				PLA_AbsListView av = (PLA_AbsListView) view;

				final ListAdapter adapter = av.getAdapter();

				if (adapter != null && adapter.getCount() == 0) {
					return true;
				} else if (av.getFirstVisiblePosition() == 0) {
					final View firstVisibleChild = av.getChildAt(0);

					if (firstVisibleChild != null) {
						return firstVisibleChild.getTop() >= 0;
					}
				}

				return false;
			}
		}

		return false;
	}
}

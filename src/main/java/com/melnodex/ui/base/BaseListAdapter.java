/*
 * Adapter base that keeps the row items in its own list and leaves getView to subclasses. setData
 * replaces that list and appendData extends it, and each ends with refresh so the list view
 * redraws.
 */
package com.melnodex.ui.base;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items. Subclasses only bind the rows; row buttons report to
 * clickListener.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Activity activity;
	protected List<T> data;
	protected View.OnClickListener clickListener;

	public BaseListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	@Override
	public int getCount() {
		// Until setData or appendData runs, the list is null and the adapter reports no rows.
		return data != null ? data.size() : 0;
	}

	/** Null for a position out of range. */
	@Override
	public T getItem(int pos) {
		return data != null && pos >= 0 && pos < data.size() ? data.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions, so they change when items are replaced or inserted.
		return pos;
	}

	/** Replaces the items with a copy of the list (null gives none). */
	public void setData(List<? extends T> items) {
		data = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
		refresh();
	}

	public void appendData(List<? extends T> items) {
		if (data == null) {
			data = new ArrayList<T>();
		}
		data.addAll(items);
		refresh();
	}

	/**
	 * Returns the live list; a caller that changes it must call refresh.
	 */
	public List<T> getData() {
		return data;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}

/*
 * Forwards every list-adapter call to one inner ListAdapter, so a subclass only overrides the
 * calls it changes. A subclass that adds or hides rows has to override every position-based call,
 * because the calls it leaves alone still answer with the inner adapter's positions and counts.
 */
package com.Dordavex.Dordavex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Hands every adapter call to the wrapped ListAdapter; subclasses override the calls they change.
 */
public class AdapterWrapper extends BaseAdapter {
	/**
	 * Set once by the constructor and never replaced, so every forwarded call reaches the same
	 * inner adapter.
	 */
	private ListAdapter wrapped;

	public AdapterWrapper(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	public int getCount() {
		return (wrapped.getCount());
	}

	public Object getItem(int position) {
		return (wrapped.getItem(position));
	}

	public long getItemId(int position) {
		return (wrapped.getItemId(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return (wrapped.getView(position, convertView, parent));
	}

	public int getItemViewType(int position) {
		return (wrapped.getItemViewType(position));
	}

	public int getViewTypeCount() {
		return (wrapped.getViewTypeCount());
	}

	public boolean hasStableIds() {
		return (wrapped.hasStableIds());
	}

	public boolean areAllItemsEnabled() {
		return (wrapped.areAllItemsEnabled());
	}

	public boolean isEnabled(int position) {
		return (wrapped.isEnabled(position));
	}

	protected ListAdapter getWrappedAdapter() {
		return (wrapped);
	}
}

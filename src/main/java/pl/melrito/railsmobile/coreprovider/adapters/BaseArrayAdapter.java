/*
 * Base for ArrayAdapters backed by a plain array that routes both getView and getDropDownView to
 * one abstract createRowView. Subclasses therefore build a single row layout used for the list and
 * for any dropdown. A null array counts as zero items.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {
	protected Context context;
	protected T[] items;
	protected ViewGroup parentView;

	public BaseArrayAdapter(Context context, T[] items) {
		super(context, -1, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public T getItem(int position) {
		// A position past the end yields null instead of throwing, so createRowView must cope with
		// a null item.
		if (items.length > position)
			return items[position];
		else
			return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View inView, ViewGroup parent) {
		T item = getItem(position);
		// The parent is recorded only for normal rows, not for dropdown rows.
		parentView = parent;
		return createRowView(position, item, inView);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		return createRowView(position, item, convertView);
	}
	
	public abstract View createRowView(int position, T item, View inView);
}

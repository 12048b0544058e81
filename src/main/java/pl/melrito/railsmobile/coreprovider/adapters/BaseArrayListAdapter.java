/*
 * List-backed counterpart of the array base adapter: getView and getDropDownView both delegate to
 * the abstract createRowView. The count and item lookups read the live list, so changes to that
 * list show up on the next refresh.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseArrayListAdapter<T> extends ArrayAdapter<T> {
	protected Context context;
	protected List<T> items;
	protected ViewGroup parentView;

	public BaseArrayListAdapter(Context context, List<T> items) {
		super(context, -1, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions return null, which createRowView receives as the item.
		if (items.size() > position)
			return items.get(position);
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

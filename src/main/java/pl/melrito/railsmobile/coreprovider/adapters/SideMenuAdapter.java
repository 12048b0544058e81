/*
 * Creates each side menu row by inflating side_menu_row and wrapping it in a SideMenuHolder.
 * Filling the rows is left to subclasses through bindItem.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;

public abstract class SideMenuAdapter<T> extends BaseMenuAdapter<T, SideMenuHolder> {

	public SideMenuAdapter(Context context, List<T> items) {
		super(context, items);
	}
	
	@Override
	public SideMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public SideMenuHolder createHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflating with the parent but without attaching applies the parent's layout params and
		// leaves attaching to the RecyclerView.
		View rowView = inflater.inflate(R.layout.side_menu_row, parent, false);
		return new SideMenuHolder(rowView);
	}

}

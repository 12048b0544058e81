/*
 * Looks up a side menu row's title and image views once, so binding can set them without searching
 * the row again.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.melrito.railsmobile.coreprovider.R;

public class SideMenuHolder extends RecyclerView.ViewHolder {
	public TextView title;
    public ImageView image;

	public SideMenuHolder(View rowView) {
		super(rowView);
		title = (TextView) rowView.findViewById(R.id.title);
		image = (ImageView) rowView.findViewById(R.id.image);
	}

}

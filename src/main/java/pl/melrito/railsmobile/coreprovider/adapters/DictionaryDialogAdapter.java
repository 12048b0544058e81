/*
 * Abstract array adapter whose rows reuse the list_row layout and show an id, a title and a
 * subtitle supplied by the subclass. A null item yields blank texts. Subclasses also decide what
 * happens when a value is picked, through onSelected.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.melrito.railsmobile.coreprovider.R;

public abstract class DictionaryDialogAdapter<T> extends BaseArrayAdapter<T> {
	public DictionaryDialogAdapter(Context context, T[] items) {
		super(context, items);
		
	}
	
	@Override
	public View createRowView(int position, T item, View view) {
		// A recycled row is reused; only a fresh one is inflated.
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(this.getContext());
			view = vi.inflate(R.layout.list_row, null);
		}
		TextView listIdView = (TextView) view.findViewById(R.id.ID);
		TextView listTitleView = (TextView) view.findViewById(R.id.title);
		TextView listSubTitle1View = (TextView) view.findViewById(R.id.subtitle1);
		// Null items, such as those from out-of-range positions, show empty texts instead of
		// reaching the subclass getters.
		listIdView.setText(item != null ? getIdText(item) : "");
		listTitleView.setText(item != null ? getTitle(item) : "");
		listSubTitle1View.setText(item != null ? getSubtitle(item) : "");
		return view;
	}
	
	public abstract void onSelected(String value);
	
	public abstract String getTitle(T item);

	public abstract String getSubtitle(T item);

	public abstract String getIdText(T item);
}

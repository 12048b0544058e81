/*
 * Abstract array adapter that fills list_row rows with id, title and subtitle texts from subclass
 * getters. The row's action button is shown, styled and labelled from the optional helper.
 * Clicking the button goes through openContextMenu, which by default opens the clicked view's
 * context menu.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.ListViewActionButtonHelper;

public abstract class SimpleArrayAdapter<T> extends BaseArrayAdapter<T> {
	private ListViewActionButtonHelper helper;

	public SimpleArrayAdapter(Context context, T[] items, ListViewActionButtonHelper helper) {
		super(context, items);
		this.helper = helper;
	}

	@Override
	public View createRowView(int position, T item, View inView) {
		// A recycled row is reused; only a fresh one is inflated.
		if (inView == null) {
			LayoutInflater vi = LayoutInflater.from(this.getContext());
			inView = vi.inflate(R.layout.list_row, null);
		}
		TextView listIdView = (TextView) inView.findViewById(R.id.ID);
		TextView listTitleView = (TextView) inView.findViewById(R.id.title);
		TextView listSubTitle1View = (TextView) inView.findViewById(R.id.subtitle1);
		Button actionButton = (Button) inView.findViewById(R.id.action_button);
		// Without a helper the action button is always hidden.
		if(helper != null){
			if(helper.isButtonVisible())
				actionButton.setVisibility(View.VISIBLE);
			else
				actionButton.setVisibility(View.GONE);
			actionButton.setBackgroundResource(helper.getBackgroundResource());
			actionButton.setText(helper.getButtonText());
			// A new listener is set on each bind, replacing the one left from the row's previous
			// item.
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openContextMenu(v);
				}
			});
		}
		else{
			actionButton.setVisibility(View.GONE);
		}
		listIdView.setText(getIdText(item));
		listTitleView.setText(getTitle(item));
		listSubTitle1View.setText(getSubtitle(item));
		return inView;
	}

	/**
	 * Subclasses can override this to react to the action button differently.
	 */
	protected void openContextMenu(View v) {
		v.showContextMenu();
	}

	public abstract String getSubtitle(T item);

	public abstract String getTitle(T item);

	public abstract String getIdText(T item);
}

/*
 * Supplies the three row texts for Composition items to SimpleArrayAdapter: the id, the name and a
 * localized creation-date line.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;

import java.util.Objects;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.composition.Composition;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ListViewActionButtonHelper;

public class CompositionAdapter extends SimpleArrayAdapter<Composition> {

	public CompositionAdapter(Context context, Composition[] compositions, ListViewActionButtonHelper helper) {
		super(context, compositions, helper);
	}
	
	@Override
	public String getIdText(Composition item) {
		// Objects.toString turns a null id into the text "null" instead of throwing.
		return Objects.toString(item.getId());
	}
	
	@Override
	public String getTitle(Composition item) {
		return item.getName();
	}
	
	@Override
	public String getSubtitle(Composition item) {
		// The label comes from the application context, so the prefix follows the app's locale.
		return ContextHelper.getAppContext().getString(R.string.label_create_date) + " " + item.getCreateDate(); 
	}
}

/*
 * ArrayAdapter for a spinner that treats the last element as a hint. In the selected view that
 * element appears as hint text over an empty field, and in the dropdown its row is blank.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerHintArrayAdapter<T> extends ArrayAdapter<T> {
	private boolean hintEnabled = false;
	
	public SpinnerHintArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = super.getView(position, convertView, parent);
	    // For example, with four elements whose last is a prompt, position 3 shows the prompt as a
	    // hint while positions 0 to 2 show their text.
	    if(position == getCount() - 1) {
	    	((TextView) v.findViewById(android.R.id.text1)).setText("");
	    	((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(position).toString());
	    }
	    return v;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    View v = super.getDropDownView(position, convertView, parent);
	    // The hint row stays in the dropdown with empty text, so it still takes a position.
	    if (position == getCount() - 1) {
	    	((TextView) v.findViewById(android.R.id.text1)).setText("");        
	    }
	    return v;
	}
	
	@Override
	public int getPosition(T item) {
		return super.getPosition(item);
	}
}

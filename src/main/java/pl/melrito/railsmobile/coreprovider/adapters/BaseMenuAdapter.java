/*
 * Base RecyclerView adapter over a list that looks up the item at each bound position and passes
 * it with the holder to the subclass's bindItem. Holder creation is left to subclasses.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseMenuAdapter<T, R extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<R> {
	protected List<T> items;
	public Context context;
	
	public BaseMenuAdapter(Context context, List<T> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public void onBindViewHolder(R holder, int position) {
		T item = this.items.get(position);
		bindItem(holder, item);
	} 
	
	public abstract void bindItem(R holder, T item);
	
	@Override
	public int getItemCount() {
		return items.size();
	}
}

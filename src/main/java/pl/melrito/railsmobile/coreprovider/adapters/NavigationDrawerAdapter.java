/*
 * Binds each drawer entry's title and icon. The download-files entry is collapsed unless the
 * config reports the "CoreShowDownloadFiles" resource.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.NavDrawerItem;

public class NavigationDrawerAdapter extends SideMenuAdapter<NavDrawerItem> {
	public NavigationDrawerAdapter(Context context, List<NavDrawerItem> items){
		super(context, items);
	}
	
	@Override
	public void bindItem(SideMenuHolder holder, NavDrawerItem item) {
		holder.title.setText(item.getTitle());
        holder.image.setImageResource(item.getImage());
        // A holder that showed the hidden download item may be reused for another item.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        
        // The download entry is recognised by comparing its title with the localized string, so
        // the two must be built from the same resource.
        if(item.getTitle().equals(context.getResources().getString(R.string.nav_item_download_file))){
        	if(!ConfigHelper.getConfig().checkResources("CoreShowDownloadFiles")) {
	        	holder.itemView.setVisibility(View.GONE);
	        	// Zero-size layout params together with GONE keep the hidden row from taking space
	        	// in the list.
	        	holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
        	}
        }
	}
}

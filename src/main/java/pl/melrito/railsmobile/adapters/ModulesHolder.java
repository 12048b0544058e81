/*
 * Holds the views of one menu_apps card so ModulesAdapter can bind the title, version text, icon,
 * action button and background without repeated lookups; the fields are public for that direct
 * access.
 */
package pl.melrito.railsmobile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pl.melrito.railsmobile.R;

public class ModulesHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView additionalInfo;
    public ImageView thumbnail;
    public Button actionButton;
    public CardView cardView;


    public ModulesHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        additionalInfo = (TextView) view.findViewById(R.id.additionalInfo);
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        // itemView is the view passed to super, so these lookups search the same view as the ones
        // above.
        actionButton = (Button) itemView.findViewById(R.id.actionBtn);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
    }
}

package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the incident row with status and comment, kept in the row's tag. Only used when
 * IncidentShowStatusComment is on.
 */
class IncidentVehicleListAdapter$ViewHolderItemComment {
    int id;
    TextView createDateView;
    TextView creatorView;
    TextView descriptionView;
    TextView dsatView;
    TextView commentView;
    TextView statusView;
    Button actionButton;
    Button commentButton;
    LinearLayout actionsLayout;
}

package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.widget.Button;
import android.widget.TextView;

/**
 * Views of the simple incident row, kept in the row's tag so lookups run once per inflation.
 */
class IncidentVehicleListAdapter$ViewHolderItem {
    int id;
    TextView createDateView;
    TextView creatorView;
    TextView descriptionView;
    TextView dsatView;
    Button actionButton;
}

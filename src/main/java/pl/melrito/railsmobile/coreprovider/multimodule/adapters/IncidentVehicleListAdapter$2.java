package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.view.View;

/**
 * Forwards the simple row's action button clicks to the adapter with the row position.
 */
class IncidentVehicleListAdapter$2 implements View.OnClickListener {
    final IncidentVehicleListAdapter adapter;
    final int position;

    IncidentVehicleListAdapter$2(IncidentVehicleListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.onActionClick(v, position);
    }
}

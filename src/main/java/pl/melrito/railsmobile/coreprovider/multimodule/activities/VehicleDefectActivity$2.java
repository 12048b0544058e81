package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.DefectInfoAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfo;

// Po kliknięciu tworzy intent, do którego wpisuje VehicleDefectInfo reprezentowany przez kliknięty wiersz, i uruchamia aktywność szczegółów
class VehicleDefectActivity$2 implements AdapterView.OnItemClickListener {
    final VehicleDefectActivity activity;
    final DefectInfoAdapter adapter;

    VehicleDefectActivity$2(VehicleDefectActivity activity, DefectInfoAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter given at construction, which is the array currently
        // shown.
        VehicleDefectInfo item = adapter.getItem(position);
        Intent intent = new Intent(activity.getApplicationContext(), DefectDetailsActivity.class);
        // Vehicle number and kind are forwarded under the same extra keys this screen reads.
        intent.putExtra("VEHICLE_NO", activity.vehicleNo);
        intent.putExtra("VEHICLE_KIND", activity.vehicleKind);
        // The defect goes to the details screen as a JSON string under VEHICLE_DEFECT, not as a
        // serialised object. The receiver has to parse it with the same Gson setup.
        intent.putExtra("VEHICLE_DEFECT", GsonHelper.getGson().toJson(item, VehicleDefectInfo.class));
        activity.startActivity(intent);
    }
}

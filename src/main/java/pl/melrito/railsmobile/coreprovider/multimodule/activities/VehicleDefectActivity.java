/*
 * Shows the defect list of one vehicle. initContent reads the vehicle number and kind from the
 * starting intent, looks the vehicle up in the dictionary to fill the number and series header and
 * the toolbar title, then calls loadDefects. loadDefects sends the vehicle, its kind and the
 * user's login as a JSON request. DefectListCallback stores the parsed list in defects and then
 * calls showDefects, which fills the list view. DefectClickListener opens DefectDetailsActivity
 * for a tapped row, passing the vehicle extras along with that defect as JSON.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.InfoManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoWithProgressDialogCallback;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.DefectInfoAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.GetVehicleInfoParams;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfoList;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;

public class VehicleDefectActivity extends BaseActivity {

    private TextView seriesView;
    private TextView noView;
    private ListView listView;

    /**
     * Set only by DefectListCallback.onDefectsLoaded and read by showDefects, so it stays null
     * until a reply has been parsed.
     */
    List<VehicleDefectInfo> defects;

    /**
     * Both come from the intent in initContent and are reused by loadDefects and by
     * DefectClickListener for the details screen.
     */
    String vehicleNo;
    VehicleKind vehicleKind;

    @Override
    protected void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_vehicle_defect);
        // The caller must put both extras in the intent, because a switch on a null vehicleKind
        // throws NullPointerException.
        vehicleNo = getIntent().getExtras().getString("VEHICLE_NO");
        vehicleKind = (VehicleKind) getIntent().getSerializableExtra("VEHICLE_KIND");

        noView = findViewById(R.id.evn);
        seriesView = findViewById(R.id.type);
        listView = findViewById(R.id.defect_list_view);

        // Kinds other than Locomotive and TrainCar leave the header views and the toolbar title as
        // the layout sets them.
        switch (vehicleKind) {
            case Locomotive: {
                // Only the vehicle number filters the search. With no match the header keeps its
                // layout text, and with several matches the first one is shown.
                List<Locomotive> locomotives = DictionaryManager.findLocomotives(vehicleNo, null, null);
                if (!locomotives.isEmpty()) {
                    noView.setText(locomotives.get(0).getNo());
                    seriesView.setText(locomotives.get(0).getSeries());
                }
                setToolbarTitle(getString(R.string.vehicle_tractionVehicle));
                break;
            }
            case TrainCar: {
                List<TrainCar> trainCars = DictionaryManager.findTrainCars(vehicleNo, null, null);
                if (!trainCars.isEmpty()) {
                    noView.setText(trainCars.get(0).getNo());
                    seriesView.setText(trainCars.get(0).getSeries());
                }
                setToolbarTitle(getString(R.string.vehicle_trainCar));
                break;
            }
        }

        loadDefects();
    }

    public void loadDefects() {
        // The activity is passed twice: once as the target the callback writes to, and once as the
        // Context the base callback receives.
        DefectListCallback callback = new DefectListCallback(this, VehicleDefectInfoList.class, this);

        GetVehicleInfoParams params = new GetVehicleInfoParams();
        params.setVehicleId(vehicleNo);
        params.setVehicleKind(vehicleKind);
        params.setLocDriverId(UserContext.getInstance().getLogin());

        // The parameters travel as a JSON string, and the callback was built with
        // VehicleDefectInfoList.class to match the type onParsed receives.
        InfoManager.sendRequest("RST", "GetVehicleDefectInfo", GsonHelper.getGson().toJson(params, GetVehicleInfoParams.class), callback);

    }

    /**
     * Copies the list into an array because DefectInfoAdapter takes one. Each call builds a new
     * adapter and click listener, so a reload replaces the whole list, and an empty result gives
     * an empty list.
     */
    final void showDefects() {
        VehicleDefectInfo[] defectInfos = new VehicleDefectInfo[defects.size()];
        defects.toArray(defectInfos);

        DefectInfoAdapter adapter = new DefectInfoAdapter(this, defectInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DefectClickListener(this, adapter));

    }

    static class DefectListCallback extends RailsGenericInfoWithProgressDialogCallback<VehicleDefectInfoList> {
        final VehicleDefectActivity activity;

        DefectListCallback(VehicleDefectActivity activity, Class clazz, Context context) {
            super(clazz, context);
            this.activity = activity;
        }

        @Override
        public void onParsed(VehicleDefectInfoList object) {
            onDefectsLoaded(object);
        }

        public void onDefectsLoaded(VehicleDefectInfoList result) {
            // The field must be set before showDefects runs, because showDefects reads it.
            activity.defects = result;
            activity.showDefects();
        }

        /**
         * The error is shown, so an empty list is not taken for a vehicle without defects; the screen
         * keeps whatever list it showed before.
         */
        @Override
        public void onGenericError(GenericResponse errorObject) {
            ToastHelper.showToast(errorObject.getMessage());
        }
    }

    // Po kliknięciu tworzy intent, do którego wpisuje VehicleDefectInfo reprezentowany przez kliknięty wiersz, i uruchamia aktywność szczegółów
    static class DefectClickListener implements AdapterView.OnItemClickListener {
        final VehicleDefectActivity activity;
        final DefectInfoAdapter adapter;

        DefectClickListener(VehicleDefectActivity activity, DefectInfoAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VehicleDefectInfo item = adapter.getItem(position);
            Intent intent = new Intent(activity.getApplicationContext(), DefectDetailsActivity.class);
            intent.putExtra("VEHICLE_NO", activity.vehicleNo);
            intent.putExtra("VEHICLE_KIND", activity.vehicleKind);
            // The defect is sent as a JSON string made with the shared Gson instance, so the
            // details screen must read it back as VehicleDefectInfo.
            intent.putExtra("VEHICLE_DEFECT", GsonHelper.getGson().toJson(item, VehicleDefectInfo.class));
            activity.startActivity(intent);
        }
    }
}

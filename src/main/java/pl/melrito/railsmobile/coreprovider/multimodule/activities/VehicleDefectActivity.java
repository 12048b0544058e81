package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.InfoManager;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.DefectInfoAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.GetVehicleInfoParams;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfoList;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;

public class VehicleDefectActivity extends BaseActivity {

    private TextView seriesView;
    private TextView noView;
    private ListView listView;

    List<VehicleDefectInfo> defects;

    String vehicleNo;
    VehicleKind vehicleKind;

    @Override
    protected void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_vehicle_defect);
        vehicleNo = getIntent().getExtras().getString("VEHICLE_NO");
        vehicleKind = (VehicleKind) getIntent().getSerializableExtra("VEHICLE_KIND");

        noView = findViewById(R.id.evn);
        seriesView = findViewById(R.id.type);
        listView = findViewById(R.id.defect_list_view);

        // Only the first dictionary match fills the header. With no match, the number and series
        // views keep their layout text, but the toolbar title is still set.
        switch (vehicleKind) {
            case Locomotive: {
                // Nulls for the last two filters ask the dictionary for matches by number only.
                List<Locomotive> locomotives = DictionaryManager.findLocomotives(vehicleNo, (String) null, (Boolean) null);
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

    /**
     * The callback is also passed as this activity's context, so the request can show its progress
     * dialog here.
     */
    public void loadDefects() {
        VehicleDefectActivity$1 callback = new VehicleDefectActivity$1(this, VehicleDefectInfoList.class, this);

        GetVehicleInfoParams params = new GetVehicleInfoParams();
        params.setVehicleId(vehicleNo);
        params.setVehicleKind(vehicleKind);
        // The logged-in user's login goes in as the driver id.
        params.setLocDriverId(UserContext.getInstance().getLogin());

        // Parameters are sent as JSON to the RST service's GetVehicleDefectInfo call. The answer
        // comes back through the callback's onParsed.
        InfoManager.sendRequest("RST", "GetVehicleDefectInfo", GsonHelper.getGson().toJson(params, GetVehicleInfoParams.class), callback);

    }

    /**
     * Needs defects to be set, which the load callback does before calling this. A new adapter and
     * click listener replace the old ones on every call.
     */
    final void showDefects() {
        VehicleDefectInfo[] defectInfos = new VehicleDefectInfo[defects.size()];
        defects.toArray(defectInfos);

        DefectInfoAdapter adapter = new DefectInfoAdapter(this, defectInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new VehicleDefectActivity$2(this, adapter));

    }
}

/*
 * Fills a read-only details screen from its intent alone, with nothing loaded from the server or
 * the database. The vehicle number and kind set the toolbar. The defect JSON is parsed with the
 * shared Gson, and its fields go into fixed TextViews. Each named defect becomes a new TextView
 * appended to the defects layout.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectDetailsInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;

/**
 * Shows one request of a vehicle's defect list (opened from VehicleDefectActivity): its number,
 * date, type and workshop, and the defects it names with their location.
 * Extras: VEHICLE_NO, VEHICLE_KIND and VEHICLE_DEFECT (the VehicleDefectInfo as JSON).
 */
public class DefectDetailsActivity extends BaseActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_defect_details);

        String vehicleNo = getIntent().getStringExtra("VEHICLE_NO");
        VehicleKind vehicleKind = (VehicleKind) getIntent().getSerializableExtra("VEHICLE_KIND");
        VehicleDefectInfo defect = GsonHelper.getGson().fromJson(getIntent().getStringExtra("VEHICLE_DEFECT"), VehicleDefectInfo.class);

        // Any kind other than TrainCar, including a missing extra, gives the traction vehicle
        // title.
        setToolbarTitle(getString(vehicleKind == VehicleKind.TrainCar ? R.string.vehicle_trainCar : R.string.vehicle_tractionVehicle));
        setToolbarSubtitle(vehicleNo);

        ((TextView) findViewById(R.id.evn)).setText(vehicleNo);
        ((TextView) findViewById(R.id.requestNo)).setText(defect.getRequestNo());
        ((TextView) findViewById(R.id.date)).setText(defect.getDate() != null ? DateFormatProvider.dateFormat.format(defect.getDate()) : "");
        ((TextView) findViewById(R.id.defectType)).setText(defect.getTypeName());
        ((TextView) findViewById(R.id.workshopType)).setText(defect.getWorkshopTypeName());
        ((TextView) findViewById(R.id.workshopName)).setText(defect.getWorkshopName());

        LinearLayout defectsLayout = (LinearLayout) findViewById(R.id.ll_defects);
        // A null or empty list shows a single "none" row and returns before the loop.
        if (defect.getDefects() == null || defect.getDefects().isEmpty()) {
            TextView none = new TextView(this);
            none.setText(R.string.defect_details_none);
            defectsLayout.addView(none);
            return;
        }
        for (VehicleDefectDetailsInfo details : defect.getDefects()) {
            TextView row = new TextView(this);
            // The location is added in brackets only when present. Name "Brake" with location
            // "Axle 2" gives "Brake (Axle 2)", and without a location just "Brake".
            row.setText(details.getDefectLocation() != null
                    ? details.getDefectName() + " (" + details.getDefectLocation() + ")"
                    : details.getDefectName());
            defectsLayout.addView(row);
        }
    }
}

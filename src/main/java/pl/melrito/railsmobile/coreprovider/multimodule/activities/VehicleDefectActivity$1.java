package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.Context;

import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoWithProgressDialogCallback;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfoList;

/**
 * Receives the parsed defect list for VehicleDefectActivity and hands it over for display.
 */
class VehicleDefectActivity$1 extends RailsGenericInfoWithProgressDialogCallback<VehicleDefectInfoList> {
    final VehicleDefectActivity activity;

    VehicleDefectActivity$1(VehicleDefectActivity activity, Class clazz, Context context) {
        super(clazz, context);
        this.activity = activity;
    }

    @Override
    public void onParsed(VehicleDefectInfoList object) {
        onDefectsLoaded(object);
    }

    public void onDefectsLoaded(VehicleDefectInfoList result) {
        // The parsed list is stored as the activity's defects, then the rows are rebuilt from it.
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

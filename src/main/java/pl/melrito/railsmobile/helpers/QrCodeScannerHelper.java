/*
 * Turns a scanned QR payload into a licence-change prompt. The payload is split on a fixed
 * separator; exactly three parts (licence name, id, key) open a confirmation dialog, and any other
 * count shows an invalid-code toast. Confirming hands the id, key and context to the
 * positive-button listener, which sends the request.
 */
package pl.melrito.railsmobile.helpers;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

public class QrCodeScannerHelper {

    public static void handleScanResult(Context context, String receivedToken) {
        List<String> decodedToken = splitQrPayload(receivedToken);
        if(decodedToken.size() != 3){
            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.invalid_qr_code));
        }else{
            showLicenceChangeDialog(context, decodedToken.get(0), decodedToken.get(1), decodedToken.get(2));
        }
    }

    private static List<String> splitQrPayload(String qrPayload){
        // Pattern.quote makes the separator match literally despite its regex characters; split
        // drops trailing empty parts, so "a##_*|*_##b##_*|*_##" yields two parts and is rejected,
        // while "a##_*|*_##b##_*|*_##c" yields three.
        String[] parts = qrPayload.split(Pattern.quote("##_*|*_##"));
        List<String> splittedParts = new ArrayList<>();
        for(String part : parts){
            splittedParts.add(part);
        }

        return splittedParts;
    }

    private static void showLicenceChangeDialog(Context context, String licenceName, String licenceId, String licenceKey){
        new AlertDialog.Builder(context)
                .setMessage("Czy chcesz zmienić licencję na: " + licenceName)
                .setNegativeButton(R.string.btn_cancel, new QrCodeScannerHelper$2())
                .setPositiveButton("tak", new QrCodeScannerHelper$1(licenceId, licenceKey, context))
                .show();
    }
}

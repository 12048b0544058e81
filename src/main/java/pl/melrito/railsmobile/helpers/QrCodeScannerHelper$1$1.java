/*
 * Handles the reply to the licence-change request sent from the confirmation dialog. A successful
 * response logs, shows a success toast and starts StartUpActivity; any other HTTP status only
 * logs, and a transport failure only shows a failure toast.
 */
package pl.melrito.railsmobile.helpers;

import android.app.Activity;
import android.content.Intent;

import okhttp3.ResponseBody;

import pl.melrito.railsmobile.activities.StartUpActivity;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class QrCodeScannerHelper$1$1
  implements Callback<ResponseBody>
{
  final QrCodeScannerHelper$1 parent;
  
  QrCodeScannerHelper$1$1(QrCodeScannerHelper$1 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
  {
    if (response.isSuccessful())
    {
      PsLog.debug("scanLicenceCallback", "server contacted and has file");
      ToastHelper.showToast("Poprawnie pobrano konfigurację");
      Intent intent = new Intent(parent.context, StartUpActivity.class);
      parent.context.startActivity(intent);
      ((Activity)parent.context).finishAffinity();
      return;
    }
    PsLog.debug("scanLicenceCallback", "Send to server file fail");
  }
  
  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t)
  {
    ToastHelper.showToast("Nie udało się pobrać konfiguracji");
  }
}

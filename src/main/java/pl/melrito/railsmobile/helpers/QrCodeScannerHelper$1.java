/*
 * Positive-button listener of the licence-change dialog: it keeps the licence id, key and context
 * captured when the dialog was built and, on click, sends them with this device's id to the core
 * API, handing the reply to the response callback.
 */
package pl.melrito.railsmobile.helpers;

import android.content.Context;
import android.content.DialogInterface;

import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.coreprovider.CommonApplication;

final class QrCodeScannerHelper$1
  implements DialogInterface.OnClickListener
{
  final String licenceId;
  final String licenceKey;
  final Context context;
  
  QrCodeScannerHelper$1(String licenceId, String licenceKey, Context context)
  {
    this.licenceId = licenceId;
    this.licenceKey = licenceKey;
    this.context = context;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    String deeviceId = CommonApplication.getDeviceId();
    CoreApiProvider.getInstance().sendTokenFromQRToChangeConfiguration(deeviceId, licenceId, licenceKey, new QrCodeScannerHelper$1$1(this));
  }
}

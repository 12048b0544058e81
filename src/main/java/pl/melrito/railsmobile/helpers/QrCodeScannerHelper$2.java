/*
 * Negative-button listener that does nothing, so the dialog simply closes.
 */
package pl.melrito.railsmobile.helpers;

import android.content.DialogInterface;

final class QrCodeScannerHelper$2
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {}
}

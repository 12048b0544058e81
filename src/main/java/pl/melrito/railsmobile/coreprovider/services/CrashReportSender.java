package pl.melrito.railsmobile.coreprovider.services;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;

/**
 * Posts an ACRA crash report, as JSON, to the core API under the name of the crashed app.
 */
public class CrashReportSender implements ReportSender {

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent) throws ReportSenderException {
        try {
            // The package name tells the core API which app crashed.
            CoreApiProvider.getInstance().sendCrashReport(context.getPackageName(), errorContent.toJSON());
        } catch (Exception e) {
            // Any failure is rethrown as ReportSenderException, so ACRA treats the send as failed.
            throw new ReportSenderException("Fail Send - " + e.getMessage(), e);
        }
    }
}

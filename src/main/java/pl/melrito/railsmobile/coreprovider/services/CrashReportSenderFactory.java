package pl.melrito.railsmobile.coreprovider.services;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * The default ACRA report sender factory of CommonApplication.init: each crash report goes to the
 * core API through CrashReportSender.
 */
public class CrashReportSenderFactory implements ReportSenderFactory {

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        // Each call returns a new sender; the sender holds no state.
        return new CrashReportSender();
    }
}

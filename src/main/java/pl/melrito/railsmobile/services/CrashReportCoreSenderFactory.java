package pl.melrito.railsmobile.services;

import pl.melrito.railsmobile.coreprovider.services.CrashReportSenderFactory;

/**
 * The ACRA report sender factory that CoreApplication hands to CommonApplication.init: the core
 * app sends its crash reports to the core API like every module app.
 */
public class CrashReportCoreSenderFactory extends CrashReportSenderFactory {
}

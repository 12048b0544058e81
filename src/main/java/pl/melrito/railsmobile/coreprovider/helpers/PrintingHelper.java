/*
 * Starts a named print service in the core package with an explicit class name. The Bundle carries
 * the document content, job name, template, calling package and orientation. portrait must not be
 * null, because putBoolean unboxes it.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.Intent;
import android.os.Bundle;

public class PrintingHelper {
    public static void printDocument(String template, String data, String name, Boolean portrait) {
        Bundle bundle = new Bundle();
        bundle.putString("DOCUMENT_CONTENT", data);
        bundle.putString("NAME_OF_WORK", name);
        bundle.putString("TEMPLATE", template);
        bundle.putString("PACKAGE", PackageHelper.getAppPackageName());
        bundle.putBoolean("PRINT_AS_PORTRAIT", portrait);


        Intent intent = new Intent();
        intent.setClassName("pl.melrito.railsmobile", "pl.melrito.railsmobile.services.PrinterService");
        intent.putExtras(bundle);

        ContextHelper.getAppContext().startService(intent);
    }
}

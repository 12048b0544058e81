/*
 * Turns a document type code into its localized display name from string resources, and falls back
 * to the code itself.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import java.util.HashMap;

import pl.melrito.railsmobile.coreprovider.R;

public class DocumentTypeHelper {

    private static HashMap<String, Integer> documentTypeNames;

    static {
        documentTypeNames = new HashMap<>();
        documentTypeNames.put("HOL", R.string.document_type_hol);
        documentTypeNames.put("TOL", R.string.document_type_tol);
        documentTypeNames.put("P1Review", R.string.document_type_p1review);
        documentTypeNames.put("VehicleExclusion", R.string.document_type_vehicleexclusion);
    }

    public static String getDocumentTypeName(String documentType) {
        try {
            // For an unknown or null code the map returns null, and unboxing it to int throws.
            // That exception and a missing resource both land in the catch, which returns the code
            // as given.
            return ContextHelper.getAppContext().getResources().getString(documentTypeNames.get(documentType));
        } catch (Exception e) {
            e.printStackTrace();

            return documentType;
        }
    }
}

/*
 * Searches the compositions content provider for rows whose Name contains the given text, newest
 * createDate first, and builds one Composition per cursor row.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import android.database.Cursor;

import java.util.ArrayList;

import pl.melrito.railsmobile.coreprovider.dto.composition.Composition;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

public class CompositionManager {
    public static Composition[] findCompositionsByName(String compositionName) {
        ArrayList<Composition> compositions = new ArrayList<Composition>();

        // The text is wrapped in % on both sides, so an empty string matches every row with a
        // non-null Name; a null cursor yields an empty array.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(ContentResolverHelper.MRailsEntityTypes.CompositionsCode.getContentUri(),
                null, "Name like ?", new String[]{"%" + compositionName + "%"}, "createDate DESC");

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
            // nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                compositions.add(new Composition(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return compositions.toArray(new Composition[compositions.size()]);
    }
}

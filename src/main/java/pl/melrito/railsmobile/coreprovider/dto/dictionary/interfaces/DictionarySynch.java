package pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces;

import android.content.ContentValues;

import java.util.Date;

/**
 * Interface for dictionary objects
 */
public interface DictionarySynch {
    /**
     * Values for writing this object into its local table.
     */
    ContentValues getContentValues();

    /**
     * @return Date when were modified at backend
     */
    Date getModifyDate();
}

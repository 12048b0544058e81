package pl.melrito.railsmobile.coreprovider.dto.composition;

import android.database.Cursor;

import java.util.Date;

/**
 * A train composition saved on the device (table Composition: Id, Name, CreateDate).
 */
public class Composition {
    private long id;
    private String name;
    private Date createDate;

    /**
     * Reads the columns by position: Id, Name, CreateDate in epoch milliseconds.
     */
    public Composition(Cursor cursor) {
        // A null column leaves the field at its default: id 0, name and createDate null.
        if (!cursor.isNull(0))
            this.id = cursor.getLong(0);
        if (!cursor.isNull(1))
            this.name = cursor.getString(1);
        if (!cursor.isNull(2))
            this.createDate = new Date(cursor.getLong(2));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getCreateDate() {
        return createDate;
    }
}

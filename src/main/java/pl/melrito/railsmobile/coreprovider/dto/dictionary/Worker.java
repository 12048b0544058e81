/*
 * Worker entries come in two ways: from server JSON, or from a Cursor on the local table through
 * the Cursor constructor. They go back to the table through getContentValues, which uses the same
 * column names, stores booleans as 0/1 and stores dates as epoch milliseconds. isDriver tests the
 * Function mask, and getFullName builds the display name that toString also returns. toUser turns
 * the entry into a User, carrying the stored password hash along.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;

/**
 * Worker dictionary entry, synchronised through DictionarySynch. Function is a bit mask of the
 * worker's roles (1 = locomotive driver); Password is the MD5 hex of the password, used for
 * offline login.
 */
public class Worker implements DictionarySynch {
    /** Function bit of a locomotive driver. */
    public static final int FUNCTION_DRIVER = 1;

    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("FirstName")
    private String firstName;

    @Expose
    @SerializedName("LastName")
    private String lastName;

    @Expose
    @SerializedName("Position")
    private String position;

    @Expose
    @SerializedName("Function")
    private Integer function;

    @Expose
    @SerializedName("Password")
    private String password;

    @Expose
    @SerializedName("Content")
    private String content;

    @Expose
    @SerializedName("IsDeleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("ModifyDate")
    private Date modifyDate;

    @Expose
    @SerializedName("PIN")
    private String pin;

    /**
     * Gson can create instances through this constructor before filling the fields.
     */
    public Worker() {
    }

    /**
     * Reads the Worker table's columns by position: Id, FirstName, LastName, Position, Function,
     * Password, Content, IsDeleted, ModifyDate, PIN.
     */
    public Worker(Cursor cursor) {
        // Each column is read only when it is not NULL, so a NULL column leaves its field null
        // instead of the 0 or false the cursor getters would give.
        if (!cursor.isNull(0))
            this.setId(cursor.getString(0));
        if (!cursor.isNull(1))
            this.setFirstName(cursor.getString(1));
        if (!cursor.isNull(2))
            this.setLastName(cursor.getString(2));
        if (!cursor.isNull(3))
            this.setPosition(cursor.getString(3));
        if (!cursor.isNull(4))
            this.setFunction(cursor.getInt(4));
        if (!cursor.isNull(5))
            this.setPassword(cursor.getString(5));
        if (!cursor.isNull(6))
            this.setContent(cursor.getString(6));
        // Only a stored 1 means deleted; 0 or any other number gives false.
        if (!cursor.isNull(7))
            this.setIsDeleted(cursor.getLong(7) == 1);
        if (!cursor.isNull(8))
            this.setModifyDate(new Date(cursor.getLong(8)));
        // PIN is the tenth column and is read only when the cursor has it, so a query that selects
        // just the first nine columns still works.
        if (cursor.getColumnCount() > 9 && !cursor.isNull(9))
            this.setPin(cursor.getString(9));
    }

    @Override
    public ContentValues getContentValues() {
        // The capacity of 10 matches the ten columns put below.
        ContentValues values = new ContentValues(10);
        values.put("Id", this.getId());
        values.put("FirstName", this.getFirstName());
        values.put("LastName", this.getLastName());
        values.put("Position", this.getPosition());
        values.put("Function", this.getFunction());
        values.put("Password", this.getPassword());
        values.put("Content", this.getContent());
        // A null IsDeleted is stored as 0, meaning not deleted.
        values.put("IsDeleted", this.getIsDeleted() != null && this.getIsDeleted() ? 1 : 0);
        // The date is stored as epoch milliseconds, and an explicit NULL is stored when it is
        // missing, so an update clears an old value.
        if (this.getModifyDate() != null)
            values.put("ModifyDate", this.getModifyDate().getTime());
        else
            values.putNull("ModifyDate");
        values.put("PIN", this.getPin());
        return values;
    }

    public boolean isDriver() {
        // Masking tests only the driver bit. For example, function 5 (binary 101) gives 5 & 1 = 1,
        // a driver, while 4 (binary 100) gives 0, not a driver. A null function is never a driver.
        return function != null && (function & FUNCTION_DRIVER) == FUNCTION_DRIVER;
    }

    /**
     * The worker as a user that logs in offline with their id as login.
     */
    public User toUser() {
        // Login and passed login are both the worker id. The password field is passed on unchanged
        // as the user's MD5 password.
        User user = new User();
        user.setLogin(getId());
        user.setPassedLogin(getId());
        user.setFullName(getFullName());
        user.setUserMD5Password(getPassword());
        return user;
    }

    public String getFullName() {
        // Missing names are skipped, and the space is added only between two parts. First name "A"
        // with last name "B" gives "A B", a last name alone gives "B", and both null give "".
        StringBuilder sb = new StringBuilder();
        if (firstName != null)
            sb.append(firstName);
        if (lastName != null) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(lastName);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Returns the same text as getFullName, so it is an empty string when both names are null.
        return getFullName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Integer getFunction() {
        return function;
    }

    public void setFunction(Integer function) {
        this.function = function;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}

/*
 * Incident realization states, each holding a numeric code and a display-string resource id. A
 * static table built when the class loads maps codes back to constants, and getName resolves the
 * label through the application context.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

import android.util.SparseArray;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

public enum IncidentRealizeStatusEnum {
    NEW(1, R.string.enum_incident_new),
    INPROGRESS(2, R.string.enum_incident_inprogress),
    REALIZED(3, R.string.enum_incident_realized);

    /**
     * Filled once during class initialization, keyed by codes 1 to 3, so get needs no prior setup.
     */
    private static SparseArray<IncidentRealizeStatusEnum> map = new SparseArray<IncidentRealizeStatusEnum>();
    static {
        for (IncidentRealizeStatusEnum irse : IncidentRealizeStatusEnum.values()) {
            map.put(irse.getValue(), irse);
        }
    }
    /**
     * Returns null for a code with no constant; for example, get(0) and get(4) both give null.
     */
    public static IncidentRealizeStatusEnum get(int enumValue) {
        return map.get(enumValue);
    }

    private final int value;
    private final int name;

    IncidentRealizeStatusEnum(int value, int name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Needs ContextHelper to already hold an application context, and reads the string again on
     * every call.
     */
    public String getName() {
        return ContextHelper.getAppContext().getString(this.name);
    }
}

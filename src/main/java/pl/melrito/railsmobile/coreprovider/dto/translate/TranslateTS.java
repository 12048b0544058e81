/*
 * One entry of a label's translation list, filled by Gson from the Location, Value and Suggestion
 * keys or through its setters. value has a setter but no getter, so it is read only through the
 * public field.
 */
package pl.melrito.railsmobile.coreprovider.dto.translate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A suggested translation of a label's text for one location (language abbreviation).
 */
public class TranslateTS {

    @Expose
    @SerializedName("Location")
    public String location;

    @Expose
    @SerializedName("Value")
    public String value;

    @Expose
    @SerializedName("Suggestion")
    public String suggestion;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }
}

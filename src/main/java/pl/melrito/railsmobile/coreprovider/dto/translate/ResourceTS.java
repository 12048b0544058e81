/*
 * Carries one screen label as JSON. The constructor fills the label's own data, while the list of
 * translations arrives separately, through setTranslate or through Gson parsing. All fields are
 * public; getters exist only for the key, value, package and translations.
 */
package pl.melrito.railsmobile.coreprovider.dto.translate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One label shown on a screen: its resource key and id, its text, the screen and application it
 * belongs to, and the suggested translations of that text.
 */
public class ResourceTS {

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("Id")
    public int id;

    @Expose
    @SerializedName("Value")
    public String value;

    @Expose
    @SerializedName("ActivityClass")
    public String activityClass;

    @Expose
    @SerializedName("AplicationPackage")
    public String aplicationPackage;

    @Expose
    @SerializedName("Description")
    public String description;

    @Expose
    @SerializedName("Translate")
    public List<TranslateTS> translate;

    /**
     * The constructor leaves translate null until setTranslate or parsing fills it.
     */
    public ResourceTS(String key, int id, String value, String activityClass, String aplicationPackage, String description) {
        this.key = key;
        this.id = id;
        this.value = value;
        this.activityClass = activityClass;
        this.aplicationPackage = aplicationPackage;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getAplicationPackage() {
        return aplicationPackage;
    }

    /**
     * Returns null when no translations were set or parsed.
     */
    public List<TranslateTS> getTranslate() {
        return translate;
    }

    public void setTranslate(List<TranslateTS> translate) {
        this.translate = translate;
    }
}

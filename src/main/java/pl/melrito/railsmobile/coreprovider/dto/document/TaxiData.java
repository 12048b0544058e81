/*
 * Carries one record decoded from JSON by Gson, with each field tied to a fixed key such as
 * "SymbolZlec" or "Trasa_od" and two Date fields. Every field is marked @Expose, so all of them
 * are kept even when Gson is set to skip fields without that annotation. The fields are public as
 * well as reachable through getters and setters, so callers may bypass the accessors; neither path
 * validates anything.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TaxiData implements Serializable {

    /**
     * Primitive int, so a JSON object without an "Id" key yields 0.
     */
    @Expose
    @SerializedName(value = "Id")
    public int Id;

    @Expose
    @SerializedName(value = "SymbolZlec")
    public String SymbolZlec;

    /**
     * The Date fields are built from JSON text by the Gson instance's date handling, so the
     * incoming format must match what that instance expects or parsing fails.
     */
    @Expose
    @SerializedName(value = "Data_rozpt")
    public Date Data_rozpt;

    @Expose
    @SerializedName(value = "Data_zakont")
    public Date Data_zakont;

    @Expose
    @SerializedName(value = "Trasa_od")
    public String Trasa_od;

    @Expose
    @SerializedName(value = "Trasa_do")
    public String Trasa_do;

    @Expose
    @SerializedName(value = "Wydzial")
    public String Wydzial;

    @Expose
    @SerializedName(value = "ZestawOsob")
    public String ZestawOsob;


    public Date getData_rozpt() {
        return Data_rozpt;
    }

    public void setData_rozpt(Date data_rozpt) {
        this.Data_rozpt = data_rozpt;
    }

    public Date getData_zakont() {
        return Data_zakont;
    }

    public void setData_zakont(Date data_zakont) {
        this.Data_zakont = data_zakont;
    }

    public int getId() {
        return Id;
    }

    /**
     * The parameter id differs from the field Id only in case, so this bare assignment reaches the
     * field.
     */
    public void setId(int id) {
        Id = id;
    }

    public String getSymbolZlec() {
        return SymbolZlec;
    }

    public void setSymbolZlec(String symbolZlec) {
        SymbolZlec = symbolZlec;
    }

    public String getTrasa_od() {
        return Trasa_od;
    }

    public void setTrasa_od(String trasa_od) {
        Trasa_od = trasa_od;
    }

    public String getTrasa_do() {
        return Trasa_do;
    }

    public void setTrasa_do(String trasa_do) {
        Trasa_do = trasa_do;
    }

    public String getWydzial() {
        return Wydzial;
    }

    public void setWydzial(String wydzial) {
        Wydzial = wydzial;
    }

    public String getZestawOsob() {
        return ZestawOsob;
    }

    public void setZestawOsob(String zestawOsob) {
        ZestawOsob = zestawOsob;
    }
}

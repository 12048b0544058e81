/*
 * Adds to the inherited R25Base fields the id, document number, source station name and car count
 * of one search hit. Gson fills these fields from the annotated JSON keys.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FindR25DocResult extends R25Base implements Serializable
{
    /**
     * id and trainCarCount are primitive ints, so a missing key leaves 0. Their Integer accessors
     * box the value on read, and passing null to setId or setTrainCarCount throws
     * NullPointerException on unboxing.
     */
    @SerializedName(value = "Id")
    @Expose
    private int id;

    @SerializedName(value = "DocumentNo")
    @Expose
    private String documentNo;

    @SerializedName(value = "FromStationName")
    @Expose
    private String fromStationName;

    @SerializedName(value = "TrainCarCount")
    @Expose
    private int trainCarCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        this.documentNo = documentNo;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public void setFromStationName(String fromStationName) {
        this.fromStationName = fromStationName;
    }

    public void setTrainCarCount(Integer trainCarCount){
        this.trainCarCount = trainCarCount;
    }

    public Integer getTrainCarCount(){
        return trainCarCount;
    }

    /**
     * Prints only this class's four fields, not the inherited ones. For id 5, documentNo "A1",
     * fromStationName "X" and 3 cars it gives FindR25DocResult{id=5, documentNo='A1',
     * fromStationName='X', trainCarCount=3}.
     */
    @Override
    public String toString() {
        return "FindR25DocResult{" +
                "id=" + id +
                ", documentNo='" + documentNo + '\'' +
                ", fromStationName='" + fromStationName + '\'' +
                ", trainCarCount=" + trainCarCount +
                '}';
    }
}

/*
 * Holds a KPDT number, id and panel number for Java serialization. It has no Gson annotations, and
 * panelNo is a String here, whereas FoundKPDTData holds an Integer.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import java.io.Serializable;

public class KPDTSimpleData implements Serializable {

    private String kpdtNo;

    public String getKpdtNo() {
        return kpdtNo;
    }

    public void setKpdtNo(String kpdtNo) {
        this.kpdtNo = kpdtNo;
    }

    private Integer kpdtId;

    public Integer getKpdtId() {
        return kpdtId;
    }

    public void setKpdtId(Integer kpdtId) {
        this.kpdtId = kpdtId;
    }

    private String panelNo;

    public String getPanelNo() {
        return panelNo;
    }

    public void setPanelNo(String panelNo) {
        this.panelNo = panelNo;
    }
}

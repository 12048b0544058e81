/*
 * Pairs four document states with a numeric code from 1 to 4 and a string resource id; getValue
 * exposes the code, while the resource id is kept but not read here.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

import pl.melrito.railsmobile.coreprovider.R;

public enum BtcDocumentStatus {
    DocumentStatePrepared(1, R.string.enum_btc_document_status_new),
    DocumentStateAccepted(2, R.string.enum_btc_document_status_prepared),
    DocumentStateClosed(3, R.string.enum_btc_document_status_closed),
    DocumentStateAborted(4, R.string.enum_btc_document_status_accepted);

    private final int value;
    private final int name;

    BtcDocumentStatus(int value, int name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks up R7DocumentStatus by declaration position, not by code: get(0) yields its
     * DocumentStatePrepared, and get(4) throws ArrayIndexOutOfBoundsException.
     */
    public static R7DocumentStatus get(int i){
        return R7DocumentStatus.values()[i];
    }
}

/*
 * Four document states, each carrying a numeric code from 1 to 4.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum R7DocumentStatus {
    DocumentStatePrepared(1),
    DocumentStateAccepted(2),
    DocumentStateClosed(3),
    DocumentStateAborted(4);

    private final int value;

    R7DocumentStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Indexes by declaration position, so get(0) gives DocumentStatePrepared (code 1), and get(4)
     * throws.
     */
    public static R7DocumentStatus get(int i){
        return R7DocumentStatus.values()[i];
    }
}

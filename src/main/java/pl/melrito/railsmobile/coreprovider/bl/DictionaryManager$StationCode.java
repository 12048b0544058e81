package pl.melrito.railsmobile.coreprovider.bl;

/**
 * Each constant names the station column that findStations filters with LIKE.
 */
public enum DictionaryManager$StationCode {
    UicCode("UicCode"),
    SlkCode("SlkCode"),
    PlkCode("PlkCode"),
    DeCode("DeCode");

    private String column;

    DictionaryManager$StationCode(String column) {
        this.column = column;
    }


    public String getColumn() {
        return column;
    }

}

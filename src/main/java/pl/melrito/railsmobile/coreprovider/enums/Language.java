package pl.melrito.railsmobile.coreprovider.enums;

/**
 * The languages the app is written in, with their lowercase ISO code.
 */
public enum Language {
    PL("pl"),
    EN("en"),
    DE("de");

    /**
     * The code as the app uses it, e.g. DE gives "de".
     */
    private final String abbreviation;

    Language(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}

package pl.melrito.railsmobile.coreprovider.helpers;

public class StringHelper {

    /**
     * Joins the non-empty parts with the separator, e.g. join("/", "EU07", null, "303E") gives
     * "EU07/303E".
     */
    public static String join(String separator, Object... parts) {
        // A null parts array gives "". A part whose toString() is empty is skipped like null.
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part == null || part.toString().isEmpty())
                    continue;
                if (sb.length() > 0)
                    sb.append(separator);
                sb.append(part);
            }
        }
        return sb.toString();
    }
}

/*
 * The Polish locale and the Europe/Warsaw time zone, held as shared constants.
 */
package pl.melrito.railsmobile.coreprovider.config;

import java.util.Locale;
import java.util.TimeZone;

public class GlobalInfo {
    public static final Locale POLISH_LOCALE = new Locale("pl", "PL");
    public static final TimeZone WARSAW_TIME_ZONE = TimeZone.getTimeZone("Europe/Warsaw");
}

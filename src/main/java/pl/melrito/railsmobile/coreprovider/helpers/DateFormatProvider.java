package pl.melrito.railsmobile.coreprovider.helpers;

import java.text.SimpleDateFormat;

/**
 * The date formats shown to the user and sent to the business API; the same instances as
 * DateHelpers.
 */
public class DateFormatProvider {
    /**
     * SimpleDateFormat keeps state while it formats, so these shared instances should be used from
     * one thread at a time.
     */
    public static final SimpleDateFormat dateFormat = DateHelpers.dateFormat;
    public static final SimpleDateFormat datetimeFormat = DateHelpers.isoDateTimeFormat;
}

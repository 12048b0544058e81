package pl.melrito.railsmobile.coreprovider.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns JSON strings into Date, Timestamp or java.sql.Date. It tries several patterns in turn and
 * falls back to ISO 8601.
 */
class GsonHelper$DateAdapterWithMultiDeserializer implements JsonDeserializer, JsonSerializer<Date> {

    private final DateFormat usFormat;
    private final DateFormat localFormat;
    /**
     * These formats belong to this instance and are used under its lock, as its own two formats
     * are. They are tried after those two, in order, and the first one that reads the whole text
     * wins.
     */
    private final DateFormat[] fallbackFormats =
            new DateFormat[] {
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US),
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
            };

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json, typeOfT, context);
    }

    /**
     * Without a pattern, both formats use the MEDIUM date and time style.
     */
    GsonHelper$DateAdapterWithMultiDeserializer() {
        this.usFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        this.localFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    GsonHelper$DateAdapterWithMultiDeserializer(String datePattern) {
        this.usFormat = new SimpleDateFormat(datePattern, Locale.US);
        this.localFormat = new SimpleDateFormat(datePattern);
    }

    public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Objects, arrays and JSON null are not primitives, so they are rejected here.
        if(!(json instanceof JsonPrimitive )) {
            throw new JsonParseException("The date should be a string value");
        } else {
            Date date = parseDate(json);
            // The type is matched by identity. Any other target type throws
            // IllegalArgumentException, not JsonParseException.
            if(typeOfT == Date.class) {
                return date;
            } else if(typeOfT == Timestamp.class) {
                return new Timestamp(date.getTime());
            } else if(typeOfT == java.sql.Date.class) {
                return new java.sql.Date(date.getTime());
            } else {
                throw new IllegalArgumentException(this.getClass() + " cannot deserialize to " + typeOfT);
            }
        }
    }

    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // SimpleDateFormat is not thread-safe, so formatting runs under this instance's lock.
        // Output always comes from the US-locale format.
        synchronized(this.localFormat) {
            String dateFormatAsString = this.usFormat.format(src);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    private Date parseDate(JsonElement json) {
        synchronized(this.localFormat) {
            DateFormat[] formatsFacklFormats = new DateFormat[fallbackFormats.length + 2];
            formatsFacklFormats[0] = this.usFormat;
            formatsFacklFormats[1] = this.localFormat;
            System.arraycopy(fallbackFormats, 0, formatsFacklFormats, 2, fallbackFormats.length);

            for (DateFormat format: formatsFacklFormats) {
                // A pattern that stops before the end of the text does not count, so a zone-less
                // pattern does not take a zoned ISO 8601 time as local time.
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(json.getAsString(), position);
                if (date != null && position.getIndex() == json.getAsString().length()) {
                    return date;
                }
            }

            // ISO 8601 parsing is tried last. If it fails as well, the original text is reported
            // in a JsonSyntaxException.
            try {
                return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
            } catch (ParseException pe) {
                throw new JsonSyntaxException(json.getAsString(), pe);
            }
        }
    }

    public String toString() {
        return GsonHelper$DateAdapterWithMultiDeserializer.class.getSimpleName() + '(' + this.localFormat.getClass().getSimpleName() + ')';
    }
}

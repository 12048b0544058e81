/*
 * Builds three Gson instances keyed by a type name, caches them, and supplies the date adapters
 * they use. Each instance is created on its first request and then reused, so options passed on
 * later calls do not change it. Dates are written with a fixed pattern that ends in a numeric zone
 * offset such as +0100. When reading, the Default and Nullable instances try several formats and
 * then ISO 8601. The Locale instance instead checks the text against its pattern before ISO 8601
 * reads it. Both adapters keep their SimpleDateFormat objects under a lock.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.TimeZone;

import pl.melrito.railsmobile.coreprovider.config.GlobalInfo;

public class GsonHelper {
    /**
     * Each cached instance belongs to one type name; createGson builds it on first use and every
     * caller then shares it.
     */
    private static Gson defaultGson;
    private static Gson nullableGson;
    private static Gson localeGson;

    public static Gson getGson() {
        return GsonHelper.createGson("Default", false);
    }

    public static Gson getNullableGson() {
        return GsonHelper.createGson("Nullable", false);
    }

    /**
     * Returns the cached instance for "Locale" or "Nullable", and the default one for any other
     * name; a null name makes the string switch throw NullPointerException. prettyPrint takes
     * effect only for the Locale instance, and only on the call that first builds it.
     */
    public static Gson createGson(String gsonType, boolean prettyPrint){
        Gson gson;

        switch (gsonType) {
            case "Locale":
                if (localeGson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    gsonBuilder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter("yyyy-MM-dd'T'HH:mm:ss.SSSZ", GlobalInfo.POLISH_LOCALE, GlobalInfo.WARSAW_TIME_ZONE));

                    if (prettyPrint) {
                        gsonBuilder.setPrettyPrinting();
                    }

                    localeGson = gsonBuilder.create();
                }

                gson = localeGson;

                break;
            case "Nullable":
                if (nullableGson == null) {
                    // Same as the default instance, but it writes null fields too.
                    nullableGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").registerTypeAdapter(Date.class, new DateAdapterWithMultiDeserializer("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).serializeNulls().create();
                }
                gson = nullableGson;
                break;
            default:
                if (defaultGson == null) {
                    defaultGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").registerTypeAdapter(Date.class, new DateAdapterWithMultiDeserializer("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).create();
                }
                gson = defaultGson;
                break;
        }

        return gson;
    }

    /**
     * Date adapter for the Locale instance. It writes dates with the given pattern, locale and
     * time zone, which here are the Polish locale and the Warsaw time zone from GlobalInfo.
     */
    static class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer {

        private final DateFormat utcFormat;

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeDate(json, typeOfT, context);
        }

        public GsonUTCDateAdapter(String datePattern, Locale locale, TimeZone timeZone) {
            utcFormat = new SimpleDateFormat(datePattern, locale);
            utcFormat.setTimeZone(timeZone);
        }

        /**
         * SimpleDateFormat keeps mutable state, so formatting and parsing are synchronized on the
         * adapter.
         */
        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(utcFormat.format(date));
        }

        /**
         * Anything other than a JSON primitive is rejected. The parsed Date is returned as is, or
         * rewrapped as a Timestamp or a java.sql.Date with the same milliseconds. Any other target
         * type throws IllegalArgumentException.
         */
        public synchronized Date deserializeDate(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            if(!(jsonElement instanceof JsonPrimitive )) {
                throw new JsonParseException("The date should be a string value");
            } else {
                Date date = parseDate(jsonElement);
                if(type == Date.class) {
                    return date;
                } else if(type == Timestamp.class) {
                    return new Timestamp(date.getTime());
                } else if(type == java.sql.Date.class) {
                    return new java.sql.Date(date.getTime());
                } else {
                    throw new IllegalArgumentException(this.getClass() + " cannot deserialize to " + type);
                }
            }
        }

        private synchronized Date parseDate(JsonElement jsonElement) {
            try {
                // The pattern parse serves only as a check, and the returned date comes from
                // ISO8601Utils reading the text from position 0. A ParseException from either step
                // becomes a JsonSyntaxException.
                utcFormat.parse(jsonElement.getAsString());
                return ISO8601Utils.parse(jsonElement.getAsString(), new ParsePosition(0));
            } catch (ParseException e) {
                throw new JsonSyntaxException(jsonElement.getAsString(), e);
            }
        }

        public String toString() {
            return DateAdapterWithMultiDeserializer.class.getSimpleName() + '(' + this.utcFormat.getClass().getSimpleName() + ')';
        }
    }

    /**
     * Date adapter for the Default and Nullable instances. It writes dates with usFormat and reads
     * them by trying a list of formats, then ISO 8601.
     */
    static class DateAdapterWithMultiDeserializer implements JsonDeserializer, JsonSerializer<Date> {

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
         * Without a pattern, both formats use the medium date and time style, one in Locale.US and
         * one in the default locale.
         */
        DateAdapterWithMultiDeserializer() {
            this.usFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
            this.localFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        }

        /**
         * With a pattern, the US-locale copy writes dates, and both copies come first in the
         * parsing order.
         */
        DateAdapterWithMultiDeserializer(String datePattern) {
            this.usFormat = new SimpleDateFormat(datePattern, Locale.US);
            this.localFormat = new SimpleDateFormat(datePattern);
        }

        /**
         * Maps to the same types as the Locale adapter. It has no lock of its own, because
         * parseDate takes one.
         */
        public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if(!(json instanceof JsonPrimitive )) {
                throw new JsonParseException("The date should be a string value");
            } else {
                Date date = parseDate(json);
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
            // Formatting and parsing share the lock on localFormat, because usFormat, localFormat
            // and the fallback formats all hold mutable state.
            synchronized(this.localFormat) {
                return new JsonPrimitive(this.usFormat.format(src));
            }
        }

        private Date parseDate(JsonElement json) {
            synchronized(this.localFormat) {
                // The formats are tried in this order: usFormat, localFormat, then fallbackFormats
                // as listed. A fresh array is built on each call.
                DateFormat[] allFormats = new DateFormat[fallbackFormats.length + 2];
                allFormats[0] = this.usFormat;
                allFormats[1] = this.localFormat;
                System.arraycopy(fallbackFormats, 0, allFormats, 2, fallbackFormats.length);

                for (DateFormat format: allFormats) {
                    // A pattern that stops before the end of the text does not count, so a zone-less
                    // pattern does not take a zoned ISO 8601 time as local time.
                    ParsePosition position = new ParsePosition(0);
                    Date date = format.parse(json.getAsString(), position);
                    // For example, text with a date, a T and seconds but no fraction or offset
                    // fails every format that expects milliseconds. The fourth fallback, which
                    // stops at seconds, then reads it.
                    if (date != null && position.getIndex() == json.getAsString().length()) {
                        return date;
                    }
                }

                // Reached only when no format reads the whole text. ISO8601Utils is the last
                // attempt, and its ParseException comes out as a JsonSyntaxException carrying the
                // text.
                try {
                    return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
                } catch (ParseException pe) {
                    throw new JsonSyntaxException(json.getAsString(), pe);
                }
            }
        }

        public String toString() {
            return DateAdapterWithMultiDeserializer.class.getSimpleName() + '(' + this.localFormat.getClass().getSimpleName() + ')';
        }
    }
}

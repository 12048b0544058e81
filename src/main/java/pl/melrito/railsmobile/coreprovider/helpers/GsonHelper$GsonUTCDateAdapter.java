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
import java.util.TimeZone;

class GsonHelper$GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer {

    private final DateFormat utcFormat;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json, typeOfT, context);
    }

    /**
     * utcFormat uses whatever time zone is passed in, for both formatting and parsing.
     */
    public GsonHelper$GsonUTCDateAdapter(String datePattern, Locale locale, TimeZone timeZone) {
        utcFormat = new SimpleDateFormat(datePattern, locale);
        utcFormat.setTimeZone(timeZone);
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(utcFormat.format(date));
    }

    public synchronized Date deserializeDate(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Objects, arrays and JSON null are rejected. Only Date, Timestamp and java.sql.Date are
        // produced, and any other target type throws IllegalArgumentException.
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
            // The result of this parse is discarded. It only gates the input: text the pattern
            // cannot read throws ParseException here. The returned Date comes from ISO8601Utils,
            // so the configured time zone does not affect it.
            utcFormat.parse(jsonElement.getAsString());
            return ISO8601Utils.parse(jsonElement.getAsString(), new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonSyntaxException(jsonElement.getAsString(), e);
        }
    }

    public String toString() {
        return GsonHelper$DateAdapterWithMultiDeserializer.class.getSimpleName() + '(' + this.utcFormat.getClass().getSimpleName() + ')';
    }
}

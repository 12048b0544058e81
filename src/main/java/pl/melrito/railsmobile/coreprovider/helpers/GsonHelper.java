package pl.melrito.railsmobile.coreprovider.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.config.GlobalInfo;

public class GsonHelper {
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
     * Each type is built once and then cached. prettyPrint is read only when the "Locale" instance
     * is first created, and later calls get the cached instance whatever the flag. Any unknown
     * type gets the default instance, and a null type throws from the switch.
     */
    public static Gson createGson(String gsonType, boolean prettyPrint){
        Gson gson;

        switch (gsonType) {
            case "Locale":
                if (localeGson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    // Dates are written and read with the Polish locale and the Warsaw time zone,
                    // not the device defaults.
                    gsonBuilder.registerTypeAdapter(Date.class, new GsonHelper$GsonUTCDateAdapter("yyyy-MM-dd'T'HH:mm:ss.SSSZ", GlobalInfo.POLISH_LOCALE, GlobalInfo.WARSAW_TIME_ZONE));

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
                    nullableGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").registerTypeAdapter(Date.class, new GsonHelper$DateAdapterWithMultiDeserializer("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).serializeNulls().create();
                }
                gson = nullableGson;
                break;
            default:
                if (defaultGson == null) {
                    defaultGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").registerTypeAdapter(Date.class, new GsonHelper$DateAdapterWithMultiDeserializer("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).create();
                }
                gson = defaultGson;
                break;
        }

        return gson;
    }
}

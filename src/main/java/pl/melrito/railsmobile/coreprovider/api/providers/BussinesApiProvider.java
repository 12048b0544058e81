package pl.melrito.railsmobile.coreprovider.api.providers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.melrito.railsmobile.coreprovider.api.interfaces.ApiDocumentInterface;
import pl.melrito.railsmobile.coreprovider.api.interfaces.ApiInfoInterface;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Bussiness api provider singleton class.
 * <p>
 * This class is used to initialize the API provider and provide the API interface instance.
 */
public class BussinesApiProvider {
    /**
     * Built on first getInstance call and rebuilt in place by refresh.
     */
    private static BussinesApiProvider instance;

    String authToken;
    protected Retrofit retrofit = null;
    ApiDocumentInterface documentApi;
    ApiInfoInterface infoApi;

    protected BussinesApiProvider() {
        initialize();
    }

    /**
     * Get the singleton instance of the BussinesApiProvider
     *
     * @return BussinesApiProvider instance
     */
    public static BussinesApiProvider getInstance() {
        if (instance == null) {
            instance = new BussinesApiProvider();
        }
        return instance;
    }

    /**
     * Initialize the API provider
     */
    protected void initialize() {
        authToken = ConfigHelper.getApiKey();


        // Z writes and expects an offset such as +0100, with no colon.
        Gson gson = new GsonBuilder().setDateFormat(DateFormat.SHORT).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers, but never bodies; the token header
        // is logged with its value redacted.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        httpLoggingInterceptor.redactHeader("Authorization-Token");

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            // The token is read from the field on each request, not captured when the client is
            // built.
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                // With no API key configured, the header is left out rather than sent empty.
                if (authToken != null) {
                    requestBuilder.header("Authorization-Token", authToken);
                }


                Request request = requestBuilder.method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });

        httpClient.addInterceptor(new GzipInterceptor());
        httpClient.addInterceptor(httpLoggingInterceptor);
        httpClient.connectTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = httpClient.build();


        retrofit = new Retrofit.Builder()
                .baseUrl(ConfigHelper.getConfig().getServiceUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        initServices();
    }

    /**
     * Creates the Retrofit services from retrofit; modules override it to add their own.
     */
    protected void initServices() {
        documentApi = retrofit.create(ApiDocumentInterface.class);
        infoApi=retrofit.create(ApiInfoInterface.class);
    }

    /**
     * Get the ApiDocumentInterface instance
     *
     * @return ApiDocumentInterface instance
     */
    public ApiDocumentInterface getDocumentApi() {
        return documentApi;
    }

    public ApiInfoInterface getInfoApi() {
        return infoApi;
    }

    /**
     * Rebuilds the client, Retrofit and both API instances from current ConfigHelper values; API
     * references taken before this call keep the previous service URL.
     */
    public void reinitApi() {

        initialize();
    }
}

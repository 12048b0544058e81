/*
 * Wraps a Retrofit client for the core API behind a lazily created shared instance, and turns each
 * public call into one asynchronous request. Construction takes an OkHttp client with equal
 * connect, read and write timeouts; initRetrofit then reads the API key into authToken, derives a
 * client carrying an interceptor that stamps that token on each request, and creates the
 * AppsApiInterface proxy against the configured base URL. Public methods build the request model
 * or multipart parts, enqueue the call, and pass the result to the caller's callback or to nested
 * callbacks that only log. Because the interceptor reads authToken at send time, a reinit that
 * changes the key also affects clients built earlier.
 */
package pl.melrito.railsmobile.coreApi.providers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.acra.sender.ReportSenderException;

import pl.melrito.railsmobile.coreApi.interfaces.AppsApiInterface;
import pl.melrito.railsmobile.coreApi.models.DeviceInfoModel;
import pl.melrito.railsmobile.coreApi.models.RequestDemoResponse;
import pl.melrito.railsmobile.coreprovider.CommonApplication;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericCallback;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateSuggestions;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CoreApiProvider {

  /** System property holding the core API's base URL; without it the vendor's URL is used. */
  public static final String BASE_URL_PROPERTY = "railsmobile.coreApiUrl";

  /**
   * Read by AuthTokenInterceptor on every request; while null, no token header is sent.
   */
  String authToken;
  /**
   * Created on the first getInstance call and returned unchanged afterwards.
   */
  private static CoreApiProvider instance;
  /**
   * Timeout in seconds for the shared instance; create lets callers choose another value for a
   * separate provider.
   */
  private static int timeoutSeconds = 15;
  private AppsApiInterface api;


  /**
   * The shared provider is built once with 15-second timeouts; later changes to the API key need
   * reinit, not a new getInstance call.
   */
  public static CoreApiProvider getInstance() {
    if(instance == null) {
      instance = create(timeoutSeconds);
    }
    return instance;
  }

  /**
   * Returns a new provider that is never stored as the shared instance; sendDb uses this to get a
   * longer timeout for one upload.
   */
  public static CoreApiProvider create(int timeoutSecs) {
    OkHttpClient okClient = createClient(timeoutSecs);
    return new CoreApiProvider(okClient);
  }

  Retrofit retrofit = null;
  private final OkHttpClient okClient;

  /**
   * Runs initRetrofit before returning, so api is non-null on any constructed provider.
   */
  private CoreApiProvider(OkHttpClient okClient) {
    this.okClient = okClient;
    initRetrofit();
  }

  public AppsApiInterface getApi() {
    return api;
  }

  private static OkHttpClient createClient(int timeoutSecs) {
    return new OkHttpClient()
        .newBuilder()
        .connectTimeout(timeoutSecs, TimeUnit.SECONDS)
        .readTimeout(timeoutSecs, TimeUnit.SECONDS)
        .writeTimeout(timeoutSecs, TimeUnit.SECONDS)
        .build();
  }

  /**
   * The token is read before the client is built; the interceptor keeps a reference to this
   * provider rather than a copy of the token.
   */
  protected void initRetrofit() {

    authToken = ConfigHelper.getApiKey();

    // Date fields in request and response bodies use the explicit pattern with milliseconds and a
    // numeric zone offset.
    Gson gson =
        new GsonBuilder()
            .setDateFormat(DateFormat.SHORT)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    // Built on the client handed to the constructor, so its timeouts (create(timeout)) hold.
    OkHttpClient.Builder okHttpClientBuilder = okClient.newBuilder();
    // Derived from okClient, so repeated reinit calls do not stack interceptors on the original
    // client.
    okHttpClientBuilder.addInterceptor(new AuthTokenInterceptor(this));
    OkHttpClient client = okHttpClientBuilder.build();

    // The base URL can be overridden with the system property; Retrofit rejects a base URL that
    // does not end in '/'.
    retrofit =
        new Retrofit.Builder().baseUrl(System.getProperty(BASE_URL_PROPERTY, "https://api.provider.example/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build();

    // Replaced on every init; calls already enqueued on the old proxy keep running on the old
    // client.
    api = retrofit.create(AppsApiInterface.class);
  }

  /**
   * Tu jest config nie wewnetrzny a z API
   *
   * @param responseBodyCallback callback
   */
  public void getConfig(Callback<Config> responseBodyCallback) {
    // A freshly constructed model describes this device; the config returned by the server reaches
    // the caller's callback.
    DeviceInfoModel infoModel = new DeviceInfoModel();

    Call<Config> deviceInfo = api.getMyConfig(infoModel);
    deviceInfo.enqueue(responseBodyCallback);
  }

  /**
   * Wysyla prosbe o demo z podanym adresem e-mail
   *
   * @param email adres e-mail
   * @param responseBodyCallback Callback
   */
  public void requestDemo(String email, Callback<RequestDemoResponse> responseBodyCallback) {
    DeviceInfoModel infoModel = new DeviceInfoModel();
    // Only the e-mail is set here; the other fields keep whatever the model's constructor gives
    // them.
    infoModel.setRequestDemoEmail(email);
    Call<RequestDemoResponse> deviceInfo = api.requestDemo(infoModel);
    deviceInfo.enqueue(responseBodyCallback);
  }

  /**
   * wysyla db na serwer
   *
   * @param dataBaseFile wysyłany plik
   * @param responseBodyCallback odpowiedz
   */
  public void sendDb(File dataBaseFile, RailsGenericCallback<Object> responseBodyCallback) {
    // The file is the raw request body, sent as a multipart part named after the file itself.
    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octect-stream"), dataBaseFile);
    MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", dataBaseFile.getName(), fileBody);
    RequestBody subjectPart = RequestBody.create(MultipartBody.FORM, "Hello Darkness my old friend.");
    // 6 * 60 = 360 seconds, compared with the shared instance's 15.
    int timeout = 6 * 60; // sekundy
    // A separate provider so a large upload is not cut off by the shared timeout; it reads the API
    // key itself and leaves the singleton untouched.
    CoreApiProvider uploadProvider = CoreApiProvider.create(timeout);
    Call<GenericResponse<Object>> bodyCall = uploadProvider.api.sendDb(dataBaseFile.getName(), subjectPart, filePart);
    bodyCall.enqueue(responseBodyCallback);
  }

  public void sendCrashReport(String application, String json) {
    // Resolved lazily and cached; it stays "Unknown" if no identifier could be read.
    String deviceId = CommonApplication.getDeviceId();
    Call<ResponseBody> responseCall = api.sendCrashReport(deviceId, application, json);

    // Results are only logged; the caller is never told whether the report arrived.
    responseCall.enqueue(new CrashReportCallback(this));
  }


  public void putMyInfo(DeviceInfoModel deviceInfoModel) {
    Call<App> responseCall = api.putMyInfo(deviceInfoModel);
    // Sent without waiting for a result; success or failure is only written to the debug log.
    responseCall.enqueue(new PutMyInfoCallback(this));

  }

  /**
   * The caller receives the raw response body and handles it as a file download.
   */
  public void getFile(Callback<ResponseBody> callback, int fileId) {
    api.getFile( fileId).enqueue(callback);
  }

  /**
   * Re-reads the API key and rebuilds the proxy while keeping the original OkHttp client and its
   * timeouts.
   */
  public void reinit() {
    initRetrofit();
  }

  public void putTranslateSuggestions(TranslateSuggestions suggestions, Callback<ResponseBody> callback) {
    api.putTranslateSuggestions( suggestions).enqueue(callback);
  }

  public void sendTokenFromQRToChangeConfiguration(String appName, String apiTokenNew, String reason, Callback<ResponseBody> callback) {
    api.sendTokenFromQRToChangeConfiguration(appName, apiTokenNew, reason).enqueue(callback);
  }

  /**
   * Adds the provider's current token to each outgoing request built through initRetrofit.
   */
  static class AuthTokenInterceptor implements Interceptor {
    final CoreApiProvider provider;

    AuthTokenInterceptor(CoreApiProvider coreApiProvider) {
      provider = coreApiProvider;
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
      Request original = chain.request();
      // Request customization: add request headers
      Request.Builder requestBuilder = original.newBuilder();
      if (provider.authToken != null) {
        requestBuilder.header("Authorization-Token", provider.authToken);
      }
      // Keeps the original method and body so only the header differs from the incoming request.
      requestBuilder.method(original.method(), original.body());
      Request request = requestBuilder.build();
      return chain.proceed(request);
    }
  }

  /**
   * A non-2xx reply is wrapped in a ReportSenderException only to print its trace, e.g. a 500
   * prints "Fail Send - Server return code: 500"; nothing is rethrown.
   */
  static class CrashReportCallback implements Callback<ResponseBody> {
    final CoreApiProvider provider;

    CrashReportCallback(CoreApiProvider coreApiProvider) {
      provider = coreApiProvider;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      if (!response.isSuccessful()) {
        try {
          throw new ReportSenderException("Fail Send - Server return code: " + response.code(), null);
        } catch (ReportSenderException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Logs the outcome of putMyInfo; the App returned by the server is not used.
   */
  static class PutMyInfoCallback implements Callback<App> {
    final CoreApiProvider provider;

    PutMyInfoCallback(CoreApiProvider coreApiProvider) {
      provider = coreApiProvider;
    }

    @Override
    public void onResponse(Call<App> call, Response<App> response) {
      if (response.isSuccessful()) {
        PsLog.debug("CoreApiProvider", "putMyInfo response.isSuccessful") ;
      } else {
        PsLog.debug("CoreApiProvider", "putMyInfo fail:" + response.message());
      }
    }

    @Override
    public void onFailure(Call<App> call, Throwable t) {
      PsLog.debug("CoreApiProvider", "putMyInfo failThrowable:" + t.getMessage());
    }
  }
}

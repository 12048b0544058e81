package pl.melrito.railsmobile.coreApi.providers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CoreApiProvider {

  /** System property holding the core API's base URL; without it the vendor's URL is used. */
  public static final String BASE_URL_PROPERTY = "railsmobile.coreApiUrl";

  String authToken;
  private static CoreApiProvider instance;
  private static int timeoutSeconds = 15;
  private AppsApiInterface api;


  public static CoreApiProvider getInstance() {
    if(instance == null) {
      instance = create(timeoutSeconds);
    }
    return instance;
  }

  public static CoreApiProvider create(int timeoutSecs) {
    OkHttpClient okClient = createClient(timeoutSecs);
    return new CoreApiProvider(okClient);
  }

  Retrofit retrofit = null;
  private final OkHttpClient okClient;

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

  protected void initRetrofit() {

    authToken = ConfigHelper.getApiKey();

    Gson gson =
        new GsonBuilder()
            .setDateFormat(3)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    // Built on the client handed to the constructor, so its timeouts (create(timeout)) hold.
    OkHttpClient.Builder okHttpClientBuilder = okClient.newBuilder();
    okHttpClientBuilder.addInterceptor(new CoreApiProvider$1(this));
    OkHttpClient client = okHttpClientBuilder.build();

    retrofit =
        new Retrofit.Builder().baseUrl(System.getProperty(BASE_URL_PROPERTY, "https://api.provider.example/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build();

    api = retrofit.create(AppsApiInterface.class);
  }

  /**
   * Tu jest config nie wewnetrzny a z API
   *
   * @param responseBodyCallback callback
   */
  public void getConfig(Callback<Config> responseBodyCallback) {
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
    RequestBody imagePart = RequestBody.create(MediaType.parse("application/octect-stream"), dataBaseFile);
    MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", dataBaseFile.getName(), imagePart);
    RequestBody subjectPart = RequestBody.create(MultipartBody.FORM, "Hello Darkness my old friend.");
    int timeout = 6 * 60; // sekundy
    CoreApiProvider create = CoreApiProvider.create(timeout);
    Call<GenericResponse<Object>> bodyCall = create.api.sendDb(dataBaseFile.getName(), subjectPart, filePart);
    bodyCall.enqueue(responseBodyCallback);
  }

  public void sendCrashReport(String application, String json) {
    String deviceId = CommonApplication.getDeviceId();
    Call<ResponseBody> responseCall = api.sendCrashReport(deviceId, application, json);

    responseCall.enqueue(new CoreApiProvider$2(this));
  }


  public void putMyInfo(DeviceInfoModel deviceInfoModel) {
    Call<App> responseCall = api.putMyInfo(deviceInfoModel);
    responseCall.enqueue(new CoreApiProvider$3(this));

  }

  public void getFile(Callback<ResponseBody> callback, int fileId) {
    api.getFile( fileId).enqueue(callback);
  }

  public void reinit() {
    initRetrofit();
  }

  public void putTranslateSuggestions(TranslateSuggestions suggestions, Callback<ResponseBody> callback) {
    api.putTranslateSuggestions( suggestions).enqueue(callback);
  }

  public void sendTokenFromQRToChangeConfiguration(String appName, String apiTokenNew, String reason, Callback<ResponseBody> callback) {
    api.sendTokenFromQRToChangeConfiguration(appName, apiTokenNew, reason).enqueue(callback);
  }
}

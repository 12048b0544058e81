package pl.melrito.railsmobile.coreApi.providers;

import okhttp3.ResponseBody;

import org.acra.sender.ReportSenderException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CoreApiProvider$2 implements Callback<ResponseBody> {
	final CoreApiProvider provider;

	CoreApiProvider$2(CoreApiProvider coreApiProvider) {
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

package pl.melrito.railsmobile.coreApi.providers;

import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CoreApiProvider$3 implements Callback<App> {
	final CoreApiProvider provider;

	CoreApiProvider$3(CoreApiProvider coreApiProvider) {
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

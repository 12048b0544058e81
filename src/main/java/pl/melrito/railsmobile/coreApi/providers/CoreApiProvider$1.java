package pl.melrito.railsmobile.coreApi.providers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class CoreApiProvider$1 implements Interceptor {
	final CoreApiProvider provider;

	CoreApiProvider$1(CoreApiProvider coreApiProvider) {
		provider = coreApiProvider;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request original = chain.request();
		// Request customization: add request headers
		Request.Builder requestBuilder = original.newBuilder();
		if (provider.authToken != null) {
			requestBuilder.header("Authorization-Token", provider.authToken);
		}
		requestBuilder.method(original.method(), original.body());
		Request request = requestBuilder.build();
		return chain.proceed(request);
	}
}

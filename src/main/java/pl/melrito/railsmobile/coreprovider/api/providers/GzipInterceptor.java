/*
 * OkHttp interceptor that asks for gzip responses and unpacks them itself, handing later code a
 * plain body without the compression headers.
 */
package pl.melrito.railsmobile.coreprovider.api.providers;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.GzipSource;
import okio.Okio;

public class GzipInterceptor implements Interceptor {
    public GzipInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Because this header is set here, OkHttp's own transparent gzip handling stays off, so
        // this class must decompress.
        builder.header("Accept-Encoding", "gzip");
        Response response = chain.proceed(builder.build());
        return this.isGzipped(response) ? this.decompress(response) : response;
    }

    private Response decompress(Response response) throws IOException {
        if(response.body() == null) {
            return response;
        } else {
            // Reads the whole decompressed body into memory as one UTF-8 string.
            String decompressed = Okio.buffer(new GzipSource(response.body().source())).readUtf8();
            ResponseBody body = ResponseBody.create(response.body().contentType(), decompressed);
            // Both headers describe the compressed bytes, so they are dropped to match the new
            // body.
            Headers strippedHeaders = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
            return response.newBuilder().headers(strippedHeaders).body(body).message(response.message()).build();
        }
    }

    private boolean isGzipped(Response response) {
        // Only an exact, case-sensitive "gzip" value counts; a value such as "x-gzip" passes
        // through undecoded.
        return response.header("Content-Encoding") != null && response.header("Content-Encoding").equals("gzip");
    }
}

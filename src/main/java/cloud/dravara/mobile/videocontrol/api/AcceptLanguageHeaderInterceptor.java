/*
 * Adds the device's default locale, as a language tag, to every request that passes through this
 * interceptor, replacing any Accept-Language the request already had.
 */
package cloud.dravara.mobile.videocontrol.api;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the device's language as Accept-Language. */
public class AcceptLanguageHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build();
        return chain.proceed(request);
    }
}

package cloud.dravara.mobile.videocontrol.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds BasicAPI's Retrofit services. The cloud's base URL is the system property
 * videocontrol.server, read at each call. isScalars adds plain-text replies, isGson adds JSON.
 */
public class IPEYEBasicService {
    public static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };

    public static String getServerUrl() {
        return System.getProperty("videocontrol.server", "http://203.0.113.2/");
    }

    /** mobile.php?request=... */
    public <S> S createService(Class<S> serviceClass, boolean isScalars, boolean isGson) {
        return create(serviceClass, getServerUrl(), isScalars, isGson);
    }

    /** the v1 API: stream/..., camera/... */
    public <S> S createServiceApi(Class<S> serviceClass, boolean isScalars, boolean isGson) {
        return create(serviceClass, getServerUrl() + "v1/", isScalars, isGson);
    }

    /** the new API, whose paths are absolute: /device/alarm/map/... */
    public <S> S createServiceNewApi(Class<S> serviceClass, boolean isScalars, boolean isGson) {
        return create(serviceClass, getServerUrl(), isScalars, isGson);
    }

    private <S> S create(Class<S> serviceClass, String baseUrl, boolean isScalars, boolean isGson) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(MAIN_THREAD);
        if (isScalars) {
            builder.addConverterFactory(ScalarsConverterFactory.create());
        }
        if (isGson) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder.build().create(serviceClass);
    }
}

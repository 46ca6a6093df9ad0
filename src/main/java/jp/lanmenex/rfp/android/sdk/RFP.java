/*
 * Static entry point that prepares shared state for ad requests. init stores the media id and
 * submits work to RFPFixedThreadPool: one task writes the advertising id and a fresh UUID, one
 * builds the user agent string (created once and reused by later inits), and one fetches the app
 * config, cancelling any earlier fetch. Getters block on these futures and fall back to
 * UserSetting values or AppConfInfoModel.DEFAULT, recording config failures in RFPInitException.
 * Explicitly set video cache size and HTTP timeout values take priority over the config.
 */
package jp.lanmenex.rfp.android.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.lanmenex.rfp.android.sdk.http.HttpRequest;
import jp.lanmenex.rfp.android.sdk.http.HttpRequestException;
import jp.lanmenex.rfp.android.sdk.instream.InstreamAdAdapterImpl;
import jp.lanmenex.rfp.android.sdk.instream.InstreamAdPlacerImpl;
import jp.lanmenex.rfp.android.sdk.instream.RFPInstreamAdAdapter;
import jp.lanmenex.rfp.android.sdk.instream.RFPInstreamAdPlacer;
import jp.lanmenex.rfp.android.sdk.model.AppConfInfoModel;
import jp.lanmenex.rfp.android.sdk.util.UserSetting;

import org.json.JSONException;

public class RFP {

    /**
     * Last error from fetching or waiting for the app config; init and each successful parse reset
     * it to null. Both pool threads and caller threads write it, hence volatile.
     */
    public static volatile Exception RFPInitException = null;

    /* Fixed Thread Pool, threads number equals available device processors */
    public static ExecutorService RFPFixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Set at most once: init and isReadyForAdRequest create it only while it is null, so later
     * inits reuse the first result.
     */
    private static volatile Future<String> sFutureUserAgentString;
    /**
     * Replaced on every init, and created on demand by getAppConfInfo and isReadyForAdRequest
     * while null.
     */
    private static volatile Future<AppConfInfoModel> sFutureAppConf;

    /**
     * Must stay non-null, because every log check negates it with ! and so unboxes the Boolean.
     */
    private static Boolean muteLogOutput = false;

    public static void setMuteLogOutput(Boolean isMute) {
        muteLogOutput = isMute;
    }

    public static Boolean muteLogOutput() {
        return muteLogOutput;
    }

    /**
     * Initialize
     *
     * Caution:
     * Method must be called before making ad requests.
     */
    public synchronized static void init(final Context context, String mediaId) {
        // Cancels with interruption, so AppConfTask leaves its retry loop. A caller blocked in
        // getAppConfInfo on the old future gets a CancellationException and the DEFAULT config.
        if (sFutureAppConf != null) {
            sFutureAppConf.cancel(true);
        }

        // Stored before the tasks start; isReadyForAdRequest later requires this media id to start
        // work when both futures are null.
        UserSetting.setMediaId(context, mediaId);

        RFPInitException = null;
        // The returned Future is dropped, so nothing waits for this task; each init stores a new
        // random UUID alongside the advertising id.
        RFPFixedThreadPool.submit(new AdvertisingIdTask(context));
        if (sFutureUserAgentString == null) {
            createFutureUserAgent(context);
        }
        sFutureAppConf = RFPFixedThreadPool.submit(new AppConfTask(context));
    }


//region Prepare Instream Ad

    private static synchronized void createFutureUserAgent(Context context) {
        // From API 17, WebSettings.getDefaultUserAgent needs no WebView, so the task can run on
        // the pool. Older versions must build a WebView on the main thread, so the task is posted
        // to the main looper. On those versions, main-thread callers must not wait on this future
        // without a timeout, since the task is queued behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sFutureUserAgentString = RFPFixedThreadPool.submit(new MakeUserAgentStringTask(context));
        } else {
            // Following steps must processed on Main Thread
            FutureTask<String> f = new FutureTask<>(new MakeUserAgentString16Task(context));

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(f);
            sFutureUserAgentString = f;
        }
    }

    /**
     * Same as the five-argument overload with occurrencesPer 0 and randomOccurrencesIndex null.
     */
    public static <T extends ListAdapter> RFPInstreamAdAdapter<T> createInstreamAdAdapter(Context context, T requester, String adSpotId) {
        return new InstreamAdAdapterImpl<>(context, requester, adSpotId, 0, null);
    }

    public static <T extends ListAdapter> RFPInstreamAdAdapter<T> createInstreamAdAdapter(Context context, T requester, String adSpotId, int occurrencesPer, List<Integer> randomOccurrencesIndex) {
        return new InstreamAdAdapterImpl<>(context, requester, adSpotId, occurrencesPer, randomOccurrencesIndex);
    }

    public static RFPInstreamAdPlacer createInstreamAdPlacer(Context context, String adSpotId) {
        return new InstreamAdPlacerImpl(context, null, adSpotId, 0, null);
    }

    public static RFPInstreamAdPlacer createInstreamAdPlacer(Context context, String adSpotId, int occurrencesPer, List<Integer> randomOccurrencesIndex) {
        return new InstreamAdPlacerImpl(context, null, adSpotId, occurrencesPer, randomOccurrencesIndex);
    }

    /**
     * Stores the default user agent, then returns the value read back from UserSetting rather than
     * the fresh string.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class MakeUserAgentStringTask implements Callable<String> {
        private Context mContext;
        private MakeUserAgentStringTask(Context context) { mContext = context; }
        @Override
        public String call() {
            UserSetting.setUserAgentString(mContext, WebSettings.getDefaultUserAgent(mContext));
            return UserSetting.userAgentString(mContext);
        }
    }

    /**
     * Creates a throwaway WebView to read its user agent, so it must run on the main thread;
     * createFutureUserAgent posts it there.
     */
    private static class MakeUserAgentString16Task implements Callable<String> {
        private final Context mContext;
        private MakeUserAgentString16Task(Context context) { mContext = context; }

        @Override
        public String call() {
            UserSetting.setUserAgentString(mContext, new WebView(mContext).getSettings().getUserAgentString());
            return UserSetting.userAgentString(mContext);
        }
    }

    private static class AdvertisingIdTask implements Runnable {
        private final Context mContext;
        private AdvertisingIdTask(Context context) { mContext = context; }

        @Override
        public void run() {
            String advertisingId = getAdvertisingId();
            UserSetting.setAdvertisingId(mContext, advertisingId);
            UserSetting.setUUId(mContext, UUID.randomUUID().toString());
        }

        /**
         * Yields an empty string when the info or its id is null, or when one of the four caught
         * exceptions occurs, logging unless muted. Any other runtime exception ends run before
         * anything is stored.
         */
        private String getAdvertisingId() {
            try {
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                if (info == null) {
                    return "";
                }
                String id = info.getId();
                if (id == null) {
                    return "";
                } else {
                    return id;
                }
            } catch (IOException e) {
                if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get advertising id", e); }
                return "";
            } catch (GooglePlayServicesNotAvailableException e) {
                if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get advertising id", e); }
                return "";
            } catch (IllegalStateException e) {
                if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get advertising id", e); }
                return "";
            } catch (GooglePlayServicesRepairableException e) {
                if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get advertising id", e); }
                return "";
            }
        }
    }

    /**
     * Blocks without limit until the user agent task finishes. If no future exists, the wait is
     * interrupted or the task failed, it returns whatever UserSetting holds.
     */
    public static String getUserAgentString(Context context) {
        try {
            if (sFutureUserAgentString != null) {
                return sFutureUserAgentString.get();
            }
        } catch (InterruptedException e) {
            if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get user agent string", e); }
        } catch (ExecutionException e) {
            if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get user agent string", e); }
        }

        return UserSetting.userAgentString(context);
    }

    /**
     * Same fallback as the untimed overload, plus a timeout case: with a 2 second limit and the
     * task still running, it logs and returns the stored value.
     */
    public static String getUserAgentString(Context context, long timeout, TimeUnit unit) {
        try {
            if (sFutureUserAgentString != null) {
                return sFutureUserAgentString.get(timeout, unit);
            }
        } catch (InterruptedException e) {
            if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get user agent string", e); }
            // Keeps the flag, so a config fetch cancelled while it waits here still ends.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get user agent string", e); }
        } catch (TimeoutException e) {
            if (!RFP.muteLogOutput()) { Log.d("RFP", "Failed to get user agent string", e); }
        }

        return UserSetting.userAgentString(context);
    }

//endregion

//region RequestParameters

    private static AppConfInfoModel getAppConfInfo(Context context) {
        // Waits without limit for the current config future, submitting a new AppConfTask first
        // when none exists. That task retries until it succeeds, so this returns only once a fetch
        // succeeds or the future is cancelled or fails. On failure the exception goes to
        // RFPInitException and DEFAULT is returned.
        try {
            if (sFutureAppConf != null) {
                return sFutureAppConf.get();
            } else {
                sFutureAppConf = RFPFixedThreadPool.submit(new AppConfTask(context));
                return sFutureAppConf.get();
            }
        } catch (InterruptedException e) {
            RFPInitException = e;
        } catch (ExecutionException e) {
            RFPInitException = e;
        } catch (CancellationException e) {
            RFPInitException = e;
        }

        return AppConfInfoModel.DEFAULT;
    }

    private static class AppConfTask implements Callable<AppConfInfoModel> {
        /**
         * Retry waits in milliseconds: the first sleep is 3000, and each later one doubles up to a
         * cap of 60000.
         */
        private static final long FIRST_CONNECT_INTERVAL = 3000;
        private static final long MAX_CONNECT_INTERVAL = 1000L * 60;
        private Context mContext;
        private AppConfTask(Context context) { mContext = context; }

        @Override
        public AppConfInfoModel call() throws Exception {
            AppConfInfoModel info = null;
            long tryingInterval = FIRST_CONNECT_INTERVAL;
            // Retries with doubling interval until a config is fetched or the thread is interrupted
            while (info == null && !Thread.interrupted()) {
                try {
                    // Uses the DEFAULT timeout rather than getHttpRequestTimeoutInterval, which
                    // with no override would wait on this same config future.
                    int timeoutInterval = (int) AppConfInfoModel.DEFAULT.getHttpTimeout();
                    HttpRequest httpRequest = new HttpRequest(timeoutInterval);
                    String json = httpRequest.appconfRequest(mContext);

                    info = AppConfInfoModel.parseJson(json);
                    RFP.RFPInitException = null;
                } catch (HttpRequestException e) {
                    RFP.RFPInitException = e;
                } catch (JSONException e) {
                    RFP.RFPInitException = e;
                }

                // isInterrupted keeps the flag, so an interrupt seen here ends the loop at the
                // while check; a sleep interrupt throws out of call instead.
                if (info == null && !Thread.currentThread().isInterrupted()) {
                    Thread.sleep(tryingInterval);
                }

                // Traced: sleeps of 3000, 6000, 12000, 24000 and 48000 ms; then 96000 is capped to
                // 60000 for every later attempt.
                tryingInterval = Math.min(tryingInterval * 2, MAX_CONNECT_INTERVAL);
            }

            // Only an interrupt ends the loop without info, so the caller gets DEFAULT rather than
            // null.
            if (info == null) {
                return AppConfInfoModel.DEFAULT;
            }

            return info;
        }
    }

    private final static int DEFAULT_VIDEO_AD_FULLSCREEN_REQUEST_CODE = 18416;
    private static int sVideoAdFullscreenRequestCode = DEFAULT_VIDEO_AD_FULLSCREEN_REQUEST_CODE;

    public static void setVideoAdFullscreenRequestCode(int requestCode) {
        sVideoAdFullscreenRequestCode = requestCode;
    }

    public static int getVideoAdFullscreenRequestCode() {
        return sVideoAdFullscreenRequestCode;
    }

    /**
     * Null until setVideoCacheSize is called; once set, it overrides the config value. Zero is
     * accepted and negatives throw.
     */
    private static Integer videoCacheSize = null;
    public static void setVideoCacheSize(int size) {
        if (size < 0) {
            throw new IllegalArgumentException();
        }
        videoCacheSize = size;
    }

    public static int getVideoCacheSize(Context context) {
        if (videoCacheSize != null) {
            return videoCacheSize;
        } else {
            return getAppConfInfo(context).getVideoCacheSize();
        }
    }

    private static final int MIN_HTTP_REQUEST_TIMEOUT_INTERVAL = 0;
    /**
     * Caps the stored override: setting 300 keeps 240, 0 is kept as 0, and -1 throws.
     */
    private static final int MAX_HTTP_REQUEST_TIMEOUT_INTERVAL = 240;
    private static Integer httpRequestTimeoutInterval = null;
    public static void setHttpRequestTimeoutInterval(int timeoutInterval) {
        if (timeoutInterval < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }

        httpRequestTimeoutInterval = Math.min(timeoutInterval, MAX_HTTP_REQUEST_TIMEOUT_INTERVAL);
    }

    public static int getHttpRequestTimeoutInterval(Context context) {
        if (httpRequestTimeoutInterval != null) {
            return httpRequestTimeoutInterval;
        } else {
            return (int) getAppConfInfo(context).getHttpTimeout();
        }
    }
//endregion

    public static boolean isReadyForAdRequest(Context context) {
        // Both futures set: ready only when both are done and neither was cancelled. A task that
        // ended with an exception also counts as done.
        if (sFutureAppConf != null && sFutureUserAgentString != null) {
            return  sFutureAppConf.isDone() &&
                    !sFutureAppConf.isCancelled() &&
                    sFutureUserAgentString.isDone() &&
                    !sFutureUserAgentString.isCancelled();
        } else if (sFutureAppConf == null && sFutureUserAgentString == null) {
            // Both futures are null when init has not run since the static fields were loaded. A
            // stored media id lets the work start here, and this first call reports not ready.
            String mediaId = UserSetting.mediaId(context);
            if (mediaId == null) {
                throw new IllegalStateException("RFP not initialized.");
            }

            sFutureAppConf = RFPFixedThreadPool.submit(new AppConfTask(context));
            // Skips user agent work when a value is already stored; then only the config future
            // becomes non-null, and later calls wait for it in the final branch.
            if (!UserSetting.isUserAgentStringExist(context)) {
                createFutureUserAgent(context);
            }
            return false;
        } else {
            // In a mixed state, readiness follows the config future only; if only the user agent
            // future exists, this returns true.
            return sFutureAppConf == null || (sFutureAppConf.isDone() && !sFutureAppConf.isCancelled());
        }
    }
}

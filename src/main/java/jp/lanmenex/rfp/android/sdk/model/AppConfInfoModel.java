/*
 * Parses the "appconf" object of a JSON string into an immutable configuration holder, while
 * DEFAULT keeps the field initial values (60.0, 3.0, 100). A missing or non-numeric "http_timeout"
 * or "appconf_retry_interval" makes parseJson throw JSONException.
 */
package jp.lanmenex.rfp.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfInfoModel {
  public static final AppConfInfoModel DEFAULT = new AppConfInfoModel();

  private double httpTimeout = 60.0;
  private double appconfRetryInterval = 3.0;
  private int videoCacheSize = 100;

  public double getHttpTimeout() {
    return httpTimeout;
  }

  public double getAppconfRetryInterval() {
    return appconfRetryInterval;
  }

  public int getVideoCacheSize() {
    return videoCacheSize;
  }

  public static AppConfInfoModel parseJson(String json) throws JSONException {
    JSONObject root = new JSONObject(json);
    JSONObject appconf = root.getJSONObject("appconf");
    AppConfInfoModel conf = new AppConfInfoModel();
    conf.httpTimeout = appconf.getDouble("http_timeout");
    conf.appconfRetryInterval = appconf.getDouble("appconf_retry_interval");
    // Only the cache size is optional: when "video_cache_size_mb" is absent or not numeric, optInt
    // keeps the initial 100.
    conf.videoCacheSize = appconf.optInt("video_cache_size_mb", conf.videoCacheSize);
    return conf;
  }
}

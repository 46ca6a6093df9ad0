/*
 * Routes every android.util.Log call through a check of RFP.muteLogOutput(), made on each call so
 * that muting takes effect at once. Single-argument overloads log under the fixed tag "RFP";
 * two-argument overloads pass the caller's tag through unchanged.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.util.Log;

import jp.lanmenex.rfp.android.sdk.RFP;

public class CustomLogger {
  /**
   * Default tag for the overloads that take only a message.
   */
  private static final String TAG = "RFP";

  public static void d(String msg) {
    if (!RFP.muteLogOutput()) {
      Log.d(TAG, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (!RFP.muteLogOutput()) {
      Log.d(tag, msg);
    }
  }

  public static void e(String msg) {
    if (!RFP.muteLogOutput()) {
      Log.e(TAG, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (!RFP.muteLogOutput()) {
      Log.e(tag, msg);
    }
  }

  public static void i(String msg) {
    if (!RFP.muteLogOutput()) {
      Log.i(TAG, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (!RFP.muteLogOutput()) {
      Log.i(tag, msg);
    }
  }

  public static void v(String msg) {
    if (!RFP.muteLogOutput()) {
      Log.v(TAG, msg);
    }
  }

  public static void v(String tag, String msg) {
    if (!RFP.muteLogOutput()) {
      Log.v(tag, msg);
    }
  }

  public static void w(String msg) {
    if (!RFP.muteLogOutput()) {
      Log.w(TAG, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (!RFP.muteLogOutput()) {
      Log.w(tag, msg);
    }
  }
}

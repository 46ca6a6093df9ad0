/*
 * Static accessors return the device model, a fixed OS name, the release string, and the default
 * Locale's language and country, read fresh on every call.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.os.Build;

import java.util.Locale;

/**
 * デバイス情報を保持する
 */
public class DeviceInfo {
  public static String deviceName() {
    return Build.MODEL;
  }

  public static String osName() {
    return "Android";
  }

  public static String osVersion() {
    return String.valueOf(Build.VERSION.RELEASE);
  }

  public static String language() {
    return Locale.getDefault().getLanguage();
  }

  public static String country() {
    return Locale.getDefault().getCountry();
  }
}

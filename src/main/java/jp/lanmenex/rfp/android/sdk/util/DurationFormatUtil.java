/*
 * Formats milliseconds as zero-padded mm:ss, dropping partial seconds: 125900 gives "02:05", and
 * minutes never wrap at 60.
 */
package jp.lanmenex.rfp.android.sdk.util;

import java.util.Locale;

public class DurationFormatUtil {
  public static String formatDuration(long durationMillis) {
    long duration = durationMillis / 1000;

    long sec = duration % 60;
    long min = duration / 60;

    return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
  }
}

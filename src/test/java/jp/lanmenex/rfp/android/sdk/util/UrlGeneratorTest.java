/*
 * Checks the URLs that UrlGenerator builds and the audience id that UserSetting keeps. The first
 * test points the SDK at port 4321 and reads the /ad query back: type 5, the spot, the sequence,
 * positions joined by commas, the media id, the OS and the SDK version. It also checks that number
 * is left out when it is 0 and positions is left out when the list is null. The second test shows
 * that the first UUID written sticks, and that a stored advertising id replaces it as the Base64
 * audience id, with type 0.
 */
package jp.lanmenex.rfp.android.sdk.util;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.pointAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlGeneratorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsTheAdRequestThroughTheInstalledFactory() {
        UserSetting.setMediaId(context, "media-10");
        // Only the URL's port is checked; no request is sent, so nothing needs to listen on it.
        pointAt(4321);
        Uri ad = Uri.parse(UrlGenerator.adInstreamUrl(context, "spot-10", 0, Arrays.asList(1, 4, 7), 3));
        assertEquals("http", ad.getScheme());
        assertEquals(4321, ad.getPort());
        assertEquals("/ad", ad.getPath());
        assertEquals("5", ad.getQueryParameter("ad_type"));
        assertEquals("spot-10", ad.getQueryParameter("adspot_id"));
        assertEquals("3", ad.getQueryParameter("sequence"));
        // The count argument is 0, and the URL carries no number parameter for it.
        assertNull(ad.getQueryParameter("number"));
        assertEquals("1,4,7", ad.getQueryParameter("positions"));
        assertEquals("media-10", ad.getQueryParameter("media_id"));
        assertEquals("Android", ad.getQueryParameter("os"));
        assertEquals("3.8.3", ad.getQueryParameter("sdk_version"));

        Uri counted = Uri.parse(UrlGenerator.adInstreamUrl(context, "spot-10", 2, Collections.<Integer>emptyList(), 0));
        assertEquals("2", counted.getQueryParameter("number"));
        // An empty list still gives a positions parameter, with an empty value, unlike the null
        // list below.
        assertEquals("", counted.getQueryParameter("positions"));
        assertNull(Uri.parse(UrlGenerator.adInstreamUrl(context, "spot-10", 2, null, 0)).getQueryParameter("positions"));
        // The appconf URL carries the app's package name as identifier.
        assertEquals(context.getPackageName(), Uri.parse(UrlGenerator.appconfUrl(context)).getQueryParameter("identifier"));
    }

    @Test
    public void theAudienceIdIsTheAdvertisingIdWhenStoredElseTheUuidWrittenOnce() {
        UserSetting.setUUId(context, "uuid-1");
        // The second UUID doesn't replace the first: the id below is still uuid-1.
        UserSetting.setUUId(context, "uuid-2");
        assertEquals("1", UserSetting.audienceType(context));
        // Type 1 marks the UUID as the id, and its expected value is encoded with Base64.DEFAULT,
        // the same flags the comparison must match.
        assertEquals(Base64.encodeToString("uuid-1".getBytes(), Base64.DEFAULT), UserSetting.audienceId(context));

        UserSetting.setAdvertisingId(context, "advertising-id");
        assertEquals("0", UserSetting.audienceType(context));
        assertEquals(Base64.encodeToString("advertising-id".getBytes(), Base64.DEFAULT), UserSetting.audienceId(context));
    }
}

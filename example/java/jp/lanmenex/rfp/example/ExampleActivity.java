/*
 * Runs a list activity that shows six fixed text rows with instream ads mixed in. RFP.init comes
 * first with a media id. The plain ArrayAdapter is then wrapped in an ad adapter for one ad spot,
 * and the ListView gets that wrapper rather than the rows. The listener only logs the load, image,
 * failure and click events. loadAd is called last, after the list and the listener are in place.
 */
package jp.lanmenex.rfp.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.lanmenex.rfp.android.sdk.RFP;
import jp.lanmenex.rfp.android.sdk.instream.RFPInstreamAdAdapter;
import jp.lanmenex.rfp.android.sdk.instream.RFPInstreamAdLoadListener;

/**
 * The SDK's one short example: an app's activity that shows instream ads among the rows of its
 * own list. It does not point the SDK anywhere itself; to try it against the stand-in ad server,
 * install StubRequestUrlBuilderFactory with UrlGenerator.setInstance before the activity starts.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "RFPExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init stores the media id and starts fetching the app config, so it has to run before the
        // ad adapter is created.
        RFP.init(this, "example-media");

        ArrayAdapter<String> rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[] {"Morning news", "Weather", "Sports", "Markets", "Travel", "Recipes"});
        // The wrapper answers for both content rows and ad rows, so the positions the list passes
        // to it count the ads and are not indexes into rows.
        RFPInstreamAdAdapter<ArrayAdapter<String>> adAdapter =
                RFP.createInstreamAdAdapter(this, rows, "example-spot");

        ListView listView = new ListView(this);
        // Handing the ListView the rows adapter instead of the wrapper would leave the ads out of
        // the list.
        listView.setAdapter(adAdapter);
        setContentView(listView);

        // The listener is set before loadAd, so it is in place when loading starts.
        adAdapter.setAdListener(new RFPInstreamAdLoadListener() {
            @Override
            public void instreamAdLoaderDidStartLoadingAd() {
                Log.d(TAG, "loading ads");
            }

            @Override
            public void instreamAdLoaderDidFinishLoadingAds() {
                Log.d(TAG, "ads loaded");
            }

            @Override
            public void instreamAdLoaderDidFinishLoadingMainImage(String url) {
                Log.d(TAG, "image loaded: " + url);
            }

            @Override
            public void instreamAdLoaderDidFailToLoadAdError(String errorString) {
                Log.w(TAG, "ads failed: " + errorString);
            }

            @Override
            public void instreamAdLoaderDidFailToLoadImageError(String errorString) {
                Log.w(TAG, "image failed: " + errorString);
            }

            @Override
            public void instreamAdLoaderDidClick(String redirectUrl) {
                Log.d(TAG, "clicked: " + redirectUrl);
            }
        });
        adAdapter.loadAd();
    }
}

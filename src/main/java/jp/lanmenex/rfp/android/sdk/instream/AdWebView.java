/*
 * A JavaScript-enabled WebView for ad HTML that ignores clicks, long clicks and focus. It hides
 * itself while content loads and, once the page finishes, applies a zoom factor from a dimension
 * resource, hides any progress bar and shows itself again.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.lanmenex.rfp.android.sdk.R;

public class AdWebView extends WebView{

    private ProgressBar mProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getSettings().setJavaScriptEnabled(true);
        // The webViewClient field initializer has already run here, since Java runs instance
        // initializers right after the superclass constructor, so the client is not null.
        this.setWebViewClient(webViewClient);

        // クリック等の操作無効化
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Stays hidden until onPageFinished sets it visible, which happens only after the zoom
        // script is injected.
        this.setVisibility(INVISIBLE);
        super.loadData(data, mimeType, encoding);
    }

    public void loadData(String data, String mimeType, String encoding, ProgressBar progressBar) {
        mProgressBar = progressBar;
        // The bar is kept in a field so onPageFinished can hide it once the page is done.
        mProgressBar.setVisibility(View.VISIBLE);

        loadData(data, mimeType, encoding);
    }
    public void setSize(int width, int height) {

        // MDPI->実デバイスdensityへ変換
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // A width of zero or less keeps the current layout width; the height is always replaced.
        if (0 < width) {
            layoutParams.width = convertMdpiToDeviceDpi(width);
        }
        layoutParams.height = convertMdpiToDeviceDpi(height);

        this.setLayoutParams(layoutParams);

    }

    // MDPIのサイズからデバイスサイズに合わせるメソッド
    private int convertMdpiToDeviceDpi(int size) {
        float density = this.getResources().getDisplayMetrics().density;
        // ズームの補正値
        float zoom = this.getResources().getDimension(R.dimen.rfp_instream_web_js_document_body_style_zoom);
        // With density 2.0 and zoom 1.0, size 100 gives (200 + 0.5) * 1.0 = 200.5, cast down to
        // 200.
        return (int) ((size * density + 0.5f) * zoom);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // HTML表示後にズームを補正する
            float zoom = getResources().getDimension(R.dimen.rfp_instream_web_js_document_body_style_zoom);
            view.loadUrl("javascript:document.body.style.zoom = " + zoom + ";");

            if (null != mProgressBar) {
                mProgressBar.setVisibility(View.GONE);
            }
            AdWebView.this.setVisibility(View.VISIBLE);

        }

    };

}

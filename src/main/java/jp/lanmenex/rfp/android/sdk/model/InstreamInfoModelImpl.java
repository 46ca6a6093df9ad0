/*
 * Holds one in-stream ad item that serves as both the click-URL model and the view model.
 * parseJson turns the "items" array of a response into a list of these objects, copying each key
 * only when it is present, so absent keys leave null or 0. A top-level "visual_format" is applied
 * to every item and later mapped to a layout resource by visualFormat. Equality and hashing use
 * only advertiser_id and url_scheme.
 */
package jp.lanmenex.rfp.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * インストリーム広告情報モデル（実装）
 */
public class InstreamInfoModelImpl implements RFPClickURLInfoModel, RFPInstreamInfoModel {
  private String ad_id = null;
  private String advertiser_id = null;
  private String dat = null;
  private String url_scheme = null;
  private String redirect_url = null;
  private String session_id = null;
  private String creative_url = null;
  private double creative_width = 0;
  private double creative_height = 0;
  private String title = null;
  private String content = null;
  private String conv_type = null;
  private int position = 0;
  /**
   * Left at 0 by parseJson; only setClickTime changes it.
   */
  private long click_time = 0;
  /**
   * Starts at 0, so an item with no global "visual_format" uses the same layout as id 0.
   */
  private int visualFormatId = 0;
  private String html = null;
  private double width = 0;
  private double height = 0;
  private String displayedAdvertiser = null;
  private String vast_xml = null;
  private String[] tp_imp_urls = null;
  private String cta_text = null;
  /**
   * Only parseJson writes this field; the class has no setter for it.
   */
  private double estimated_cpc = 0;

  public InstreamInfoModelImpl() {}

  /*
   * RFPClickURLInfoModel
   */
  @Override
  public String ad_id() {
    return ad_id;
  }

  @Override
  public void setAdId(String adId) {
    this.ad_id = adId;
  }

  @Override
  public String advertiser_id() {
    return advertiser_id;
  }

  @Override
  public void setAdvertiserId(String advertiserId) {
    this.advertiser_id = advertiserId;
  }

  @Override
  public String dat() {
    return dat;
  }

  @Override
  public void setDat(String dat) {
    this.dat = dat;
  }

  @Override
  public String url_scheme() {
    return url_scheme;
  }

  @Override
  public void setUrlScheme(String urlScheme) {
    this.url_scheme = urlScheme;
  }

  @Override
  public String redirect_url() {
    return redirect_url;
  }

  @Override
  public void setRedirectUrl(String redirectUrl) {
    this.redirect_url = redirectUrl;
  }

  @Override
  public String session_id() {
    return session_id;
  }

  @Override
  public void setSessionId(String sessionId) {
    this.session_id = sessionId;
  }

  @Override
  public String conv_type() {
    return conv_type;
  }

  @Override
  public void setConvType(String convType) {
    this.conv_type = convType;
  }

  public long click_time() {
    return click_time;
  }

  @Override
  public void setClickTime(long clickTime) {
    this.click_time = clickTime;
  }

  /*
   * RFPInstreamInfoModel
   */
  @Override
  public String creative_url() {
    return creative_url;
  }

  public void setCreativeUrl(String creativeUrl) {
    this.creative_url = creativeUrl;
  }

  @Override
  public double creative_width() {
    return creative_width;
  }

  public void setCreativeWidth(double creativeWidth) {
    this.creative_width = creativeWidth;
  }

  @Override
  public double creative_height() {
    return creative_height;
  }

  public void setCreativeHeight(double creativeHeight) {
    this.creative_height = creativeHeight;
  }

  // title 取得
  @Override
  public String title() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }

  // content 取得
  @Override
  public String content() {
    return content;
  }
  public void setContent(String content) {
    this.content = content;
  }

  // 挿入箇所を受け取る。
  @Override
  public int position() {
    return position;
  }
  public void setPosition(int position) { this.position = position; }

  // レイアウト取得
  public int visualFormat() {
    // Ids 0 to 6 each select one layout, and any other id (for example 9) falls back to the id 0
    // layout.
    switch (visualFormatId) {
      case 0:
        return R.layout.rfp_instream_internal_ad_view_thumbnail_middle;
      case 1:
        return R.layout.rfp_instream_internal_ad_view_thumbnail_small;
      case 2:
        return R.layout.rfp_instream_internal_ad_view_landscape_photo;
      case 3:
        return R.layout.rfp_instream_internal_ad_view_photo_bottom;
      case 4:
        return R.layout.rfp_instream_internal_ad_view_photo_middle;
      case 5:
        return R.layout.rfp_instream_internal_ad_view_text_only;
      case 6:
        return R.layout.rfp_instream_internal_ad_view_web;
    }

    return R.layout.rfp_instream_internal_ad_view_thumbnail_middle;
  }
  public void setVisualFormatId(int visualFormatId) {
    this.visualFormatId = visualFormatId;
  }

  // html 取得
  public String html() {
    return html;
  }
  public void setHtml(String html) { this.html = html; }

  // width 取得
  public double width() {
    return width;
  }
  /**
   * Takes a float that is widened into the double field; parseJson writes the field directly and
   * skips this setter.
   */
  public void setWidth(float width) { this.width = width; }

  // height 取得
  public double height() {
    return height;
  }
  public void setHeight(float height) { this.height = height; }

  @Override
  public String displayedAdvertiser() {
    return displayedAdvertiser;
  }
  public void setDisplayedAdvertiser(String displayedAdvertiser) {
    this.displayedAdvertiser = displayedAdvertiser;
  }

  @Override
  public String vast_xml() { return vast_xml; }

  public void setVastXml(String vast_xml) {
    this.vast_xml = vast_xml;
  }

  @Override
  public boolean isVideo() {
    // A video ad is one whose VAST XML is non-null and non-empty, so "vast_xml": "" from parseJson
    // still counts as a non-video ad.
    return vast_xml != null && vast_xml.length() > 0;
  }

  @Override
  public String[] tp_imp_urls() {
    return tp_imp_urls;
  }

  @Override
  public void setTpImpUrls(String[] urls) {
    // Stores the caller's array itself, so later changes the caller makes to that array show
    // through tp_imp_urls().
    tp_imp_urls = urls;
  }

  @Override
  public void setCtaText(String ctaText) {
    cta_text = ctaText;
  }

  @Override
  public String cta_text() {
    return cta_text;
  }

  @Override
  public double estimated_cpc() { return estimated_cpc; }

  // JSON -> InstreamInfoModelImpl 変換
  public static List<InstreamInfoModelImpl> parseJson(String json) throws JSONException {
    // getJSONArray throws JSONException when "items" is absent or not an array; an empty array
    // yields an empty list.
    List<InstreamInfoModelImpl> items = new ArrayList<>();
    JSONObject jsonObject = new JSONObject(json);
    JSONArray array = jsonObject.getJSONArray("items");

    // -1 marks "no global format"; valid ids start at 0, which is why the later test is -1 <
    // visualFormatId.
    int visualFormatId = -1;
    // global visualFormatID
    if (jsonObject.has("visual_format")) {
      visualFormatId = jsonObject.getInt("visual_format");
    }

    // Each item is built independently, and a JSONException on any item aborts the whole parse, so
    // no partial list is returned.
    for (int i = 0; i < array.length(); i++) {
      final JSONObject itemObj = array.getJSONObject(i);
      final InstreamInfoModelImpl item = new InstreamInfoModelImpl();

      if (itemObj.has("ad_id")) {
        item.ad_id = itemObj.getString("ad_id");
      }

      if (itemObj.has("advertiser_id")) {
        item.advertiser_id = itemObj.getString("advertiser_id");
      }

      if (itemObj.has("dat")) {
        item.dat = itemObj.getString("dat");
      }

      if (itemObj.has("url_scheme")) {
        item.url_scheme = itemObj.getString("url_scheme");
      }

      if (itemObj.has("redirect_url")) {
        item.redirect_url = itemObj.getString("redirect_url");
      }

      if (itemObj.has("session_id")) {
        item.session_id = itemObj.getString("session_id");
      }

      if (itemObj.has("creative_url")) {
        item.creative_url = itemObj.getString("creative_url");
      }

      if (itemObj.has("creative_width")) {
        // optDouble turns a present but non-numeric value into 0 instead of throwing, unlike
        // "width" and "height" below, which use getDouble and throw.
        item.setCreativeWidth(itemObj.optDouble("creative_width", 0));
      }

      if (itemObj.has("creative_height")) {
        item.setCreativeHeight(itemObj.optDouble("creative_height", 0));
      }

      if (itemObj.has("title")) {
        item.title = itemObj.getString("title");
      }

      // The response key "description" fills the field that content() returns.
      if (itemObj.has("description")) {
        item.content = itemObj.getString("description");
      }

      if (itemObj.has("conv_type")) {
        item.conv_type = itemObj.getString("conv_type");
      }

      if (itemObj.has("position")) {
        // getInt throws for a non-numeric value, so a bad "position" fails the whole parse.
        item.position = itemObj.getInt("position");
      }

      if (itemObj.has("html")) {
        item.html = itemObj.getString("html");
      }

      if (itemObj.has("width")) {
        item.width = itemObj.getDouble("width");
      }

      if (itemObj.has("height")) {
        item.height = itemObj.getDouble("height");
      }

      if (itemObj.has("displayed_advertiser")) {
        item.setDisplayedAdvertiser(itemObj.getString("displayed_advertiser"));
      }

      // global visualFormatID override
      if (-1 < visualFormatId) {
        item.setVisualFormatId(visualFormatId);
      }

      if (itemObj.has("vast_xml")) {
        item.vast_xml = itemObj.getString("vast_xml");
      }

      // Each element goes through getString and is collected into a String[] of the same length,
      // so an empty JSON array gives an empty array rather than null.
      if (itemObj.has("tp_imp_urls")) {
        List<String> urls = new ArrayList<>();
        JSONArray urlArray = itemObj.getJSONArray("tp_imp_urls");
        for (int j = 0; j < urlArray.length(); j++) {
          urls.add(urlArray.getString(j));
        }
        item.tp_imp_urls = urls.toArray(new String[]{});
      }

      if (itemObj.has("cta_text")) {
        item.cta_text = itemObj.getString("cta_text");
      }

      if (itemObj.has("estimated_cpc")) {
        item.estimated_cpc = itemObj.getDouble("estimated_cpc");
      }

      items.add(item);
    }

    return items;
  }

  @Override
  public int hashCode() {
    // String concatenation turns a null field into "null", for example advertiser "12" and no
    // scheme hash "InstreamInfoModelImpl12null", matching equals, which treats the same two fields
    // null-safely.
    return (this.getClass().getSimpleName() + advertiser_id() + url_scheme()).hashCode();
  }

  @Override
  public boolean equals(Object o) {
    // Only advertiser_id and url_scheme are compared, so two items with different ad_id but the
    // same advertiser and scheme are equal and collapse to one entry in a HashSet.
    if (this == o) return true;
    if (!(o instanceof InstreamInfoModelImpl)) return false;
    InstreamInfoModelImpl info = (InstreamInfoModelImpl) o;

    if (this.advertiser_id() == null) {
      if (info.advertiser_id() != null) {
        return false;
      }
    } else {
      if (this.advertiser_id().equals(info.advertiser_id()) == false) {
        return false;
      }
    }

    if (this.url_scheme() == null) {
      // When this scheme is null the result depends only on whether the other scheme is also null.
      return info.url_scheme() == null;
    } else {
      if (this.url_scheme().equals(info.url_scheme()) == false) {
        return false;
      }
    }

    return true;
  }
}

package jp.lanmenex.rfp.android.sdk.model;

/**
 * RFPクリックURL情報モデル
 */
public interface RFPClickURLInfoModel {
  /**
   * 広告インデックス取得
   *
   * @return 広告インデックス
   */
  public String ad_id();
  /**
   * Setters let a caller fill a model from somewhere other than parseJson.
   */
  public void setAdId(String adId);

  /**
   * 広告主インデックス取得
   *
   * @return 広告主インデックス
   */
  public String advertiser_id();
  public void setAdvertiserId(String advertiserId);

  /**
   * DATの取得
   *
   * @return DAT
   */
  public String dat();
  public void setDat(String dat);

  /**
   * URLスキーム取得
   *
   * @return URLスキーム
   */
  public String url_scheme();
  public void setUrlScheme(String urlScheme);

  /**
   * リダイレクトURL取得
   *
   * @return リダイレクトURL
   */
  public String redirect_url();
  public void setRedirectUrl(String redirectUrl);

  /**
   * セッションID取得
   *
   * @return セッションID
   */
  public String session_id();
  public void setSessionId(String sessionId);

  /**
   * コンバージョンタイプ取得
   *
   * @return コンバージョンタイプ
   */
  public String conv_type();
  public void setConvType(String convType);

  /**
   * クリック時刻をセット
   *
   * @param clickTime クリック時刻
   */
  public void setClickTime(long clickTime);

  /**
   * タグからの登録URL取得
   *
   * @return タグからの登録URL（n個）
   */
  public String[] tp_imp_urls();
  /**
   * The array is stored by reference, so later changes by the caller show through tp_imp_urls().
   */
  public void setTpImpUrls(String[] urls);

  public void setCtaText(String ctaText);

  public String cta_text();
}

package jp.lanmenex.rfp.android.sdk.model;

/**
 * インストリームView用情報モデル
 */
public interface RFPInstreamInfoModel {
  /**
   * title
   *
   * @return クリエイティブに表示するタイトル
   */
  public String title();

  /**
   * content
   *
   * @return クリエイティブに表示する説明文
   */
  public String content();

  /**
   * position
   *
   * @return 広告挿入位置
   */
  public int position();

  /**
   * creative URL
   *
   * @return クリエイティブURL
   */
  public String creative_url();

  /**
   * デフォルトのクリエイティブ画像の幅を返します
   *
   * @return クリエイティブ画像の幅
   */
  public double creative_width();

  /**
   * デフォルトのクリエイティブ画像の高さを返します
   *
   * @return クリエイティブ画像の高さ
   */
  public double creative_height();

  /**
   * 表示広告主取得
   *
   * @return 表示広告主
   */
  public String displayedAdvertiser();

  /**
   * 表示ボタンテキストを取得
   *
   * @return 表示ボタンテキスト
   */
  public String cta_text();

  /**
   * vast_xml
   *
   * @return vast_xml
   */
  public String vast_xml();

  /**
   * 推定CPC取得
   *
   * @return 推定CPC
   */
  public double estimated_cpc();

  /**
   * 広告インデックス取得
   *
   * @return 広告インデックス
   */
  public String ad_id();

  /**
   * ビデオ広告？
   *
   * @return ビデオ広告ならtrue
   */
  public boolean isVideo();
}

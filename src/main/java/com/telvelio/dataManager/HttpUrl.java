/*
 * Holds the server endpoints as URL format templates and hands them out. Only
 * getHomePageRequestUrl fills its own template, using the device MAC and fudid. Every other getter
 * returns the raw template, so the caller must pass it to String.format with one argument per %s,
 * in order. Too few arguments make String.format throw, while extra ones are ignored.
 */
package com.telvelio.dataManager;

import com.milavia.tv.utils.DeviceInfoUtil;

public class HttpUrl {

  /**
   * 首页数据请求 Url<br>
   * 参数：mac String<br>
   * 参数：fudid String
   */
  private final static String sHomePageUrl = "http://ott-api.example/api/v9/index?mac=%s&fudid=%s";

  /**
   * 返回首页数据请求 Url
   */
  protected static String getHomePageRequestUrl() {
    // A null MAC is not replaced, so String.format writes it as the text null.
    String mac = DeviceInfoUtil.getMacAddress(null);
    if (mac != null) {
      // Colons are stripped, so a value such as ab:cd becomes abcd in the query.
      mac = mac.replace(":", "");
    }
    // The second value comes from DeviceInfoUtil.getFsudid and fills the fudid parameter.
    return String.format(sHomePageUrl, mac, DeviceInfoUtil.getFsudid());
  }

  /**
   * 影片分类
   */
  private static final String sRetrievalMenuKeyUrl = "http://ott-api.example/api/v4/retrive_conds";

  /**
   * 获取分类目录请求的数据
   */
  public static String getRetrievalMenuKeyRequestUrl() {
    // Takes no placeholders, so it can be requested as is.
    return sRetrievalMenuKeyUrl;
  }

  /**
   * 影片分类检索<br>
   * 参数：mtype 类型<br>
   * 参数：region 地区ID<br>
   * 参数：tag 标签ID<br>
   * 参数：rdate 年份ID<br>
   * 参数：order 排序ID<br>
   */
  private static final String sRetrievalPageUrl = "http://ott-api.example/api/v4/retrive?mtype=%s"
      + "&region=%s&tag=%s&rdate=%s&order=%s&statdate=all&pg=1&pz=100&pv=101";

  /**
   * 返回影片分类检索页面数据请求 Url
   */
  public static String getRetrievalPageUrl() {
    // Needs five values, in the order mtype, region, tag, rdate, order. The rest of the query is
    // fixed in the template.
    return sRetrievalPageUrl;
  }

  /**
   * 演职员 - 明星<br>
   * 参数：演职员 ID
   */
  private static final String sStarRelationMediaUrl = "http://ott-api.example/api/v3/staff/%s";

  /**
   * 返回演职员详情页面数据请求 Url
   */
  public static String getStarRelationUrl() {
    // Needs one value, appended as the last path segment.
    return sStarRelationMediaUrl;
  }

  /**
   * 影片详情<br>
   * 参数：影片详情 ID
   */
  private static final String sFunMediaUrl = "http://ott-api.example/api/v3/subject/%s";

  /**
   * 返回媒体详情页面数据请求 Url
   */
  public static String getFunMediaUrl() {
    // Needs one value for the path. getSohuMediaUrl uses the same path with an extra fixed origin
    // parameter.
    return sFunMediaUrl;
  }

  /**
   * 搜狐媒体详情 URL
   */
  private static final String sSohuMediaUrl = "http://ott-api.example/api/v3/subject/%s?origin=sohu";

  /**
   * 返回搜狐媒体详情页面数据请求 Url
   */
  public static String getSohuMediaUrl() {
    return sSohuMediaUrl;
  }

  /**
   * 图片 Url - 带时间戳
   */
  private static final String sPictureWithStampUrl = "http://img.example/pictures/media/list/%s" +
      "/%s_530_298_ott_still.jpg?%s";

  /**
   * 返回图片 Url - 带时间戳
   */
  public static String getPictureWithStampUrl() {
    // Needs three values in this order: a directory segment, the file name prefix, and a whole
    // query string after the question mark.
    return sPictureWithStampUrl;
  }

  /**
   * 图片 Url
   */
  private static final String sPictureUrl = "http://img.example/pictures/media/list/%s/%s_530_298_ott_still.jpg";

  /**
   * 返回图片 Url
   */
  public static String getPictureUrl() {
    // Uses the same image path as getPictureWithStampUrl without the trailing query, so it takes
    // two values.
    return sPictureUrl;
  }

  /**
   * 个人中心 - 登录
   */
  private static final String sAccountLoginFromPersonalCenterUrl = "http://ott-api.example/ajax/tv/login?%s";

  /**
   * 返回用个人中心登录请求的数据
   */
  public static String getAccountLoginFromPersonalCenterUrl() {
    // Its single placeholder follows the question mark, so the caller supplies the entire query
    // string, parameter names included.
    return sAccountLoginFromPersonalCenterUrl;
  }

  /**
   * VIP 数据获取
   */
  private static final String sAccountVIPInfoUrl = "http://ott-api.example/ajax/tv/get_vip_info?accountId=%s&sso_token=%s";

  /**
   * 返回VIP数据获取请求的数据
   */
  public static String getAccountVIPInfoUrl() {
    // Needs the account id, then the sso token.
    return sAccountVIPInfoUrl;
  }

  /**
   * 检查余额
   */
  private static final String sCheckAccountBalanceUrl = "http://ott-api.example/ajax/tv/get_account_balance?" +
      "accountid=%s&mediaid=%s&username=%s";

  /**
   * 返回余额数据请求Url
   */
  public static String getCheckAccountBalanceUrl() {
    // Values go in the order account id, media id, user name.
    return sCheckAccountBalanceUrl;
  }

  /**
   * 影片付费
   */
  private static final String sPayForMediaUrl = "http://ott-api.example/ajax/tv/pay?accountId=%s&accountName=%s&mediaId=%s";

  /**
   * 返回影片付费时的Url
   */
  public static String getPayForMediaUrl() {
    // Values go in the order account id, account name, media id.
    return sPayForMediaUrl;
  }

  /**
   * VIP 付费
   */
  private static final String sPayForVIPUrl = "http://ott-api.example/ajax/tv/pay_vip?accountId=%s&accountName=%s&commodityId=%s";

  /**
   * 返回VIP付费时的Url
   */
  public static String getPayForVIPUrl() {
    // Uses the same order as getPayForMediaUrl, with a commodity id in place of the media id.
    return sPayForVIPUrl;
  }

  /**
   * 调查问卷
   */
  private static final String sQuestionnaireUrl = "http://ott-api.example/ottauth-service/survey/api/index?type=apk";

  public static String getQuestionnaireUrl() {
    // Fixed URL with no placeholders.
    return sQuestionnaireUrl;
  }

  /**
   * 热词推荐
   */
  private static final String sHotSearchUrl = "http://ott-api.example/api/v1/hot_search?limit=%s&type=0";

  public static String getHotSearchUrl() {
    // Needs one value for limit, while the type parameter is fixed at 0.
    return sHotSearchUrl;
  }

  /**
   * 专题
   */
  private static final String sSpecialUrl = "http://ott-api.example/api/v5/special/%s";

  public static String getSpecialUrl() {
    // Needs one value, appended as the last path segment.
    return sSpecialUrl;
  }

  /**
   * 远程时间戳
   */
  private static final String sRemoteTimeUrl = "http://ott-api.example/api/v2/get_timestamp?%s";

  /**
   * 返回远程时间戳
   */
  public static String getRemoteTimeUrl() {
    // Like the login template, its single placeholder is the whole query string.
    return sRemoteTimeUrl;
  }

  /**
   * 个人中心 - 个人信息Url
   */
  private static final String sPersonInfourl = "http://ott-api.example/home?sso_token=%s";

  /**
   * 返回个人信息URl
   */
  public static String getPersonInfourl() {
    // Needs the sso token as its one value.
    return sPersonInfourl;
  }

  /**
   * 上传
   */
  private static final String sUploadInfoUrl = "http://ott-api.example/ocs-report/cocos/report/incr";

  /**
   * 返回上传地址
   */
  public static String getUploadUrl() {
    // Has no placeholders, and getDownloadUrl differs from it only in the last path segments.
    return sUploadInfoUrl;
  }

  /**
   * 下载
   */
  private static final String sDownloadInfoUrl = "http://ott-api.example/ocs-report/cocos/sync/incr";

  /**
   * 返回下载地址
   */
  public static String getDownloadUrl() {
    return sDownloadInfoUrl;
  }

  /**
   * 常量 - 客户端通用信息
   */
  private static final String sGeneralInfoUrl = "http://ott-api.example/ottauth-service/constant/api/index";

  /**
   * 返回常量地址
   */
  public static String getGeneralInfoUrl() {
    return sGeneralInfoUrl;
  }

  /**
   * 开机画面
   * 广告
   */
  private static final String sSplashPicUrl = "http://ott-api.example/ottauth-service/open-picture/api/index";

  /**
   * 返回启动画面广告地址
   */
  public static String getSplashPicUrl() {
    // Like the other open-picture endpoints below, it has no placeholders and is used exactly as
    // returned.
    return sSplashPicUrl;
  }

  /**
   * VIP 图片
   * 广告
   */
  private static final String sVipPicUrl = "http://ott-api.example/ottauth-service/open-picture/api/vip_pic";

  /**
   * 返回VIP广告地址
   */
  public static String getVippicurl() {
    return sVipPicUrl;
  }

  /**
   * 皮肤图片
   * 广告
   */
  private static final String sThemePicUrl = "http://ott-api.example/ottauth-service/open-picture/api/theme";

  /**
   * 返回皮肤图片类广告地址
   */
  public static String getThemePicurl() {
    return sThemePicUrl;
  }

  /**
   * 返回皮肤图片类广告地址
   */
  public static String getSearchurl() {
    return sThemePicUrl;
  }

}

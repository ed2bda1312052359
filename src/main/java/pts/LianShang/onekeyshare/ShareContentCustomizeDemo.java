package pts.LianShang.onekeyshare;

/**
 * 按平台定制分享内容的回调; 本应用各平台分享相同的内容, 不作定制
 */
public class ShareContentCustomizeDemo {
}

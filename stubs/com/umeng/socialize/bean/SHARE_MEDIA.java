// Stand-in for the UMeng share SDK (com.umeng.socialize), which Maven Central does not serve: the platforms
// a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, QZONE, WEIXIN_CIRCLE
}

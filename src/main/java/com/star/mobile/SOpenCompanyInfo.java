/*
 * Holds an account-opening company's name, code and URL, and turns them into an OpenCompanyInfo.
 */
package com.star.mobile;

import com.zenbenia.data.trade.bean.OpenCompanyInfo;

//开户公司信息
public class SOpenCompanyInfo {
    private String openCompanyName;     //开户公司名称
    private String openCode;            //开户代码，openUrl为空时使用
    private String openUrl;             //开户路径，第三方开户软件，可能为空，此时用openCode;

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }

    public void setOpenCompanyName(String openCompanyName) {
        this.openCompanyName = openCompanyName;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public OpenCompanyInfo toOpenCompanyInfo() {
        OpenCompanyInfo openCompanyInfo = new OpenCompanyInfo();
        // A null or empty openUrl marks the entry as inner and sends openCode. Otherwise the URL
        // goes into the code field and inner is false.
        boolean inner = openUrl == null || openUrl.isEmpty();
        openCompanyInfo.setOpenCode(inner ? this.openCode : this.openUrl);
        openCompanyInfo.setInner(inner);
        openCompanyInfo.setOpenCompanyName(this.openCompanyName);

        return openCompanyInfo;
    }
}

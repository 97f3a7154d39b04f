/*
 * Builds the URLs for the app's web pages by filling format templates with the current language
 * type, a theme flag, the package number and device details. Every theme flag is 1 when
 * EsSPHelper.getTheme returns true and 0 otherwise. The class is stateless; each getter reads its
 * values at call time, so a URL reflects the settings in force when it is requested. Some
 * templates are absolute, while others start from the news server or the feedback base supplied by
 * the data API.
 */
package com.zenbenia.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.data.common.bean.QuoteLoginInfo;
import com.zenbenia.data.util.AndroidSysInfoUtils;
import com.zenbenia.data.util.EsNetHelper;
import com.zenbenia.ui.api.EsUIApi;

import java.util.Locale;

public class EsWebUrlData {

    /**
     * The leading %s is the news server base; the other placeholders are language, theme flag and
     * package number.
     */
    private static final String STATE_CONFIRM_URL = "%s/disclaimer/index.html?language=%d&theme=%d&packageNo=%s";

    private static final String AUTHORITY_URL = "https://news.sample-host.example/authority/index.html?language=%d";

    /**
     * The register and find-password paths take the theme flag first and the language second,
     * unlike the query-string templates.
     */
    private static final String ESTAR_REGISTER_URL =  "http://pay.sample-host.example/phone/accountH5/registerH5/%d/%d/";

    private static final String ESTAR_FIND_PASSWORD_URL =  "http://pay.sample-host.example/phone/accountH5/phoneFindH5/%d/%d/";

    /**
     * The ten placeholders are filled in order by getNewsUrl; the three %d values are language,
     * theme flag and class id.
     */
    private static final String NEWS_URL = "https://news.sample-host.example/newsH5/index.html?language=%d&theme=%d&classid=%d&packageNo=%s&hostName=%s&macAddr=%s&localIp=%s&localPort=%s&productInfo=%s&productVersion=%s";

    private static final String NEWS_DETAILS_URL = "https://news.sample-host.example/newsH5/CHS/detail.html?newsid=%s&theme=%d";

    private static final String ADVERTISEMENT_PAGE_DOWNLOAD_URL = "http://download.sample-host.example/android/phoneImg.php?packageNo=%s&height=%d&width=%d";

    /** The app's package for the update page (EsUpdateManager), on the download host above: package number and version. */
    private static final String APP_DOWNLOAD_URL = "http://download.sample-host.example/android/Estar%s%s.apk";

    private static final String MODIFY_PASSWORD_URL = "http://pay.sample-host.example/phone/accountH5/changePwdH5/?userNo=%s&theme=%d&language=%d";

    private static final String MONITOR_CENTER_URL = "https://investorservice.cfmmc.com/";

    private static final String BIOLOGICAL_VALIDATION_RISK_URL = "https://news.sample-host.example/risk.html";

    private static final String PRIVACY_INFO_URL = "/info.html";

    /**
     * Without a Locale, String.format uses the default locale for %d, which lint flags; the
     * annotation only silences that warning.
     */
    @SuppressLint("DefaultLocale")
    public static String getStateConfirmUrl(Context context){

        final String packNo = EsDataApi.getPackageNo();
        return String.format(STATE_CONFIRM_URL, EsWebApi.getNewsServer(),
                EsDataApi.getLanguageType(),
                EsSPHelper.getTheme(context)? 1:0,
                packNo);
    }

    @SuppressLint("DefaultLocale")
    public static String getAuthorityUrl(Context context){

        return String.format(AUTHORITY_URL, EsDataApi.getLanguageType());
    }

    @SuppressLint("DefaultLocale")
    public static String getEstarRegisterUrl(Context context) {

        return String.format(ESTAR_REGISTER_URL,
                EsSPHelper.getTheme(context)?1:0,
                EsDataApi.getLanguageType());
    }

    @SuppressLint("DefaultLocale")
    public static String getEstarFindPasswordUrl(Context context) {

        return String.format(ESTAR_FIND_PASSWORD_URL,
                EsSPHelper.getTheme(context)?1:0,
                EsDataApi.getLanguageType());
    }

    @SuppressLint("DefaultLocale")
    public static String getNewsUrl(Context context) {

        // Class id is fixed at 0, hostName and localPort are sent empty, and productInfo is a
        // fixed literal.
        return String.format(NEWS_URL,
                EsDataApi.getLanguageType(),
                EsSPHelper.getTheme(context)?1:0,
                0,
                EsDataApi.getPackageNo(),
                "",
                AndroidSysInfoUtils.getDeviceId(context),
                EsNetHelper.getIpAddress(context),
                "",
                "Yi Star Android",
                EsUIApi.getVersion(context));
    }

    @SuppressLint("DefaultLocale")
    public static String getNewsDetailsUrl(Context context, String newsId) {

        // The news id is inserted as given, with no URL encoding.
        return String.format(NEWS_DETAILS_URL, newsId, EsSPHelper.getTheme(context)?1:0);
    }

    @SuppressLint("DefaultLocale")
    public static String getAdvertisementPageDownloadUrl(Context context, int imageHeight, int imageWidth) {

        // The argument order is package number, height, width, which matches the template, not the
        // caller's method signature.
        return String.format(ADVERTISEMENT_PAGE_DOWNLOAD_URL, EsDataApi.getPackageNo(), imageHeight, imageWidth);
    }

    /**
     * Both values are %s, so no locale warning applies here.
     */
    public static String getAppDownloadUrl(Context context, String versionCode) {

        return String.format(APP_DOWNLOAD_URL, EsDataApi.getPackageNo(), versionCode);
    }

    @SuppressLint("DefaultLocale")
    public static String getMonitorCenter(Context context) {

        return String.format(MONITOR_CENTER_URL, EsDataApi.getLanguageType(), EsSPHelper.getTheme(context)?1:0);
    }

    public static String getFeedbackUrl(Context context) {

        // Built by concatenation, so the feedback base must not already carry a query string, or
        // the result will contain two "?".
        return EsDataApi.getFeedbackUrl() + "?language=" +  EsDataApi.getLanguageType();
    }

    public static String getModifyPasswordUrl(Context context) {

        QuoteLoginInfo quoteLoginInfo = EsDataApi.quoteLoginInfo();
        // With no login info, userNo is sent empty rather than the call failing.
        String loginNo = quoteLoginInfo !=null?quoteLoginInfo.getLoginNo():"";

        // Passing the default locale explicitly formats the same way as the suppressed calls,
        // without needing the annotation.
        return String.format(
                Locale.getDefault(),
                MODIFY_PASSWORD_URL,
                loginNo,
                EsSPHelper.getTheme(context)?1:0,
                EsDataApi.getLanguageType());
    }

    public static String getBiologicalRiskUrl(Context context) {

        return BIOLOGICAL_VALIDATION_RISK_URL;
    }

    public static String getPrivacyInfoUrl(Context context) {

        // The relative path is appended directly to the news server string.
        return EsWebApi.getNewsServer() + PRIVACY_INFO_URL;
    }
}

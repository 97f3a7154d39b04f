package com.galrero.pbkit.cloud;

import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.uimanager.data.PbGlobalData;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * HTTP client for the cloud services: every request carries the cloud-certification user id and
 * token as the uid and sid headers once a certification has been made.
 */
public class PbAuthAsynHttpClient extends PbAsyncHttpClient {
    @Override
    protected Header[] getDefaultHeaders() {
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        if (token == null || token.isEmpty()) {
            return null;
        }
        return new Header[]{new BasicHeader("uid", PbGlobalData.getInstance().getCloudCertifyUserId()), new BasicHeader("sid", token)};
    }
}

// Stand-in for the video SDK's init data.
package com.qualerex.cloudroomvideosdk.model;

public class SdkInitDat {
    public String oemID = "";
    public String sdkDatSavePath = "";
    public boolean showSDKLogConsole;
}

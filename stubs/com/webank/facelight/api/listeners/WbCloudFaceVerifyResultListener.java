// Stand-in for the vendor SDK class com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener (not available); written from its callers in this app.
package com.webank.facelight.api.listeners;

public class WbCloudFaceVerifyResultListener {
}

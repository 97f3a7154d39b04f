// Stand-in for the vendor SDK class com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener (not available); written from its callers in this app.
package com.webank.facelight.api.listeners;

public class WbCloudFaceVerifyLoginListener {
}

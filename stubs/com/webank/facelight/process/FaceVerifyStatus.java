// Stand-in for the vendor SDK class com.webank.facelight.process.FaceVerifyStatus (not available); written from its callers in this app.
package com.webank.facelight.process;

public class FaceVerifyStatus {
}

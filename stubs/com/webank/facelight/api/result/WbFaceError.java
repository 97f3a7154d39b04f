// Stand-in for the vendor SDK class com.webank.facelight.api.result.WbFaceError (not available); written from its callers in this app.
package com.webank.facelight.api.result;

public class WbFaceError {
}

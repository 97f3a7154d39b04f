// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.CRGLTextureView (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk;

public class CRGLTextureView {
}

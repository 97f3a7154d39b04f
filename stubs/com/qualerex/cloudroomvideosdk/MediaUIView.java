// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.MediaUIView (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk;

public class MediaUIView {
}

// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.model.VideoSessionInfo (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk.model;

public class VideoSessionInfo {
}

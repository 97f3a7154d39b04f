// Stand-in for the video SDK's decoded video frame (a RawFrame the SDK fills).
package com.qualerex.cloudroomvideosdk.model;

public class VideoFrame extends RawFrame {
}

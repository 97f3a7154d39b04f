// Stand-in for the video SDK's video settings.
package com.qualerex.cloudroomvideosdk.model;

public class VideoCfg {
    public int maxQuality = 25;
    public int minQuality = 22;
    public Size size = new Size(640, 360);
    public int fps = 15;
    public int maxbps = -1;
}

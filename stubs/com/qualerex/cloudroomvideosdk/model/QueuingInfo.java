// Stand-in for the video SDK's own place in a queue.
package com.qualerex.cloudroomvideosdk.model;

public class QueuingInfo {
    public int queID;
    public int position;
    public int queuingTime;
}

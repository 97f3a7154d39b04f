// Stand-in for the video SDK's service queue.
package com.qualerex.cloudroomvideosdk.model;

public class QueueInfo {
    public int queID;
    public String name = "";
    public String desc = "";
    public int prio;

    public QueueInfo(int queID, String name, String desc) {
        this.queID = queID;
        this.name = name;
        this.desc = desc;
    }
}

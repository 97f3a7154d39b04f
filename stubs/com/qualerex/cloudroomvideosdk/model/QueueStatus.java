// Stand-in for the video SDK's queue state (agents and waiting users).
package com.qualerex.cloudroomvideosdk.model;

public class QueueStatus {
    public int queID;
    public int agent_num;
    public int wait_num;
    public int srv_num;
}

// Stand-in for the video SDK's audio settings.
package com.qualerex.cloudroomvideosdk.model;

public class AudioCfg {
    public boolean _privAgc = true;
    public boolean _privEC = true;
}

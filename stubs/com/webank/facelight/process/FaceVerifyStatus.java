// Stand-in for the WeBank face-verification SDK's verification modes.
package com.webank.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        ACT, NUM, REFLECTION, GRADE
    }
}

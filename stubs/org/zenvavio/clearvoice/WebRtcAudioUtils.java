// Stand-in for the video SDK's voice-engine settings (not available here): the audio mode that calls use.
package org.zenvavio.clearvoice;

import android.media.AudioManager;

public final class WebRtcAudioUtils {
    public static int getAudioInSource() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }
}

/*
 * Notified when a drawn line gains focus, or loses it along with a state code.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

public interface PbLineFocusChangeListener {
    void onLineFocus(PbLineItem item);

    void onLineUnFocus(int state);
}

// Stand-in for the vendor SDK class com.qualerex.screencapture.ScreenCaptureService (not available); written from its callers in this app.
package com.qualerex.screencapture;

public class ScreenCaptureService {
}

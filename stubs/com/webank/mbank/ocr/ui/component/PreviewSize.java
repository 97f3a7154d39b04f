// Stand-in for the vendor SDK class com.webank.mbank.ocr.ui.component.PreviewSize (not available); written from its callers in this app.
package com.webank.mbank.ocr.ui.component;

public class PreviewSize {
}

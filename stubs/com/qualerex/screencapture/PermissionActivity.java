// Stand-in for the vendor SDK class com.qualerex.screencapture.PermissionActivity (not available); written from its callers in this app.
package com.qualerex.screencapture;

public class PermissionActivity {
}

// Stand-in for the vendor SDK class com.qualerex.tool.AndroidTool (not available); written from its callers in this app.
package com.qualerex.tool;

public class AndroidTool {
}

// Stand-in for the vendor SDK class com.qualerex.tool.ThreadHandler (not available); written from its callers in this app.
package com.qualerex.tool;

public class ThreadHandler {
}

// Stand-in for the vendor SDK class com.qualerex.tool.CRLog (not available); written from its callers in this app.
package com.qualerex.tool;

public class CRLog {
}

// Stand-in for the vendor SDK class com.lanlalix.info.infomanager (not available); written from its callers in this app.
package com.lanlalix.info;

public class infomanager {
}

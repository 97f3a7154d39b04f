// Stand-in for the vendor SDK class org.skylark.deepsupervise.UserApi (not available); written from its callers in this app.
package org.skylark.deepsupervise;

public class UserApi {
}

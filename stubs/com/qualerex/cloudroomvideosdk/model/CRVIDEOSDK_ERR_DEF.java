// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk.model;

public class CRVIDEOSDK_ERR_DEF {
}

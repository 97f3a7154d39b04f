// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.model.Size (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk.model;

public class Size {
}

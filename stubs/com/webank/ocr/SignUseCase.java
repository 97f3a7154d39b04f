// Stand-in for the vendor SDK class com.webank.ocr.SignUseCase (not available); written from its callers in this app.
package com.webank.ocr;

public class SignUseCase {
}

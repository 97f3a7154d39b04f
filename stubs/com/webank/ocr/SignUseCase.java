// Stand-in for the WeBank demo's sign helper (declared by the app, not used).
package com.webank.ocr;

public class SignUseCase {
}

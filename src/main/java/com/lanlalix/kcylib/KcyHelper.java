/*
 * Static wrappers over kcyJNI that hand IntPointer objects to native code as raw addresses.
 */
package com.lanlalix.kcylib;

public class KcyHelper {

	public static int intpValue(IntPointer value) {
		return kcyJNI.intp_value(IntPointer.getPointer(value));
	}

	public static int encryptEncode2Comb(String key, byte[] pSrcData, int iSrcDataLen, byte[] pDesData, IntPointer pDesDataLen){
		return kcyJNI.KCY_EncryptEncode2Comb(key, pSrcData, iSrcDataLen, pDesData, IntPointer.getPointer(pDesDataLen));
	}

	public static IntPointer copyIntp(int constRet) {
		long intp = kcyJNI.copy_intp(constRet);
		// A native address of zero yields null instead of a wrapper.
		return (intp == 0) ? null : new IntPointer(intp, false);
	}
}

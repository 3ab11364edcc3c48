// Stand-in for the IPriv signing library (com.vallavik.pay): no keys are loaded, every signature is refused.
package com.vallavik.pay;

public class IPriv {
	public static void setCodePage(String codePage) {
	}

	public static void initialize() {
	}

	public static IPrivKey openPublicKey(String path, int serial) {
		return new IPrivKey();
	}
}

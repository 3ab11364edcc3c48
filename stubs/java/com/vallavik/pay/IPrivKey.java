// Stand-in for the IPriv library's key (com.vallavik.pay): refuses every signature.
package com.vallavik.pay;

import java.security.SignatureException;

public class IPrivKey {
	public byte[] verifyByteArray(byte[] signed) throws SignatureException {
		throw new SignatureException("Проверка подписи недоступна");
	}
}

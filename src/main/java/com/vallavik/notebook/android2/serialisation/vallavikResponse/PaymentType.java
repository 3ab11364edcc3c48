/*
 * Abstract response-message base that adds only a fixed serialization version id to
 * ResponseMessageBase.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

public abstract class PaymentType extends ResponseMessageBase 
{

	private static final long serialVersionUID = -2719510015360173783L;
	
}

package com.vallavik.notebook.android2.serialisation.cybReqResp;

import java.io.Serializable;

// pre-Java-5 enum: the constants are static instances of a subclass, compared with ==
public abstract class TypeSafeEnum implements Serializable {

	private static final long serialVersionUID = -5180469375612430882L;
	private final String name;

	protected TypeSafeEnum(String name, Class<?> type) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}
}

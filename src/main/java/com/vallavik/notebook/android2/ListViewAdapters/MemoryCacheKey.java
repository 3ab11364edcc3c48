/*
 * Serializable key pairing a string id with a MemoryCacheObjectLib type. Two keys are equal only
 * when both the id and the type match, so the same id under different types makes distinct keys.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import java.io.Serializable;

public class MemoryCacheKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String               id;
	public MemoryCacheObjectLib type;

	public MemoryCacheKey(String id, MemoryCacheObjectLib type)
	{
		this.id = id;
		this.type = type;
	}

	// for RESOURCE keys id holds the drawable id
	public int getResId()
	{
		// Throws NumberFormatException when id is not a decimal integer.
		return Integer.parseInt(id);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof MemoryCacheKey))
			return false;
		MemoryCacheKey k = (MemoryCacheKey) o;
		return id.equals(k.id) && type == k.type;
	}

	@Override
	public int hashCode()
	{
		return 31 * id.hashCode() + type.hashCode();
	}
}

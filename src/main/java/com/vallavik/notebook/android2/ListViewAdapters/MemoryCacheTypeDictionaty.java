package com.vallavik.notebook.android2.ListViewAdapters;

public class MemoryCacheTypeDictionaty
{
	// prefix of the MemoryCache key, one per type
	public String getCode(MemoryCacheObjectLib type)
	{
		return type.ordinal() + ":";
	}
}

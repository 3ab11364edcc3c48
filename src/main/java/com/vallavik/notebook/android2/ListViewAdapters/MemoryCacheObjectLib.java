/*
 * Kinds of cached images, each carrying the asset folder GetBitmap uses for group and operator
 * icons.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

public enum MemoryCacheObjectLib
{
	OPERATOR("logo"), GROUP("logo/groups"), RESOURCE("logo/groups");
	
	private  final String address;
	
	MemoryCacheObjectLib(String s)
	{
		this.address = s;
	}
	
	public String getAddress()
	{
		return this.address;
	}
}

/*
 * Holds bitmaps in a map keyed by the type's dictionary code followed by the key's id, so lookups
 * and stores must build the string the same way.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import android.graphics.Bitmap;

import java.util.HashMap;

public class MemoryCache 
{
	private HashMap<String, Bitmap> cache; 
	private MemoryCacheTypeDictionaty dict;
	
	public MemoryCache()
	{
		cache = new HashMap<String, Bitmap>();
		dict  = new MemoryCacheTypeDictionaty();

	}

	public Bitmap get(MemoryCacheKey mkey)
	{
		String key = "" + dict.getCode(mkey.type) + mkey.id;
		
		return !cache.containsKey(key) ? null : cache.get(key);
	}
	
	public boolean contains(MemoryCacheKey mkey)
	{
		return cache.containsKey("" + dict.getCode(mkey.type) + mkey.id);
	}
		

	public void put(MemoryCacheKey mkey, Bitmap bitmap)
	{
		String key = "" + dict.getCode(mkey.type) + mkey.id;
		
		// The first bitmap stored under a key wins; later puts for the same key are ignored until
		// clear is called.
		if(!cache.containsKey(key))
			cache.put(key, bitmap);
	}

	public void clear()
	{
		cache.clear();
	}
}

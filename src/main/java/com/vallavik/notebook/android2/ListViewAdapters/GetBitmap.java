/*
 * Turns a cache key into a bitmap: group and operator keys are read as PNG files from the app's
 * assets, and every other type is decoded from a drawable resource. On any exception the error is
 * logged and reported through the frame, and a copy of a placeholder image is returned instead.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;

import java.io.InputStream;

public class GetBitmap
{
	private Frame               frame;
	/**
	 * Placeholder decoded once from R.drawable.dummy2; failures hand out copies of it, while a
	 * null resource decode hands out this instance itself.
	 */
	private Bitmap	            dummy_bitmap;

	public GetBitmap(Frame frame)
	{
		this.frame = frame;
		dummy_bitmap = BitmapFactory.decodeResource(frame.getResources(), R.drawable.dummy2);
	}
	
	public Bitmap getBitmap(MemoryCacheKey obj)
	{
	    Bitmap               bitmap;

	    if ((obj.type == MemoryCacheObjectLib.GROUP)||(obj.type == MemoryCacheObjectLib.OPERATOR)) {

	        try {
	            AssetManager am = frame.getAssets();
                String       ad = obj.type.getAddress();
	            if (!ad.endsWith("/")) {
	                ad += "/";
	            }
	            // Example: a GROUP key with id 7 opens logo/groups/7.png; the slash is appended
	            // only when the address lacks one.
	            String       fname = ad + obj.id + ".png";
	            InputStream  is = am.open(fname);
	            bitmap = BitmapFactory.decodeStream(is);
	        } catch (Exception ex) {
	            Log.e(getClass().getName(), "getBitmapError", ex);
	            if (frame != null)
	                frame.i(ex);
	            ex.printStackTrace();
	            bitmap = dummy_bitmap.copy(dummy_bitmap.getConfig(), dummy_bitmap.isMutable());
	        }

	    } else {

	        try {
	            bitmap = BitmapFactory.decodeResource(frame.getResources(), obj.getResId());
	            if (bitmap == null) {
	                bitmap = dummy_bitmap;
	            }
	        } catch (Exception ex) {
	            Log.e(getClass().getName(), "getBitmapError", ex);
	            if (frame != null)
	                frame.i(ex);
	            ex.printStackTrace();
	            bitmap = dummy_bitmap.copy(dummy_bitmap.getConfig(), dummy_bitmap.isMutable());
	        }

	    }
		
		return bitmap;
	}
}

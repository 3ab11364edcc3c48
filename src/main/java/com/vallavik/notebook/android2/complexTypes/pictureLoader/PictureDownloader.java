/*
 * Fetches bitmaps synchronously for a set of cache keys. The keys are either given directly or
 * worked out for a group by running OpListAsyncTask's calculation on the calling thread.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import android.graphics.Bitmap;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.GetBitmap;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureDownloader{
	private List<GroupOrOp> groupContent;
	public List<GroupOrOp> getGroupContent() {
		return groupContent;
	}
	public static Map<MemoryCacheKey, Bitmap> downloadPictures(Set<MemoryCacheKey> pictToLoad, Frame frame) {
		// A null key set gives an empty map; otherwise each key maps to whatever a fresh GetBitmap
		// returns for it.
		Map<MemoryCacheKey, Bitmap> pict = new HashMap<MemoryCacheKey, Bitmap>();
		if(pictToLoad!=null){
			for(MemoryCacheKey mem:pictToLoad){
				pict.put(mem, new GetBitmap(frame).getBitmap(mem));
			}
			return pict;
		}
		else return pict;
	}
	
	public Map<MemoryCacheKey, Bitmap> downloadPicturesForGroup(Group group, Frame frame){
		// Pushes the group onto the frame's pass, where calculate may swap it for a freshly loaded
		// copy; groupContent keeps the content as passed in.
		frame.getOpListPass().add(group);
		groupContent=group.getContent();
		frame.setOperatorsForOpList(groupContent);
		Set<MemoryCacheKey> pictToLoad=new OpListAsyncTask(frame).calculate(group).getPict();
		return downloadPictures(pictToLoad,frame);
	}
	
}

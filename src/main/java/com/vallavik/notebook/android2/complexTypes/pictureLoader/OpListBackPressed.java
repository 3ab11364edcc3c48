/*
 * Background task that downloads the pictures for a group and collects that group's content. The
 * constructor stores the group, activity and frame. showDialog shows a progress dialog with the
 * download text that cannot be cancelled. doInBackground fills both results, which callers read
 * through getGroupContent and getPictures once the task has finished.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import android.graphics.Bitmap;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.List;
import java.util.Map;

public class OpListBackPressed extends MyAsyncTask {
	
	public OpListBackPressed(Group group,MyActivity a, Frame frame) {
		// a, frame and dialog are not declared here, so they are fields inherited from
		// MyAsyncTask.
		this.a=a;
		this.frame=frame;
		this.group=group;
	}

	private Group group;
	private Map<MemoryCacheKey, Bitmap> pictures;
	private List<GroupOrOp> groupContent;

	
	@Override
	protected void showDialog() {
		dialog=new MyProgressDialog(a);
	       dialog.setMessage(frame.getResources().getText(R.string.download));
	       dialog.setIndeterminate(true);
	       // The dialog cannot be cancelled, so the download always runs to the end.
	       dialog.setCancelable(false);
	       dialog.show();
		
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);		
	}

	@Override
	protected Long doInBackground(Void... params) {
		PictureDownloader pd=new PictureDownloader();
		pictures=pd.downloadPicturesForGroup(group, frame);
		// This is read from the same downloader instance after downloadPicturesForGroup has run.
		groupContent=pd.getGroupContent();
		// The result is always null; the results travel through the fields instead.
		return null;
	}
	
	/**
	 * This is null until doInBackground has finished.
	 */
	public List<GroupOrOp> getGroupContent() {
		return groupContent;
	}

	public Map<MemoryCacheKey, Bitmap> getPictures() {
		return pictures;
	}

}

/*
 * Background task that copies operator .obj files from the assets folder mob/ops into internal
 * memory, guided by shared state on Frame. It does work only while Frame's copying flag is set. It
 * copies just the ids that are in the assets update set and absent from the server update set, and
 * skips an id the server is copying at that moment. Each handled id leaves the assets set, and the
 * copying flag is cleared at the end, even after a listing error.
 */
package com.vallavik.notebook.android2.Frame;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.IOException;

public class CopyOperatorsFromAssetsAsyncTask extends AsyncTask<Void, Long, Integer> {

	private Frame frame;

	public CopyOperatorsFromAssetsAsyncTask(Frame frame) {
		this.frame = frame;
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		AssetManager mgr = frame.getAssets();
		String path = "mob/ops";
		frame.i("CopyOperatorsFromAssets is active.");
		if(frame.isCopying()) {
			frame.i("Start copying operators from assets");
			try {
				String[] list = mgr.list(path);
				if(list != null) {
					frame.i("Start copying " + list.length + " operators files from " + path);
					// Progress step: with 25 files j is 2, so progress logs at i = 0, 2, ..., 18
					// as 0% to 90%; with fewer than 10 files j is 0 and only 0% is logged.
					int j = list.length / 10;
					int z = 0;
			        for(int i = 0; i < list.length; i++) {
			        	if(list[i].endsWith(".obj")) {
			        		String id = list[i].replace(".obj", "");
			        		if(frame.getUpdateOperatorsFromAssetsSet().contains(id) && !frame.getUpdateOperatorsFromServerSet().contains(id)) {
			        			if(frame.getCopyingOperatorFromServerId() == null ||
			        					(frame.getCopyingOperatorFromServerId() != null && !frame.getCopyingOperatorFromServerId().equals(id))) {
				        			frame.setCopyingOperatorFromAssestId(id);
				        			frame.copyFileFromAssetsToInternalMemory(path, list[i]);
				        			frame.setCopyingOperatorFromAssestId(null);
				        			if(frame.getUpdateOperatorsFromAssetsSet().contains(id))
				        				frame.getUpdateOperatorsFromAssetsSet().remove(id);
			        			} else {
			        				// operator is being updated from server right now
			        				if(frame.getUpdateOperatorsFromAssetsSet().contains(id))
				        				frame.getUpdateOperatorsFromAssetsSet().remove(id);
			        			}
			        		}
			        	}
						if(i == j * z) {
							frame.i(10 * z + "% of operators are copied");
							z++;
						}
			        }
			        frame.i("Copying " + list.length + " operators files from " + path + " finished successfully!");
				} else {
					frame.e("Error: " + path +
							" directory is empty or do not exist. CopyOperatorsFromAssets is breaking.");
				}
			} catch (IOException e) {
				frame.e("List error: can't list" + path, e);
			}
			frame.setCopying(false);
		} else frame.i("Assets are not copying");
		return null;
	}

}

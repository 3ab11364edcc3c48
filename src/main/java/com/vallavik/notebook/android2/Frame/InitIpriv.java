/*
 * Background task that copies the bundled asset keys/pubkeys.key into the service's keys
 * directory, overwriting any earlier file, and then records that file as the service's pubkeys.
 * Any exception is logged through Frame and leaves pubkeys unchanged.
 */
package com.vallavik.notebook.android2.Frame;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

//клас для инициализации файла /keys/pubkeys.key из assets
public class InitIpriv extends AsyncTask<Void, Void, Void>{
	
	private Frame frame;
	
	public InitIpriv(Frame frame) {
		this.frame = frame;
	}

	@Override
	protected Void doInBackground(Void... params) {
		File out;
		try {
			out = new File(frame.getDataStoreServise().keys, "pubkeys.key");
			InputStream is = frame.getAssets().open("keys/pubkeys.key");
			FileOutputStream fos = new FileOutputStream(out, false);
			try {
				byte[] buf = new byte[1024];
				int r;
				while ((r = is.read(buf)) > 0)
					fos.write(buf, 0, r);
			} finally {
				is.close();
			}
			fos.close();
			frame.getDataStoreServise().pubkeys = out;
		} catch (Exception e) {
			frame.e(e);
		}
		return null;
	}
}

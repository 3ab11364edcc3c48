/*
 * Decides whether the bundled asset copy of the "mob" data should replace the copy in internal
 * storage, and performs that replacement. checkAssetsFiles compares the version strings of
 * systemCheck.obj in assets and in internal storage, parsed as timestamps. A newer asset version,
 * the forced-copy flag, any read or parse failure, or a missing internal file each lead to
 * copying. Copying deletes the old folder, copies the .obj files, records operator names on the
 * frame, starts an async task and reloads the data. Failures are collected in the public error
 * field instead of being thrown.
 */
package com.vallavik.notebook.android2.Frame;

import android.content.res.AssetManager;
import android.os.Handler;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.SystemCheck;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class CheckAssetFiles {

	/**
	 * Null unless deletion or copying failed; a second failure is appended on a new line, and the
	 * field is not cleared between calls.
	 */
	public String error;
	/**
	 * Set at the start of checkAssetsFiles; the helper methods depend on it, so they only work
	 * after that call.
	 */
	private Frame frame;
	
	public void checkAssetsFiles(Frame frame, Handler handler) {
		this.frame = frame;
		frame.i("Start checking InputStorage files on login.");
		boolean copy = false;
	    AssetManager am = frame.getAssets();
	    // With no internal file the comparison is skipped, and the check below still starts
	    // copying.
	    if(frame.checkFileExist("mob/systemCheck.obj")) {
		    try {
		    	ObjectInputStream ois = new ObjectInputStream(
		    			am.open("mob/systemCheck.obj"));
		    	frame.i("Start reading assets/mob/systemCheck.obj");
		    	SystemCheck assets = (SystemCheck) ois.readObject();
		    	ois.close();
		    	frame.i("assets/mob/systemCheck.obj is read");
		    	
		    	// Same relative name as the asset, but read from the app's private files through
		    	// openFileInput.
		    	FileInputStream fis = frame.openFileInput("mob/systemCheck.obj");
				ObjectInputStream ois1 = new ObjectInputStream(fis);
				SystemCheck mob = (SystemCheck) ois1.readObject();
				ois1.close();
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
				frame.i("Assets version:" + assets.getVersion());
				// Versions must match the dotted year.month.day hour.minute.second pattern; equal
				// versions are not copied unless forced.
				Date assetsDate = sdf.parse(assets.getVersion());
				frame.i("InputStorage files version:" + mob.getVersion());
				Date mobDate = sdf.parse(mob.getVersion());
				if(assetsDate.after(mobDate) || frame.isForceAssetsCopy()) {
					frame.i("Assets version is newer than InputStorage files version. Accept copying operation.");
					copy = true;
				}
				else {
					frame.i("Assets version is older than InputStorage files version. Decline copying operation.");
				}
		    } catch (Exception e) {
		    	// Any failure here, such as an unreadable object or an unparsable version, is
		    	// treated as a reason to copy.
		    	frame.i(e);
		    	copy = true;
		    }
	    }
	    if(copy || !frame.checkFileExist("mob/systemCheck.obj")) {
	    	frame.setCopying(true);
	    	if(!frame.checkFileExist("mob/systemCheck.obj")) frame.i("InputStorage systemCheck.obj files don't exist. Starting copying.");
		    try {
		    	// Message 0 tells the handler that deletion starts; message 1 below marks the
		    	// start of copying.
		    	handler.sendEmptyMessage(0);
		    	frame.deleteDir(frame.getDataStoreServise().mob);
		    } catch (Exception e) {
		    	// A failed delete does not stop the copy step that follows.
		    	error = "DeleteDir exeption";
				frame.e("DeleteDir exeption", e);
				if(frame.checkFileExist("mob"))
					frame.i("Folder \"mob\" does exist.");
				else frame.i("Folder \"mob\" doesn't exist.");
			}
			try {
				frame.i("Start copying from assets to InputStorage");
				handler.sendEmptyMessage(1);
				// Only .obj files directly inside these two folders are copied; deeper subfolders
				// are not visited.
				copyFolder(frame.getAssets(), "mob");
				copyFolder(frame.getAssets(), "mob/grs");
				// Names are added to the frame's existing set, not replacing it.
				frame.getUpdateOperatorsFromAssetsSet().addAll(formUpdateOperatorsSet(frame.getAssets()));
				frame.i("Reading from assets to InputStorage finished");
				CopyOperatorsFromAssetsAsyncTask cofaat = new CopyOperatorsFromAssetsAsyncTask(frame);
				cofaat.execute((Void) null);
				// Runs right after the async task is started, without waiting for it to finish.
				frame.readAll();
			} catch (Exception e) {
				if(error != null) {
					error += "\nCopyAssetTree exeption";
				}
				else {
					error = "CopyAssetTree exeption";
				}
				frame.e("CopyAssetTree exeption", e);
			}
		}
	}
	
    /**
     * Non-recursive: entries without the .obj suffix are skipped, and a listing IOException is
     * logged and copies nothing.
     */
    private void copyFolder(AssetManager mgr, String path) {
    	try {
			String[] list = mgr.list(path);
			if(list != null)
		        for(int i = 0; i < list.length; i++) {
		        	if(list[i].endsWith(".obj")) {
		        		frame.i("Copying " + path + "/" + list[i] + " to InputStorage");
		        		frame.copyFileFromAssetsToInternalMemory(path, list[i]);
		        	}
		        }
		} catch (IOException e) {
			frame.e("List error: can't list" + path, e);
		}
    }
    
    /**
     * Returns operator names as file names with ".obj" removed, so "abc.obj" gives "abc"; returns
     * null if listing fails or yields null.
     */
    private HashSet<String> formUpdateOperatorsSet(AssetManager mgr) {
    	HashSet<String> set = null;
    	try {
			String[] list = mgr.list("mob/ops");
			set = new HashSet<String>();
			if(list != null) {
		        for(int i = 0; i < list.length; i++) {
		        	if(list[i].endsWith(".obj")) {
		        		set.add(list[i].replace(".obj", ""));
		        	}
		        }
			} else set = null;
		} catch (IOException e) {
			frame.e("List error: can't list mob/ops", e);
		}
    	return set;
    }
	
    /**
     * Recursive variant: any entry not ending in .obj is treated as a subfolder and listed again
     * under path plus "/" plus its name.
     */
    private void copyAssetsTree(AssetManager mgr, String path) {
    	try {
			String[] list = mgr.list(path);
			if(list != null)
		        for(int i = 0; i < list.length; i++) {
		        	if(list[i].endsWith(".obj")) {
		        		frame.i("Copying " + path + "/" + list[i] + " to InputStorage");
		        		frame.copyFileFromAssetsToInternalMemory(path, list[i]);
		        	} else copyAssetsTree(mgr, path + "/" + list[i]);
		        }
		} catch (IOException e) {
			frame.e("List error: can't list" + path, e);
		}
    }
}

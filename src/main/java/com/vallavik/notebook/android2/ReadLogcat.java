/*
 * Shows the device log in a table, one row per log line. On creation it runs logcat once, reads
 * the output line by line and splits each line with a regular expression into time, level, tag and
 * message. A matching line gets a four-column row, and any other line gets a single-cell row
 * holding the raw text. The child process is destroyed in a finally block whether reading succeeds
 * or throws. The remaining overrides return empty values or do nothing.
 */
package com.vallavik.notebook.android2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadLogcat extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_logcat);
		TableLayout tl = (TableLayout)findViewById(R.id.tl_read_logcat);
		LayoutInflater inflater = getLayoutInflater();
		Process process = null;
		try {
			// "-d" makes logcat dump the current buffer and exit, so the read loop reaches end of
			// stream instead of blocking; "-v time" adds the time stamp prefix that the pattern
			// below expects.
			process = Runtime.getRuntime().exec("logcat -v time -d");
		 	BufferedReader bufferedReader = new BufferedReader(
			new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Two digits, a dash, two digits, a space, then hours, minutes and seconds
				// separated by colons and three fractional digits after a dot.
				String datetimePattern = "([\\d]{2}[\\-][\\d]{2} [\\d]{2}[\\:][\\d]{2}[\\:][\\d]{2}[\\.][\\d]{3})";
				// Group 2 is one uppercase level letter before the slash, group 3 is the tag up to
				// the first colon (lazy match), and group 4 is everything after the spaces that
				// follow that colon.
				Pattern p = Pattern.compile(datetimePattern+" ([A-Z])[//](.*?)[\\:] +(.*)", Pattern.DOTALL);
				Matcher m = p.matcher(line);
				if (m.find()) {
					TableRow tr = (TableRow)inflater.inflate(R.layout.logcat_tablerow, null);
					String time = m.group(1);
					String level = m.group(2);
					String tag = m.group(3);
					String msg = m.group(4);
					((TextView)tr.findViewById(R.id.tv_logcat_tablerow_time)).setText(time);
					((TextView)tr.findViewById(R.id.tv_logcat_tablerow_level)).setText(level);
					((TextView)tr.findViewById(R.id.tv_logcat_tablerow_tag)).setText(tag);
					((TextView)tr.findViewById(R.id.tv_logcat_tablerow_message)).setText(msg);
					tl.addView(tr);
				}
				else {
					TableRow tr = (TableRow)inflater.inflate(R.layout.logcat_tablerow_bad, null);
					((TextView)tr.findViewById(R.id.tv_logcat_tablerow_bad)).setText(line);
					tl.addView(tr);
				}
			}
			bufferedReader.close();
		}
		catch (IOException e) {
			// An exception from exec or from reading is logged through frame, and rows added
			// before it stay on screen.
			frame.logException(e);
		}
		finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(frame, ProgMenu.class);
    	startActivity(intent);
    	finish();
	}
	
	@Override
	protected boolean isNeedToBeLogged() {
		// Returns false to the base class's logging check, where the other screens in this package
		// return true.
		return false;
	}
	
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		return null;
	}
	
	@Override
	protected void setAsyncTasks(
			ArrayList<MyAsyncTask> atl) {
	}
	
	@Override
	protected int getLayoutId() {
		return 0;
	}
	
	@Override
	public void run() {
	}
	
	@Override
	protected PicturesToLoadObject getPictures() {
		return null;
	}
	
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
		
	}
}

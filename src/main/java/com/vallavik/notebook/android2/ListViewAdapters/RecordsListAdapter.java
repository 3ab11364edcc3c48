/*
 * Feeds a list view with records, one row per record that has a non-null id, showing the record
 * name, the operator name, an operator picture and a background colour. The constructor copies the
 * kept records into an array. Each row looks up its picture in the bitmap map by operator id,
 * falls back to a bundled logo, and takes its colour from the application object.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordsListAdapter extends BaseAdapter 
{
	Activity activity;
	/**
	 * Static, so all adapters share one inflater, and each new adapter replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater=null;
    private Record [] data;
    private Map<MemoryCacheKey, Bitmap> picturesMap;
	private Frame frame;

	public RecordsListAdapter(Activity lActivity, List<Record> records, Map<MemoryCacheKey, Bitmap> bmMap) 
	{
		List<Record> tmp_records = new ArrayList<Record>();
		
		for (Record r : records)
		{
			if (r.getRecordId() != null)
				tmp_records.add(r);	
		}
		// Records without an id are dropped, so positions count only the kept records.
		data = new Record[tmp_records.size()];
		frame = (Frame)lActivity.getApplication();
		
		for (int i = 0; i < tmp_records.size(); i++)
		{
			data[i] = tmp_records.get(i);	
		}
		
        inflater = (LayoutInflater)lActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = lActivity;
        picturesMap	 = bmMap;
	}

	public int getCount() {
		return data.length;
	}

	public Record getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		// Record ids are strings; a non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(data[position].getRecordId());
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;   
		ViewHolder holder;
       
		if(convertView==null)
		{     
			vi = (LinearLayout)inflater.inflate(R.layout.record_title, null);
			holder = new ViewHolder();
            holder.opName=(TextView)vi.findViewById(R.id.tv_record_title_op_name);
            holder.recName = (TextView)vi.findViewById(R.id.tv_record_title_name);
            holder.image=(ImageView)vi.findViewById(R.id.iv_record_title);
            vi.setTag(holder);
            // Set only when a row is first inflated, so a recycled row keeps the position it was
            // created for.
            vi.setId(position);            
            
        }
          
		else 
		{   
			holder = (ViewHolder)convertView.getTag();		
			
		}
		// Pictures are keyed by operator id plus the OPERATOR kind, so records of one operator
		// share one bitmap.
		MemoryCacheKey tkey = new MemoryCacheKey(data[position].getOperatorId(), MemoryCacheObjectLib.OPERATOR); 
		holder.recName.setText(data[position].getName());
		holder.opName.setText(data[position].getOperatorName());
		if (picturesMap.containsKey(tkey))
		{
			holder.image.setImageBitmap(picturesMap.get(tkey));
		}
		else
		{
			holder.image.setImageDrawable(frame.getResources().getDrawable(R.drawable.logo_312_196));
		}
		// The value from frame.getColor must be colour digits without the leading "#", which is
		// added here; otherwise Color.parseColor throws IllegalArgumentException.
		vi.setBackgroundColor(Color.parseColor("#"+frame.getColor(data[position].getColorCode())));
		return vi;
	}
	
    static class ViewHolder{
        TextView opName;
        TextView recName;
        ImageView image;
    }
}

/*
 * Shows GroupOp search results from the Dictionary in a list, loading them one page at a time.
 * search fetches a page of nextSize results for the stored query in a background task. On the UI
 * thread it appends the page to shown and sets hasNext if the page was full. While hasNext holds,
 * one extra footer row shows a progress view, and drawing that row calls search again with the
 * same query, so reaching the end of the list pulls the next page.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.Dictionary;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;

import java.util.ArrayList;
import java.util.List;

public class OpMenuListAdapter extends BaseAdapter
{
    private LayoutInflater  inflater;
    private ArrayList<GroupOp>    shown;
    private boolean                hasNext;
    private String                 msearch;
    private Dictionary             dict;
    /**
     * Page size: a page of exactly this many results is taken to mean more may follow.
     */
    private final int              nextSize = 20;
    private View                   progress;
    

    public OpMenuListAdapter(Frame frame)
    {
        inflater = (LayoutInflater)frame.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dict = frame.getDictionary();
    }
    
    /**
     * Drops all shown rows and redraws; a later search appends to the empty list.
     */
    public void clean()
    {
        shown = new ArrayList<GroupOp>();
        this.notifyDataSetChanged();
    }

    public void search(String search)
    {
        // Stored so the footer row can repeat the same query for the next page.
        msearch = search;
        AsyncTask<Void, Integer, Long>    task = new AsyncTask<Void, Integer, Long>() {
            private List<GroupOp>   results;

            @Override
            protected Long doInBackground(Void... params)
            {
                // Runs on a background thread; results is only read later, in onPostExecute.
                results = dict.getNextList(msearch, nextSize);
                return null;
            }

            // the rows are drawn from shown and hasNext on the UI thread: change them there
            @Override
            protected void onPostExecute(Long result)
            {
                if (shown == null)
                    shown = new ArrayList<GroupOp>();
                
                if (results != null && results.size() > 0)
                    shown.addAll(results);
                // With nextSize 20, a page of 20 sets hasNext and a page of 7 clears it.
                if (results != null && results.size() >= nextSize)
                    hasNext = true;
                else
                    hasNext = false;
                notifyDataSetChanged();
            }
            
        };
        task.execute((Void) null);
    }

    @Override
    public int getCount()
    {
        // Counts the shown items plus one footer row while more may follow: 40 items with hasNext
        // give 41.
        return (shown == null ? 0 : shown.size()) + (hasNext ? 1 : 0);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (position < shown.size())
        {
            // A recycled footer row has no tag, so it is never reused as an item row and a fresh
            // item view is inflated instead.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = inflater.inflate(R.layout.opmenu_list_element, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_opmenu_list_element);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            holder.text.setText(shown.get(position).getName());
            holder.operatorId = shown.get(position).getOperatorId();
        }
        else 
        {
            //Progress bar
            if (hasNext) {
                // Each time the footer row is drawn it inflates a progress view and asks for the
                // next page, which is appended above it when it arrives.
                convertView = inflater.inflate(R.layout.opmenu_list_progress, parent, false);
                progress = convertView;
                search(msearch);
            }
        }
        return convertView;
    }

    private  class ViewHolder
    {
        TextView    text;
        String      operatorId;
    }

}

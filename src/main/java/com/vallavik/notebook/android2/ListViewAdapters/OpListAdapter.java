/*
 * Backs a list view with a snapshot array of groups and operators, showing each item's name and an
 * icon taken from a bitmap map shared with the caller. Rows reuse recycled views through a holder
 * stored in the view's tag. When the map has no bitmap for an item, a placeholder is decoded,
 * stored in that map and shown, so the caller's map grows as rows are drawn. Calling
 * setNewListAndPictures replaces both the items and the map.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.Banner;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;

import java.util.List;
import java.util.Map;

public class OpListAdapter extends BaseAdapter
{
    /**
     * Static, so every adapter instance shares the inflater set by the most recently constructed
     * one.
     */
    private static LayoutInflater  inflater = null;
    private Object[]               data;
    Map<String, String>            logoGrAm;
    Map<String, String>            logoOpAm;
    AssetManager                   am;
    Activity                       a;
    public ImageLoader             imageLoader;
    Map<MemoryCacheKey, Bitmap>    pictures;

    public OpListAdapter(Activity a, List<GroupOrOp> list, Map<MemoryCacheKey, Bitmap> pictures)
    {
        this.a = a;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setNewListAndPictures(list, pictures);
    }

    public void setNewListAndPictures(List<GroupOrOp> list, Map<MemoryCacheKey, Bitmap> pictures)
    {
        // Copies the list into an array, so later changes to the list are not seen until this is
        // called again.
        this.data = list.toArray();
        this.pictures = pictures;
    }

    @Override
    public int getCount()
    {
        return data.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the item object.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_list_item);
            holder.icon = (Banner) convertView.findViewById(R.id.iv_list_item);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // Stays null for elements that are neither Group nor GroupOp; such a row keeps the text of
        // the recycled view.
        MemoryCacheKey tkey = null;
        if (data[position] instanceof Group)
        {
            holder.text.setText(((Group) data[position]).getName());
            tkey = new MemoryCacheKey(((Group) data[position]).getId(), MemoryCacheObjectLib.GROUP);
        }
        else if (data[position] instanceof GroupOp)
        {
            holder.text.setText(((GroupOp) data[position]).getName());
            tkey = new MemoryCacheKey(((GroupOp) data[position]).getId(), MemoryCacheObjectLib.OPERATOR);
        }

        try
        {
            if (data[position] instanceof GroupOrOp)
            {
                // A key mapped to null is treated like a missing key and replaced with the
                // placeholder.
                if (pictures.containsKey(tkey) && pictures.get(tkey) != null)
                    holder.icon.setImageBitmap(pictures.get(tkey));
                else
                {
                    // A fresh placeholder is decoded each time a key is found missing.
                    Bitmap bm = BitmapFactory.decodeResource(a.getResources(), R.drawable.dummy2);
                    pictures.put(tkey, bm);
                    holder.icon.setImageBitmap(bm);
                }
            }
        }
        catch (Exception e)
        {

        }
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a new row is inflated.
     */
    static class ViewHolder
    {
        TextView    text;
        Banner     icon;
    }
}

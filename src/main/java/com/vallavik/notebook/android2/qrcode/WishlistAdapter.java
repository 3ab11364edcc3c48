/*
 * Backs a list of wishlist products that shows a checkbox on each row. It keeps a parallel checked
 * array, a running sum of ticked prices and the balance left after paying that sum. A tick, or a
 * touch anywhere on a row through onTouch, reaches onCheckedChanged. That method calls
 * checkChecked to rebuild the sum and run the none/some callbacks, then refreshes the two labels.
 * setWishlist swaps in a new product list, carries ticks over by product id and rereads the
 * balance from the Frame application, while setDisabled greys out the rows whose ids are in a map.
 */
package com.vallavik.notebook.android2.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductInfo;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WishlistAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	private ProductInfo[] data;
	/**
	 * Static, so each new adapter replaces the inflater shared by every instance.
	 */
	private static LayoutInflater inflater = null;
	private TextView sumTV;
	private TextView balanceAfter;
	private String rubdot;
	/**
	 * Run by checkChecked when a tick brings the ticked count to exactly one; onNoneIsChecked is
	 * run when the count drops to zero.
	 */
	private Runnable onSomeIsChecked;
	private Runnable onNoneIsChecked;
	/**
	 * Maps a product id to the status text shown on its greyed row; stays empty until setDisabled
	 * is called.
	 */
	private Map<String,String> disabled;
	/**
	 * Indexed like data; it is the only record of ticks, because getView resets each recycled
	 * checkbox from it.
	 */
	private boolean[] checked;
	private double balance;
	/**
	 * Balance minus dsum; setWishlist shifts it when the balance changes or a ticked product
	 * leaves the list.
	 */
	private double balanceAfterD;
	private Frame frame;
	/**
	 * Sum of the prices of the checked products; checkChecked rebuilds it from zero each time.
	 */
	private double dsum;
	
	public WishlistAdapter(Activity a, ProductList wishlist, TextView sumTV, TextView balanceAfter,
			Runnable onSomeIsChecked,Runnable onNoneIsChecked) {
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (Frame) a.getApplication();
		this.data = listToArray(wishlist.getProducts());
		this.sumTV = sumTV;
		this.rubdot = " "+a.getResources().getString(R.string.rubDot);
		this.balanceAfter = balanceAfter;
		// If the balance can't be parsed, the error goes to the Frame and balance stays 0.0, so
		// balanceAfter then shows the negative of the sum.
		try {
			this.balance = Double.parseDouble(frame.getBalance());
		} catch (Exception e) {
			frame.e(e);
		}
		this.onSomeIsChecked = onSomeIsChecked;
		this.onNoneIsChecked = onNoneIsChecked;
		this.checked = new boolean[data.length];
		for (int i =0; i < checked.length;i++){
			checked[i] = false;
		}
		this.disabled = new HashMap<String, String> ();
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row gets one ViewHolderInternal, shared as the tag of the checkbox and all three
		// text views, so updating its position once re-targets all of them; the row view itself is
		// tagged with the ViewHolder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wishlist_item, parent, false);
			holder = new ViewHolder();

			ViewHolderInternal cbh = new ViewHolderInternal();
			cbh.position = position;

			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_wishlist_item);
			cbh.cb = holder.cb;

			holder.text = (TextView) convertView.findViewById(R.id.tv_wishlist_item_detalis);
			holder.text.setTag(cbh);
			holder.price = (TextView) convertView.findViewById(R.id.tv_wishlist_item_price);
			holder.price.setTag(cbh);
			holder.cb.setTag(cbh);
			holder.status = (TextView) convertView.findViewById(R.id.tv_wishlist_item_status);
			holder.status.setTag(cbh);
			holder.position = position;
			holder.disabled = false;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			((ViewHolderInternal) holder.cb.getTag()).position = position;
		}
		holder.cb.setChecked(checked[position]);
		ProductInfo pi = data[position];
		// Shows the second ';'-separated field of the details, so details must contain at least
		// one ';'. The product id follows in brackets, e.g. "x; Tea; y" with id 7 gives "Tea (7)".
		holder.text.setText(pi.getDetails().split(";")[1].trim()+" ("+pi.getProductId()+")");
		holder.text.setOnTouchListener(this);
		convertView.setOnTouchListener(this);
		holder.price.setOnTouchListener(this);
		holder.status.setOnTouchListener(this);
		holder.price.setText(pi.getPrice());
		holder.cb.setOnCheckedChangeListener(this);
		// A greyed row's checkbox is disabled, but its checked state is left as it was.
		if(disabled.containsKey(pi.getProductId())){
			holder.cb.setSelected(false);
			holder.cb.setEnabled(false);
			holder.price.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			holder.text.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			holder.status.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			holder.status.setText(disabled.get(pi.getProductId()));
			holder.status.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.color.Grey);
		} else {
			// Styling is reset only when the checkbox is disabled, which marks a recycled row that
			// was last drawn greyed.
			if (! holder.cb.isEnabled()) {
				holder.cb.setEnabled(true);
				holder.price.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				holder.status.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				holder.status.setText("");
				holder.status.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.White);
			}
		}

		return convertView;
	}
	/**
	 * Takes the row index from the shared tag, records the tick and rebuilds dsum; with balance
	 * 1000 and ticked prices 150 and 250, dsum is 400 and balanceAfterD 600. When nothing is left
	 * ticked, the labels keep their old text and only onNoneIsChecked runs.
	 */
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		ViewHolderInternal holder = (ViewHolderInternal)buttonView.getTag();
		checked[holder.position] = isChecked;
		int checkedCount = checkChecked(isChecked);
		if(checkedCount >= 1){
			balanceAfterD = balance - dsum;
			sumTV.setText(Frame.getReadableSum(Double.toString(dsum))+rubdot);
			balanceAfter.setText(Frame.getReadableSum(Double.toString(balanceAfterD))+rubdot);
		}
	}
	
	/**
	 * Returns the product ids of the ticked rows in list order, or an empty list when nothing is
	 * ticked.
	 */
	public List<String> getSelected(){
		List<String> sel = new ArrayList<String>();
		for(int i=0; i < checked.length; i++){
			if(checked[i]){
				sel.add(data[i].getProductId());
			}
		}
		return sel;
	}
	
	public Double getSumSelected(){
		return dsum;
	}
	
	public Double getBalanceAfterSelected(){
		return balanceAfterD;
	}
	
	/**
	 * The map is kept as given, and the list redraws to apply it.
	 */
	public void setDisabled(Map<String,String> dis){
		disabled = dis;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Example: a balance of 1000 rereads as 900, so balanceAfterD drops by 100. A ticked item
	 * priced 200 that is missing from the new list then takes 200 off dsum and adds 200 back to
	 * balanceAfterD. A null list counts as empty.
	 */
	public void setWishlist(List<ProductInfo> wishlist){
		ProductInfo[] newData;
		try {
			double newBalance = Double.parseDouble(frame.getBalance()); // a purchase has changed the balance
			balanceAfterD += newBalance - balance;
			balance = newBalance;
		} catch (Exception e) {
			frame.e(e);
		}
		if(wishlist == null)
			newData = listToArray(new ArrayList<ProductInfo>());
		else
			newData = listToArray(wishlist);
		Set<String> newIds = new HashSet<String>();
		boolean changed = false;
		for (ProductInfo pi:newData){
			newIds.add(pi.getProductId());
		}
		for(int i = 0; i < data.length; i++){
			ProductInfo pi = data[i];
			// only a checked product's price is in the sum
			if (!newIds.contains(pi.getProductId()) && checked[i]){
				try {
					dsum -= Double.parseDouble(pi.getPrice());
					balanceAfterD += Double.parseDouble(pi.getPrice());
				} catch (Exception e) {
					frame.e(e);
				}
				changed=true;
			}
		}
		// Ticks follow products by id to their new positions, and products new to the list start
		// unticked; if an id appears twice in the old list, its later index wins.
		Map<String,Integer> oldIndexes = new HashMap<String, Integer>();
		for (int i = 0; i < data.length; i++){
			oldIndexes.put(data[i].getProductId(),i);
		}
		boolean[] newChecked = new boolean[newData.length];
		for (int i = 0; i < newData.length; i++){
			ProductInfo pi = newData[i];
			if (oldIndexes.containsKey(pi.getProductId() ) ){
				int oldIndex = oldIndexes.get(pi.getProductId());
				newChecked[i] = checked[oldIndex];
			} else {
				newChecked[i] = false;
			}
		}
		checked = newChecked;
		data = newData;
		if(changed){
			balanceAfter.setText(Frame.getReadableSum(Double.toString(balanceAfterD))+rubdot);
			sumTV.setText(Frame.getReadableSum(Double.toString(dsum))+rubdot);
		}
		// Rebuilds dsum from the carried-over ticks and runs the callbacks; because it passes
		// true, a single remaining tick runs onSomeIsChecked again.
		checkChecked(true);
		this.notifyDataSetChanged();
	}
	
	private ProductInfo[] listToArray(List<ProductInfo> list){
		ProductInfo[] data = new ProductInfo[list.size()];
		for (int i = 0; i < list.size();i++){
			data[i] = list.get(i);
		}
		return data;
	}
	
	/**
	 * Counts the ticked rows and sums their prices. A price that fails to parse is reported and
	 * left out of the sum, but its row is still counted. onSomeIsChecked runs only when the count
	 * is exactly one after a tick, i.e. on going from none to one.
	 */
	private int checkChecked(boolean isChecked){
		dsum = 0;
		int checkedCount = 0;
		for(int i=0; i < checked.length; i++){
			if(checked[i])
			{
				checkedCount++;
				try {
					dsum += Double.parseDouble(data[i].getPrice());
				} catch (Exception e) {
					frame.e(e);
				}
			}
		}
		if(checkedCount == 0) {
			onNoneIsChecked.run();
		} else if (checkedCount==1 && isChecked){
			onSomeIsChecked.run();
		}
		return checkedCount;
	}

	static class ViewHolder {
		TextView text;
		TextView price;
		TextView status;
		int position;
		double dprice;
		CheckBox cb;
		boolean disabled;
	}
	static class ViewHolderInternal {
		int position;
		CheckBox cb;
	}

	/**
	 * On ACTION_DOWN, toggles the touched row's checkbox. The text views carry the shared
	 * ViewHolderInternal tag, the row view carries the ViewHolder, and untagged views are ignored.
	 * Returning true consumes every event on these views.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN && v.getTag()!=null){
			if(v.getTag() instanceof ViewHolderInternal) {
				ViewHolderInternal holder = (ViewHolderInternal) v.getTag();
				if(holder.cb.isEnabled() || holder.cb.isChecked()) // a greyed product can be unticked, not ticked
					holder.cb.toggle();
			} else {
				ViewHolder holder = (ViewHolder) v.getTag();
				if(holder.cb.isEnabled() || holder.cb.isChecked())
					holder.cb.toggle();
			}
		}
		return true;
	}
}

/*
 * Builds one row view for a top-up history entry: the constructor inflates the topup layout with
 * no parent and fills in the amount and the date text, and getLl returns that row for the caller
 * to add to a container.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.TopUpHistory;

public class TopUpCell {
	TopUpHistory topUpHistory;
	private LinearLayout ll;
	public TopUpCell(Activity a,TopUpHistory th) {
		topUpHistory=th;
		LayoutInflater li=(LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the row keeps no parent layout params. The time text is cut at its
		// first space, so "A B" shows only "A".
		ll=(LinearLayout)li.inflate(R.layout.topup, null);
		((TextView)ll.findViewById(R.id.tv_topup_amount)).setText(th.getAmount());
		
		((TextView)ll.findViewById(R.id.tv_topup_time)).setText(th.getTime().split(" ")[0]);
	}
	public LinearLayout getLl() {
		return ll;
	}
	
}

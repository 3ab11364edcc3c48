/*
 * Screen shown after a payment; the user must be logged in to see it. It shows the operator's
 * logo, then a table with the operator name and each confirmation field taken from frame. Below
 * that come the money, decomissioned and balance texts, and two buttons that lead to ProgMenu and
 * Notrealised. Pressing back always opens ProgMenu and closes this screen.
 */
package com.vallavik.notebook.android2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vallavik.notebook.android2.complexTypes.BPressed;
import com.vallavik.notebook.android2.complexTypes.Banner;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;

import java.io.IOException;
import java.io.InputStream;

public class Successpay extends MyActivitySmall {

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only when the inherited finish flag is false; otherwise the activity
		// closes at once.
		if (!finish) {
			frame.formActivity(this, R.layout.successpay);
			Banner logo = (Banner) findViewById(R.id.iv_logo); 
			AssetManager am = getAssets();
			// bm1 is the bundled logo, used when no asset logo can be read.
			Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.logo_312_196), 
			bm2 = null;
			InputStream is;
			try {
				is = am.open("logo/"+frame.getOpnum()+".png");
				bm2 = Bitmap.createBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {}
			if (bm2 == null) logo.setImageBitmap(bm1); else logo.setImageBitmap(bm2);
			TableLayout tl = (TableLayout) findViewById(R.id.tl_successpay_text);
			OperatorFields fields = frame.getConfirmFields();
			TableRow tr;
			OperatorField f; 
			// i serves as both the row id and the field offset. Row 0 holds the operator name, and
			// rows 1 to size hold fields 0 to size-1; with 3 fields the field rows get ids 1, 2
			// and 3.
			int i = 0;
			LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tr = (TableRow)li.inflate(R.layout.successpay_row, null);
			((TextView)tr.findViewById(R.id.tv_succespay_row_name)).setText(getResources().getText(R.string.Operator).toString());
			((TextView)tr.findViewById(R.id.tv_succespay_row_value)).setText(frame.getOpname());
			tr.setId(i++);
			tl.addView(tr);
			for (;i<fields.size()+1;i++){
				tr = (TableRow)li.inflate(R.layout.successpay_row, null);
				tr.setId(i);
				f = fields.get(i-1);
				((TextView)tr.findViewById(R.id.tv_succespay_row_name)).setText(f.getName());
				((TextView)tr.findViewById(R.id.tv_succespay_row_value)).setText(f.getValue());
				tl.addView(tr);
			}
			TextView tv = (TextView) findViewById(R.id.tv_successpay_money);
			tv.setText(frame.getMoney());
			tv = (TextView) findViewById(R.id.tv_successpay_decomissioned);
			tv.setText(frame.getDecomissioned());
			tv = (TextView) findViewById(R.id.tv_successpay_balance);
			tv.setText(frame.getReadableBalance());
			// Attaches the next and bill buttons through BPressed, each with its target activity
			// class.
			new BPressed(R.id.b_successpay_next, this, ProgMenu.class);
			new BPressed(R.id.b_successpay_bill, this, Notrealised.class);
		} else finish();
	}
	
	@Override
	public void onBackPressed() {
		// frame serves as the context for the intent, and overridePendingTransition(0, 0) turns
		// off the switch animation.
		Intent intent = new Intent(frame,ProgMenu.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
		return;
	}
	
}

/*
 * Shows the details of one payment taken from the application's Frame: a logo sized to half the
 * screen width, fixed rows that checkString fills or hides, and a table built at run time from the
 * payment's record fields. Two buttons pass the payment's operator and fields back to Frame and
 * open OpFillForm; they differ only in the flag they set. If the inherited finish flag is set at
 * creation, the activity closes at once, and the back key returns to PaymentHistory.
 */
package com.vallavik.notebook.android2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.complexTypes.Banner;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payment;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;

import java.io.InputStream;
import java.util.ArrayList;

public class HistoryDetail extends MyActivitySmall {
	
	/**
	 * Kept so the anonymous click listeners can start activities and finish this one.
	 */
	Activity activity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited finish flag is set, the activity closes immediately instead of
		// building its views (see the else branch).
		if (!finish){
			final Frame frame = (Frame) getApplication();
			frame.formActivity(this, R.layout.historydetail);
			
			// установка разметки
			setContentView(R.layout.historydetail);
			
			////////////////////////////////////////////////////////////////////////////
			// создаем таблицу для отображения всех полей
			////////////////////////////////////////////////////////////////////////////
			final Payment payment = frame.getPayment(); 

			
			///////////////////////////////////////////////
			////// работаем с лого
			///////////////////////////////////////////////
			 Banner iw_logo = (Banner)findViewById(R.id.iv_logo);
			 
			 // Target logo width in pixels; the height below is derived from it.
			 int lW = this.getWindowManager().getDefaultDisplay().getWidth() / 2;							//половина ширины экрана
			AssetManager aManager = this.getAssets();
			InputStream istr = null;
			Bitmap bm1 = null;
			try {											//пытаемся достать лого
				// The logo asset is looked up by operator id, and any exception while opening or
				// decoding it switches to the bundled default image.
				istr = aManager.open("logo/"+payment.getOperatorId()+".png");
				bm1 = BitmapFactory.decodeStream(istr);
				bm1 = Bitmap.createBitmap(bm1);
			} catch (Exception e) {							//если не получаеться, то берем наш штатный:)
				bm1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_312_196);
			} 
				android.view.ViewGroup.LayoutParams lp = iw_logo.getLayoutParams();
				lp.width = lW;
				// Height keeps the bitmap's aspect ratio, and multiplying before dividing avoids
				// truncating the ratio to an integer. For example, width 360 with a 312x196 bitmap
				// gives 360*196/312 = 226.
				lp.height = lp.width * bm1.getHeight() / bm1.getWidth();
				iw_logo.setLayoutParams(lp);
			
			iw_logo.setImageBitmap(bm1);

			// Each fixed row shows its value, or is hidden entirely when the value is null or
			// empty.
			checkString(payment.getAmount(), R.id.tv_payment_amount, R.id.tr_payment_amount);
			checkString(payment.getName(), R.id.tv_payment_name, R.id.tr_payment_name);
			checkString(payment.getBalance(), R.id.tv_payment_balance, R.id.tr_payment_balance);
			checkString(payment.getDecommisioned(), R.id.tv_payment_decomissioned, R.id.tr_payment_decomissioned);
			checkString(payment.getNumber(), R.id.tv_payment_number, R.id.tr_payment_number);
			checkString(payment.getOperatorName(), R.id.tv_payment_op, R.id.tr_payment_operator);
			checkString(payment.getPaymentId(), R.id.tv_payment_pnumber, R.id.tr_payment_pnumber);
			checkString(payment.getStatus(), R.id.tv_payment_status, R.id.tr_payment_status);
			checkString(payment.getTime(), R.id.tv_payment_time, R.id.tr_payment_time);
			
			((TextView)findViewById(R.id.tv_historydetail_opname)).setText(payment.getOperatorName());
			
			TableLayout tl = (TableLayout) findViewById(R.id.tl_historydetail);
			// Columns 1 and 2 hold the generated name and value cells, and letting them shrink
			// makes long text wrap instead of widening the table.
			tl.setColumnShrinkable(1, true);
			tl.setColumnShrinkable(2, true);
			tl.setStretchAllColumns(false);

			TableRow.LayoutParams trLp = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Zero width with weight 1 on both cells splits each row evenly between name and
			// value.
			TableRow.LayoutParams nameLp = new TableRow.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT);
			nameLp.weight = 1;
			nameLp.column = 1;
			TableRow.LayoutParams valueLp = new TableRow.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT);
			valueLp.column = 2;
			valueLp.weight = 1;

			// Each generated name cell gets id, its row id+100 and its value id+200, so the third
			// field uses 3, 103 and 203. These ids stay distinct only while there are fewer than
			// 100 fields.
			int id = 1;
			int trp = 100;
			int vp = 200;
			RecordField f;
			
			// The field list is copied so that the description row added below is not appended to
			// the payment's own field list.
			@SuppressWarnings("unchecked")
			ArrayList<RecordField> rfs = (ArrayList<RecordField>)payment.getFields().getFields().clone();
			

			// A synthetic description row is appended after the real fields only for operator id
			// 99999 with a non-empty description.
			if (payment.getOperatorId().equals("99999"))
				if (payment.getDescription()!= null && !payment.getDescription().equals("")){
					f = new RecordField();
					f.setName("Описание");
					f.setShowValue(payment.getDescription());
					rfs.add(f);
				}
			
			for (RecordField rf : rfs) {
				f = rf;
				TableRow tr = new TableRow(tl.getContext());
				tr.setLayoutParams(trLp);
				tr.setId(id + trp);
				TextView name = new TextView(activity);
				name.setTextColor(getResources().getColor(R.color.Black));
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.history_text_size));
				name.setHorizontallyScrolling(false);
				name.setGravity(Gravity.LEFT);
				name.setLayoutParams(nameLp);
				name.setId(id);
				// Allowing up to 20 lines lets long names and values wrap inside the half-width
				// cells.
				name.setMaxLines(20);
				TextView value = new TextView(activity);
				value.setTextColor(getResources().getColor(R.color.Black));
				value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.history_text_size));
				value.setLayoutParams(valueLp);
				value.setHorizontallyScrolling(false);
				value.setGravity(Gravity.RIGHT);
				value.setId(id + vp);
				value.setMaxLines(20);
				name.setText(f.getName());
				value.setText(f.getShowValue());
				tr.addView(name);
				tr.addView(value);
				tl.addView(tr);
				id++;
			}

			Button pay = (Button) findViewById(R.id.b_historydetail_pay);
			// Passes the payment's operator and fields to Frame with flag 8, then replaces this
			// screen with OpFillForm without a transition animation.
			pay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					frame.setOpname(payment.getOperatorName());
					frame.setOpnum(payment.getOperatorId());
					frame.setFlag(8);
					frame.setFields(payment.getFields(), payment.getOperatorId());
					Intent intent = new Intent(activity, OpFillForm.class);
					activity.startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			});

			Button save = (Button) findViewById(R.id.b_historydetail_save);					
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					frame.setOpname(payment.getOperatorName());
					frame.setOpnum(payment.getOperatorId());
					// Same hand-off as the pay button, but with flag 32.
					frame.setFlag(32);
					frame.setFields(payment.getFields(), payment.getOperatorId());
					Intent intent = new Intent(activity, OpFillForm.class);
					activity.startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			});

			LinearLayout save_pay = (LinearLayout) findViewById(R.id.ll_historydetail_save_pay);
			// Both buttons are hidden for operator ids 9998 and 99999.
			if (payment.getOperatorId().equals("9998")
					|| payment.getOperatorId().equals("99999"))
				save_pay.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * Returns whether the value was shown; the callers here ignore the result.
	 */
	private boolean checkString(String string, int textViewId, int tableRowId) {
		if (string == null || string.equals(""))	{
			((TableRow) findViewById(tableRowId)).setVisibility(View.GONE);
			return false;
		}													
		else	{
			((TextView) findViewById(textViewId)).setText(string);
			return true;
		}
	}

	// метод обрабатывает нажатие кнопки назад вызывает историю платежей
	@Override
	public void onBackPressed() {
		Intent intent;
		// рисуем историю платежей
		intent = new Intent(frame, PaymentHistory.class);
		startActivity(intent);
		// закрываем эту активити
		finish();
		// устанавливаем анимацию перехода на нулевую
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}

/*
 * Shows the payments and top-ups for a date range typed into two fields, which start out as the
 * last month up to today. load strictly checks both dates and, unless frame reports a running
 * thread, starts a GetPaymentHistoryAsyncTask kept in gphat. run reads gphat's response and
 * rebuilds the list. getAsyncTasks and setAsyncTasks pass gphat to and from the MyActivity base
 * class.
 */
package com.vallavik.notebook.android2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.PaymentCell;
import com.vallavik.notebook.android2.complexTypes.TopUpCell;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payment;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PaymentType;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payments;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.TopUpHistory;
import com.vallavik.notebook.android2.ws.GetPaymentHistoryAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class PaymentHistory extends MyActivity {

	// формат дат в полях ввода и в запросе getPaymentHistory
	private static final String DATE_FORMAT = "dd.MM.yyyy";

	private GetPaymentHistoryAsyncTask gphat;
	private EditText start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		if (isFinish()) finish();
		else {
			initHistory();
		}
	}

	private void initHistory() {
		start = (EditText) findViewById(R.id.et_phistory_start2);
		end = (EditText) findViewById(R.id.et_phistory_end2);
		// по умолчанию - последний месяц по сегодняшний день
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar c = Calendar.getInstance();
		end.setText(sdf.format(c.getTime()));
		// Calendar clamps the day when the previous month is shorter, so the 31st moves to that
		// month's last day.
		c.add(Calendar.MONTH, -1);
		start.setText(sdf.format(c.getTime()));

		Button show = (Button) findViewById(R.id.b_phistory_show);
		show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frame.hideKeyboard();
				load();
			}
		});
		// Skipped when orientationChanged is set, so recreating the screen does not send the
		// request again.
		if (!orientationChanged)
			load();
	}

	private void load() {
		String from = start.getText().toString().trim();
		String till = end.getText().toString().trim();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// Non-lenient parsing rejects values such as day 32 or month 13 instead of rolling them
		// into a later date. The parsed dates are discarded and the trimmed text is what gets
		// sent.
		sdf.setLenient(false);
		try {
			sdf.parse(from);
			sdf.parse(till);
		} catch (ParseException e) {
			new ErrorDialog(activity, "Неверная дата: введите её в виде дд.мм.гггг");
			return;
		}
		// While frame reports a running thread, the request is dropped without notice and gphat
		// keeps the earlier task.
		if (!frame.isThreadRunning()) {
			gphat = new GetPaymentHistoryAsyncTask(activity, frame, from, till);
			// The cast passes one null Void argument to the varargs execute rather than a null
			// array.
			gphat.execute((Void) null);
		}
	}

	@Override
	public void run() {
		if (gphat.canceled) return;
		// On a reported error the old list and balances stay on screen.
		if (gphat.getResp().getError() != null) {
			new ErrorHandler(gphat.getResp().getError(), frame);
			return;
		}
		Payments ps = gphat.getResp().getPayments();
		LinearLayout list = (LinearLayout) findViewById(R.id.ll_phistory_list);
		// Cleared before the null check, so a response without payments empties the list but keeps
		// the previous balances.
		list.removeAllViews();
		if (ps == null) return;
		((TextView) findViewById(R.id.tv_phistory_balancein)).setText(ps.getBalanceStart());
		((TextView) findViewById(R.id.tv_phistory_balanceout)).setText(ps.getBalanceEnd());
		// Entries of any other PaymentType subclass are skipped.
		for (PaymentType p : ps.getPayments()) {
			if (p instanceof Payment)
				list.addView(new PaymentCell(activity, (Payment) p, frame).getLl());
			else if (p instanceof TopUpHistory)
				list.addView(new TopUpCell(activity, (TopUpHistory) p).getLl());
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, ProgMenu.class);
		startActivity(intent);
		finish();
		// Passing 0 for both animations switches screens without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> atl = new ArrayList<MyAsyncTask>();
		// gphat is null until load has started a task, so this list may hold a single null.
		atl.add(gphat);
		return atl;
	}

	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		for (int i = 0; i < atl.size(); i++) {
			// Other task types are ignored; if several match, the last one wins.
			if (atl.get(i) instanceof GetPaymentHistoryAsyncTask) {
				gphat = (GetPaymentHistoryAsyncTask) atl.get(i);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.phistory;
	}

	@Override
	protected PicturesToLoadObject getPictures() {
		return null;
	}

	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}

/*
 * Runs MakePayment.MakePaymentReq off the UI thread behind a cancelable progress dialog and leaves
 * the reply in the public resp field. onPreExecute shows the dialog and marks the frame's thread
 * as running; onPostExecute or the cancel listener dismisses it and marks it not running. The
 * frame and a fields come from MyAsyncTask and are not set by this constructor, so they must be
 * set before the task is executed.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;

import java.io.Serializable;

public class MakePaymentAsyncTask extends MyAsyncTask implements Serializable{

	private static final long serialVersionUID = -4801638387503548084L;
	String money;
	OperatorFields fields;
	String pass;
	private String opnum;
	public VallavikResponse resp;
	public boolean canceled;
	
	public MakePaymentAsyncTask(String money, String opnum,OperatorFields fields, String pass) {
		super();
		this.money = money;
		this.fields = fields;
		this.pass = pass;
		this.opnum = opnum;
		canceled=false;
	}

	@Override
	protected void onPreExecute() {		
		showDialog();
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		MakePayment mp = new MakePayment();
		// The Long result is always null; callers read resp and canceled instead.
		resp = mp.MakePaymentReq(money,opnum,fields, frame,pass);		
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result) {
		dialog.dismiss();
		frame.threadIsNotRunning();
		super.onPostExecute(result);
	}
	
	@Override
	protected void showDialog(){
		frame.threadIsRunning();
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(
				R.string.makePayment));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		final MakePaymentAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// AsyncTask does not call onPostExecute after cancel, so this listener must
				// dismiss the dialog and clear the running flag itself; canceled records the
				// user's cancel for callers.
				canceled=true;
				dialog.dismiss();
				task.cancel(true);				
				frame.threadIsNotRunning();
				if(a!=null){
					a.run();
				}
			}
		});
		dialog.show();
	}

}

/*
 * Shows a navigable list of operator groups in one of two modes, chosen by the "barCodes" intent
 * extra. Clicking a row saves the chosen entry. In barcode mode it then starts a scan; otherwise
 * it runs OpListOnItemClickListenerAsyncTask at once. A back press runs OpListBackPressed on the
 * previous group of the navigation stack that frame holds. Before each task starts, the command
 * field is set, and run() reads it to decide which task's results to apply: replace the list, open
 * OpFillForm, or show an error.
 */
package com.vallavik.notebook.android2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ListViewAdapters.OpListAdapter;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.OpListOnItemClickListenerAsyncTask;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.OpListAsyncTask;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.OpListBackPressed;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.qrcode.ScanStart;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpList extends MyActivity{
	/**
	 * Picture map handed in through setPictures and passed to the adapter when onCreate builds it.
	 */
	Map<MemoryCacheKey,Bitmap> pictures;
	
	ListView lv;
	OpListAdapter opad;
	
	/**
	 * Entries currently shown. onItemClick indexes into this list by position, so it must be
	 * replaced whenever the adapter gets a new list.
	 */
	List<GroupOrOp> operators;
	OpListAsyncTask olat;
	OpListOnItemClickListenerAsyncTask oloiclat;
	OpListBackPressed olbp;
	/**
	 * Entry clicked last, kept so that onActivityResult can run the click task for it once a scan
	 * returns.
	 */
	private GroupOrOp saveGroup;
	
	private boolean barCodes;
	private String scanContent;
	/**
	 * Set before each task starts so that run() knows whether to read oloiclat (FORWARD) or olbp
	 * (BACK).
	 */
	private Command command;
	public enum Command{BACK,FORWARD};
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinish()){
			this.finish();
		}else{
			// Barcode mode takes its list from frame.getBarCodes and adds a footer row. Otherwise
			// the list is the operators that frame holds for the current group.
			barCodes=getIntent().getBooleanExtra("barCodes", false);
			
			try{
				if (barCodes){
					operators=frame.getBarCodes();
				}
				else {
					operators=frame.getOperatorsForOpList();
				}
				ListView list=(ListView)findViewById(R.id.l_oplist);
				
				// The footer row has its own click listeners on the row, its text and its image.
				// Clicks on it therefore open ScanStart and close this activity rather than going
				// through onItemClick.
				if (barCodes){
					//add barcode at the end of the list
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View rl = inflater.inflate(R.layout.list_item, null);
					TextView text=(TextView)rl.findViewById(R.id.tv_list_item);
					text.setText("КиберСклад");
					View.OnClickListener oicl2 = new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			    			Intent intent = new Intent (getApplicationContext(), ScanStart.class);
			    			startActivity(intent);
			    			finish();
			    			overridePendingTransition(0, 0);
			            }
			        };
					rl.setOnClickListener(oicl2);
					rl.findViewById(R.id.tv_list_item).setOnClickListener(oicl2);
					rl.findViewById(R.id.iv_list_item).setOnClickListener(oicl2);
					
					
					list.addFooterView(rl);
					
				}
				opad=new OpListAdapter(a,operators,pictures);	
				
				list.setAdapter(opad);
				
				AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
						int OpOrderNum=parent.getPositionForView(view);//number of operator that is clicked
						saveGroup=operators.get(OpOrderNum);
						// In barcode mode the click task waits until onActivityResult has a scan
						// result; otherwise it starts at once.
						if (barCodes){
							startScan();
						} else {
							setCommand(Command.FORWARD);
							oloiclat=new OpListOnItemClickListenerAsyncTask(a, frame,saveGroup);
							oloiclat.execute((Void)null);
							
						}		
					}			
				};
				list.setOnItemClickListener(oicl);
			} catch (Exception e){
				ErrorDialogAction eda=new ErrorDialogAction(){
					@Override
					public void action() {
						Intent intent = new Intent (a, Login.class);
						startActivity(intent);
						finish();
					}
				};
				frame.e(null, e);
				new ErrorDialog(a, frame.printEx(e),eda);
			}
	}
		
	}
	
	private void startScan(){
		Intent intent = new Intent("com.google.zxing.client.android.SCAN2");

		startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled scan does nothing and leaves the list as it was. Otherwise the scanned
			// text is kept for run() to pass on to OpFillForm, and the task runs for the group
			// saved at click time.
			if (resultCode != RESULT_CANCELED) {
			scanContent = data.getStringExtra("SCAN_RESULT");
			
			setCommand(Command.FORWARD);
			oloiclat=new OpListOnItemClickListenerAsyncTask(a, frame,saveGroup);
			oloiclat.execute((Void)null);
		}
	}
	
	@Override
	public void onBackPressed(){
		if (barCodes){
			Intent intent = new Intent (frame, ProgMenu.class);
			startActivity(intent);
			this.finish();
			overridePendingTransition(0, 0);
		} else {
			// At the root the navigation stack is cleared and OpMenu is shown again.
			if (frame.getOpListPass().isRoot()){// if was pressed in the root
				frame.getOpListPass().clean();
				Intent intent = new Intent (frame, OpMenu.class);
				startActivity(intent);
				this.finish();
				overridePendingTransition(0, 0);
			} else {// not in the root
				
				//delete current group
				setCommand(Command.BACK);
				// Two pops are used: the first discards the group being shown, and the value of
				// the second is the group OpListBackPressed loads.
				frame.getOpListPass().pop();
				
				//process previous group
				olbp=new OpListBackPressed(frame.getOpListPass().pop(),a,frame);
				olbp.execute((Void)null);	
			}
		}
		

	}
	
	@Override
	public void run(){
		// FORWARD results come from oloiclat. A NextClass of OPLIST means the clicked group has
		// entries of its own to show in place of the current list.
		if (command==Command.FORWARD){//process clicking
			if (oloiclat.getNextClass()==OpListOnItemClickListenerAsyncTask.NextClass.OPLIST){
				//make new list of operators and change frame;
				opad.setNewListAndPictures(oloiclat.getGroupContent(), oloiclat.getPictures());
				frame.setOperatorsForOpList(oloiclat.getGroupContent());
				
				operators=oloiclat.getGroupContent();
				opad.notifyDataSetChanged();			
			
				oloiclat.dialog.dismiss();
			} else {//list of operators = 0, so load form
				
				// Otherwise, if the task reported an error, it is shown in a dialog and the list
				// stays open. If not, the form for the chosen entry opens, carrying the mode flag
				// and the scan result, which stays null when no scan was made.
				if (oloiclat.getError()!=null){
					
					com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error= oloiclat.getError();
					ErrorDialog ed=new ErrorDialog(a, ErrorToString.errorToString(a, error),false);					
					oloiclat.dialog.dismiss();
					ed.show();	
				} else {
					Intent intent = new Intent (getApplicationContext(), OpFillForm.class);
					intent.putExtra("barCodes", barCodes);
					intent.putExtra("SCAN_RESULT", scanContent);
					
					oloiclat.dialog.dismiss();
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		} else { //process onBackPressed
			opad.setNewListAndPictures(olbp.getGroupContent(), olbp.getPictures());
			frame.setOperatorsForOpList(olbp.getGroupContent());
			
			operators=olbp.getGroupContent();
			opad.notifyDataSetChanged();
		
			olbp.dialog.dismiss();
		}
		
		
	}


	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		// Only the click task stored on frame is reported. setAsyncTasks puts back only tasks of
		// that type.
		ArrayList<MyAsyncTask> al=new ArrayList<MyAsyncTask>();
		al.add(frame.getOloiclat());
		return al;
	}
	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		for (int i=0;i<atl.size();i++){
			if (atl.get(i)instanceof OpListOnItemClickListenerAsyncTask){
				frame.setOloiclat((OpListOnItemClickListenerAsyncTask) atl.get(i));
			}
		}
		
	}
	@Override
	protected int getLayoutId() {
		return R.layout.oplist;
	}
	@Override
	protected PicturesToLoadObject getPictures() {
		// The picture loader reads the same barCodes extra as onCreate, so the pictures match the
		// list mode.
		this.olat=new OpListAsyncTask(frame,getIntent().getBooleanExtra("barCodes", false));
		return new PicturesToLoadObject(olat);
	}
	@Override
	protected void setPictures(Map<MemoryCacheKey,Bitmap> pict) {
		pictures=pict;
	}
	public void setCommand(Command command){
		this.command=command;
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
	
}

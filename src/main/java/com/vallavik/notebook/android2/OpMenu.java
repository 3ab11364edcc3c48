/*
 * Builds the top-level menu as a grid of group logos, two per row, from the groups that frame
 * holds. Each logo is read from the app's assets by group id and labelled with the group's name.
 * Tapping a logo pushes that group onto frame's navigation stack and opens OpList, whose back
 * handling returns here once that stack is at its root. Back from this screen goes to Records or
 * ProgMenu, depending on frame's flag.
 */
package com.vallavik.notebook.android2;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OpMenu extends MyActivitySmall{
	
	private List<View> groups;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		if (finish){
			this.finish();
		}
		else{
			
	    frame.formActivity(this, R.layout.opmenu);
	    
	    LinearLayout ll=(LinearLayout) findViewById(R.id.ll_opmenu);
	    ListView lv = (ListView)findViewById(R.id.lv_opmenu_search);//our big ListView
		EditText et = (EditText)findViewById(R.id.et_opmenu_search);//our EditText
		// The search field and its result list are hidden, so only the grid of groups is shown.
		et.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		
		ScrollView sView=(ScrollView)findViewById(R.id.sv_scan);
		sView.setVerticalScrollBarEnabled(false);
		sView.setHorizontalScrollBarEnabled(false);
	    
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		ArrayList<Group> grs=frame.getGroups().getGroups();
		LinearLayout llt=null;
		//Groups group sings inflating
		AssetManager am=frame.getAssets();
		groups=new ArrayList<View>();
		
		// Even indexes start a row and odd indexes complete it. With five groups, 0 and 1 share a
		// two-slot row and 2 and 3 share another. Group 4, last and at an even index, gets a
		// one-slot row that is added straight away.
		for (int i=0;i<grs.size();i++ ){
			final Group g=grs.get(i);
			
			View.OnClickListener ocl=new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// The group goes onto the stack that OpList checks for root and pops on back
					// presses.
					frame.getOpListPass().add(g);
					Intent intent = new Intent (getApplicationContext(), OpList.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					
				}
			};
			

			Bitmap bm;
			try{
				
				// A missing or unreadable asset throws here, so that group gets no tile and the
				// error dialog is shown instead.
				InputStream is=am.open("logo/groups/"+g.getId()+".png");
				bm=Bitmap.createBitmap(BitmapFactory.decodeStream(is));
				is.close();
			
				if (i%2==0){//i==0 or 2 or 4...
					if (i!=grs.size()-1){
						llt=(LinearLayout)inflater.inflate(R.layout.opmenutwoelments, null);
						groups.add(llt);
						
						ImageView iv;
						iv=(ImageView)llt.findViewById(R.id.iv_opmenutwoelements_one);
						iv.setImageBitmap(bm);
						nameGroup(iv, g);
						iv.setOnClickListener(ocl);
					} else if (i==grs.size()-1){
						llt=(LinearLayout)inflater.inflate(R.layout.opmenuoneelement, null);
						ImageView iv=(ImageView)llt.findViewById(R.id.iv_opmenuoneelement_one);
						iv.setImageBitmap(bm);
						nameGroup(iv, g);
						iv.setOnClickListener(ocl);
						
						ll.addView(llt);
					}
								
			
				} else if (llt!=null) {
					
					ImageView iv;
					iv=(ImageView)llt.findViewById(R.id.iv_opmenutwoelements_two);
					iv.setImageBitmap(bm);
					nameGroup(iv, g);
					iv.setOnClickListener(ocl);
					
					
					ll.addView(llt);
			
				}
						
			} catch (Exception e){
				// Clearing llt stops the next odd group from filling a row whose first slot
				// failed.
				llt=null;
				this.frame.e(e);
				ErrorDialogAction eda_to_login=new ErrorDialogAction(){

					@Override
					public void action() {
						Intent intent = new Intent(getApplicationContext(), Login.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
					
				};
				new ErrorDialog(this, frame.printEx(e),eda_to_login);

			} 
			
		}
	
	}
	}
	@Override
	public void onBackPressed(){
		Intent intent;
		// A flag of 16 leads back to Records; any other value leads to ProgMenu.
		if(frame.getFlag()==16){
			intent = new Intent (frame, Records.class);
		}
		else{
			intent = new Intent (frame, ProgMenu.class);
		}
		startActivity(intent);
		this.finish();
		overridePendingTransition(0, 0);
	}
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
	// the group's name over its picture
	private void nameGroup(ImageView iv, Group g){
		((TextView)((ViewGroup)iv.getParent()).getChildAt(1)).setText(g.getName());
	}
}

/*
 * Builds the main menu screen: after the base setup it either closes at once or lays out the menu,
 * reveals optional buttons only when the shared frame's flags allow them, and wires every button
 * to start one screen, finish this one and skip the transition animation. Balance, phone number
 * and the session start depend on the frame not being in test mode. Any exception during setup is
 * passed to the frame and shown in an error dialog whose action goes to Login, which is also where
 * the back key leads.
 */
package com.vallavik.notebook.android2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.qrcode.Wishlist;

public class ProgMenu extends MyActivitySmall {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited finish flag is set, the activity closes before any layout or frame
		// state is touched.
		if (finish) {
			finish();
		} else {
	    	try {
	    		frame.formActivity(this, R.layout.progmenu);
	    		setContentView(R.layout.progmenu);
	    		
	    		// The frame's pass list is cleared every time the menu is built, before any button
	    		// can open a screen.
	    		frame.getOpListPass().clean();
	    		
	    			// The QR button appears only when the user-level QR switch is on and at least
	    			// one of the phone or system checks passes; for example, a bad phone number
	    			// with system QR on and user QR on still shows it.
	    			if ((frame.isGoodPhoneNumber() || frame.isSystemRunQRcodes()) && frame.isUserRunQRCodes()) {
	    				Button buy_qr = (Button) findViewById(R.id.b_progmanu_buy_qrcode);
	    				buy_qr.setVisibility(View.VISIBLE);
	    				buy_qr.setOnClickListener(new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						// Flag 1 is set before opening OpList, and the barCodes extra asks
	    						// that screen for its QR-code mode.
	    						frame.setFlag(1);
	    						Intent intent = new Intent(a, OpList.class);
	    						intent.putExtra("barCodes", true);
								startActivity(intent);
								finish();
								overridePendingTransition(0,0);
	    					}
	    				});
	    			}
	    		
	    		if (frame.isCanReadLogcat()) {
	    			Button readlogcat = (Button) findViewById(R.id.b_progmanu_read_logcat);
	    			readlogcat.setVisibility(View.VISIBLE);
	    			readlogcat.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					Intent intent = new Intent(a, ReadLogcat.class);
	    					startActivity(intent);
	    					finish();
	    					overridePendingTransition(0,0);
	    				}
	    			});
	    		}
	    		
	    		if (frame.isTestWishlist()) {
	    			Button wishlist = (Button) findViewById(R.id.b_progmenu_wishlist);
	    			wishlist.setVisibility(View.VISIBLE);
	    			// The Basket format string receives the wishlist size, so the label shows the
	    			// item count.
	    			wishlist.setText(String.format(getString(R.string.Basket), frame.getWishlist().size()));
	    			
	    			// With zero items the button stays visible but disabled, so Wishlist cannot be
	    			// opened empty.
	    			if (frame.getWishlist().size() == 0) {
	    				wishlist.setEnabled(false);
	    			}
	    			wishlist.setOnClickListener(new View.OnClickListener() {
	    				@Override
						public void onClick(View v) {
	    					Intent intent = new Intent(a, Wishlist.class);
	    					startActivity(intent);
	    					finish();
	    					overridePendingTransition(0,0);
	    				}
	    			});
	    		}
	    		
	    		// In test mode the balance and phone fields keep whatever the layout gives them.
	    		if (!frame.isTest()) {
	    			TextView tv_progmenu_balance = (TextView) findViewById(R.id.tv_progmenu_balance);
	    			tv_progmenu_balance.setText(frame.getReadableBalance() + " " + getResources().getText(R.string.rubDot));
	    			TextView tv_progmenu_phoneNumber = (TextView) findViewById(R.id.tv_progmenu_phoneNumber);
	    			tv_progmenu_phoneNumber.setText(frame.getReadablePhoneNumber());
	    		}
	    		
	    		Button payments = (Button) findViewById(R.id.b_progmenu_payments);
	    		payments.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View arg0) {
	    				Intent intent = new Intent(getApplicationContext(), OpMenu.class);
	    				// Only the payments and chosen-payments entries, besides the QR button,
	    				// set flag 1 before starting their screen.
	    				frame.setFlag(1);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});

	    		Button choosenPayments = (Button) findViewById(R.id.b_progmenu_choosenpayments);
	    		choosenPayments.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent(getApplicationContext(), Records.class);
	    				frame.setFlag(1);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});

	    		Button moneyTransfer = (Button) findViewById(R.id.b_progmenu_mt);
	    		moneyTransfer.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				// The money transfer entry opens Notrealised rather than a transfer
	    				// screen.
	    				Intent intent = new Intent(getApplicationContext(), Notrealised.class);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});
	    		
	    		Button phistor = (Button) findViewById(R.id.b_progmenu_history);
	    		phistor.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent(getApplicationContext(), PaymentHistory.class);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});
	    		
	    		Button pdata = (Button) findViewById(R.id.b_progmenu_pdata);
	    		pdata.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent(getApplicationContext(), PersonalData.class);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});
	    		
	    		Button settings = (Button) findViewById(R.id.b_progmenu_settings);
	    		settings.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent(getApplicationContext(), Settings.class);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});
	    		
	    		Button feedback = (Button) findViewById(R.id.b_progmenu_feedback);
	    		feedback.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent(getApplicationContext(), Feedback.class);
	    				startActivity(intent);
	    				finish();
	    				overridePendingTransition(0,0);
	    			}
	    		});
	    		
	    		// The session starts last, so an exception while wiring any earlier button skips
	    		// it.
	    		if (!frame.isTest()) {
					frame.startSession();
				}
	    	} catch (Exception e) {
	    		// The exception goes to the frame first, and printEx supplies the text the dialog
	    		// shows.
	    		frame.e(e);
	    		ErrorDialogAction eda = new ErrorDialogAction() {
					@Override
					public void action() {
						// Confirming the dialog replaces this screen with Login.
						Intent intent = new Intent(a, Login.class);
						startActivity(intent);
						finish();
					}
				};
	    		new ErrorDialog(a, frame.printEx(e), eda);
	    	}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the menu for Login and closes it, using the frame as the intent's context.
		Intent intent = new Intent(frame, Login.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0,0);
	}
	
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}

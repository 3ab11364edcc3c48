/*
 * Shows the user's product wishlist with balance before, purchase sum and balance after, and lets
 * the user pay for the whole list or the selected rows, or delete the selected rows. Each starter
 * method sets `op` and launches one async task. `run()` then branches on `op` to read that task's
 * response and update the shared wishlist in `frame`, the adapter and the totals table. Paying
 * takes two steps. A check task either opens the password confirm dialog or reports unbuyable
 * items, and the dialog's pay button then launches the buy task. `checkOp` records whether the
 * check that opened the dialog covered the whole list or only the selection.
 */
package com.vallavik.notebook.android2.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ProgMenu;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PreExecuteAtLoad;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.ResponsePicturesOrError;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.BuyWishlistType;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.CannotMakeWishlistOperation;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductInfo;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductList;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RemoveFromWishlistType;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;
import com.vallavik.notebook.android2.ws.MyAsyncTask;
import com.vallavik.notebook.android2.ws.SendNewPaymentPasswordAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** qrcode wishlist */
public class Wishlist extends MyActivity {
	
	/**
	 * Values that `op` takes. `run()` uses them to decide which task's response to read and which
	 * screen updates to make.
	 */
	enum Operation { DELETE_SELECTED, PAY_SELECTED, PAY, CHECK, CHECK_SELECTED, SEND_NEW_PAYMENT_PASSWORD }; 
	
	/**
	 * Table holding balance before, sum and balance after. It is hidden whenever the wishlist
	 * becomes empty.
	 */
	private TableLayout tl;
	
	private TextView sumTV;
	private TextView balanceAfter;
	
	/**
	 * Task fields are handed out by `getAsyncTasks` and restored by `setAsyncTasks`. `run()` reads
	 * only the one that matches `op`.
	 */
	private BuyWishlistAsyncTask bwat;
	private CleanAsyncTask cat;
	private RemoveAsyncTask rat;
	CheckWishlistAsyncTask cwat;
	SendNewPaymentPasswordAsyncTask snppat;
	
	/**
	 * Sum text for the confirm dialog. It is set from check responses (formatted or raw) and from
	 * remove responses.
	 */
	private CharSequence sum;
	
	private WishlistAdapter wishlistAdapter;
	
	/**
	 * Set just before each task is launched. `run()` reads it to pick the branch.
	 */
	private Operation op;
	
	/**
	 * Set only when a clean check is about to open the confirm dialog, so it keeps CHECK or
	 * CHECK_SELECTED even after `op` has moved on.
	 */
	private Operation checkOp;
	
	/**
	 * Built only when `onCreate` finds a non-empty wishlist, so it stays null for an empty list.
	 */
	private Dialog confirmDialog;
	
	/**
	 * A space followed by the currency string. It is appended to every amount shown in the totals
	 * table.
	 */
	private String rubdot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited `finish` flag is set, the activity closes without building any views.
		if(finish){
			finish();
		}else{
			setContentView(getLayoutId());
			
			rubdot = " " + getString(R.string.rubDot);
			
			// Passed to the adapter. It shows the panel for selected-row actions and hides the
			// panel for whole-list actions.
			Runnable atLeastOneItemSelected = new Runnable() {
				@Override
				public void run() {
					LinearLayout some = (LinearLayout)activity.findViewById(R.id.ll_wishlist_on_some_selected);
					LinearLayout none = (LinearLayout)activity.findViewById(R.id.ll_wishlist_on_none_selected);
					
					some.setVisibility(View.VISIBLE);
					none.setVisibility(View.GONE);
				}
			};
			
			// Passed to the adapter. It restores the whole-list totals and swaps the panels back.
			Runnable noItemsSelected = new Runnable() {
				@Override
				public void run() {
					boolean error = false;
					// Uses the stored balance-after if it formats. If it is null or formatting
					// throws, the value is recomputed below.
					if(frame.getWishlist().getBalanceAfter() != null){
						try{
							balanceAfter.setText(Frame.getReadableSum(frame.getWishlist().getBalanceAfter()) + rubdot);
						}catch(Exception e){
							frame.e(e);
							error = true;
						}
					}
					// Computes the fallback as balance minus sum. The sum is the wishlist's own
					// sum, or, if that is null, the total of all parsable prices. Example: balance
					// 500 with null sum and prices "120" and "80" gives 500 − 200 = 300. A price
					// that fails to parse is logged and skipped.
					if(frame.getWishlist().getBalanceAfter() == null || error){
						Double balance = Double.parseDouble(frame.getBalance());
						Double sum = 0.0;
						if(frame.getWishlist().getSum() != null){
							try{
								sum = Double.parseDouble(frame.getWishlist().getSum());
							}catch(Exception e){
								frame.e(e);
							}
						}else{
							for(ProductInfo pi : frame.getWishlist().getProducts()){
								try{
									sum += Double.parseDouble(pi.getPrice());
								}catch(Exception e){
									frame.e(e);
								}
							}
						}
						balanceAfter.setText(Frame.getReadableSum(Double.toString(balance - sum)) 
								+ rubdot);
					}
					// A null wishlist sum is shown as "0".
					sumTV.setText(Frame.getReadableSum(frame.getWishlist().getSum()  != null ? frame.getWishlist().getSum() : "0") + rubdot);
					
					LinearLayout some = (LinearLayout)activity.findViewById(R.id.ll_wishlist_on_some_selected);
					LinearLayout none = (LinearLayout)activity.findViewById(R.id.ll_wishlist_on_none_selected);
					
					some.setVisibility(View.GONE);
					none.setVisibility(View.VISIBLE);
				}
			}; 

			tl = (TableLayout)findViewById(R.id.tl_balance_sum);
			
			sumTV = (TextView)tl.findViewById(R.id.tv_balance_sum_sum);
			balanceAfter = (TextView)tl.findViewById(R.id.tv_balance_sum_balance_after);
			
			//set before:
			((TextView)tl.findViewById(R.id.tv_balance_sum_before)).setText(frame.getReadableBalance() + rubdot);
			// Initial totals come from the values already stored on the wishlist, before any row
			// is selected.
			balanceAfter.setText(Frame.getReadableSum(frame.getWishlist().getBalanceAfter()) + rubdot);
			sumTV.setText(Frame.getReadableSum(frame.getWishlist().getSum()) + rubdot);
			
			// The adapter, list view and confirm dialog are set up only for a non-empty list.
			// Otherwise the table is hidden, buying is disabled and the empty message is shown.
			if(frame.getWishlist() != null && frame.getWishlist().size() > 0){
				wishlistAdapter = new WishlistAdapter(this, frame.getWishlist(), sumTV, balanceAfter, atLeastOneItemSelected, noItemsSelected);
				ListView lv = (ListView)findViewById(R.id.lv_wishlist);
				lv.setAdapter(wishlistAdapter);
				tl.setVisibility(View.VISIBLE);
				
				initConfirmPaymentDialog();
			}else{
				//no wishlist 
				tl.setVisibility(View.GONE);
				//disable buy buttons
				((Button)findViewById(R.id.b_wishlist_buy)).setEnabled(false);
				
				((TextView)findViewById(R.id.tv_wishlist_empty)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		// Returns the tasks in a fixed order. Any task never started is still null and is added as
		// null.
		ArrayList<MyAsyncTask> gat = new ArrayList<MyAsyncTask>();
		gat.add(bwat);
		gat.add(cat);
		gat.add(rat);
		gat.add(cwat);
		gat.add(snppat);
		return gat;
	}

	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		// Matches each task by its runtime type. Any task of another type is ignored.
		for(MyAsyncTask task : atl){
			if(task instanceof BuyWishlistAsyncTask){
				bwat = (BuyWishlistAsyncTask)task;
			}else if(task instanceof CleanAsyncTask){
				cat = (CleanAsyncTask)task;
			}else if(task instanceof RemoveAsyncTask){
				rat = (RemoveAsyncTask)task;
			}else if(task instanceof CheckWishlistAsyncTask){
				cwat = (CheckWishlistAsyncTask)task;
			}else if(task instanceof SendNewPaymentPasswordAsyncTask){
				snppat = (SendNewPaymentPasswordAsyncTask)task;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wishlist;
	}

	@Override
	protected PicturesToLoadObject getPictures() {
		PreExecuteAtLoad peal = new PreExecuteAtLoad() {		
			private static final long serialVersionUID = 3807678293175186833L;
			
			@Override
			public boolean needToCalculateEveryTime() {
				return true;
			}
			
			@Override
			protected ResponsePicturesOrError calculate() {
				VallavikResponse resp = null;
				int attempt = 0;
				
				while(resp == null || resp.getWishlist() == null){
					attempt++;
					if(attempt > 3)
						break;
			
					resp = Get.get(frame);
					
					if(resp.getWishlist() != null){
						frame.setWishlist(resp.getWishlist());
					}
				}
				return null;
			}
		};
		
		return new PicturesToLoadObject(peal);
	}

	/**
	 * Left empty; `calculate` returns no pictures to apply.
	 */
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
		
	}

	/**
	 * Called with `op` naming the last started operation. Each branch first checks that its task
	 * was not cancelled, then reads that task's response.
	 */
	@Override
	public void run() {
		//CHECK wishlist
		if(op == Operation.CHECK || op == Operation.CHECK_SELECTED){
			// A cancelled check shows nothing.
			if(!cwat.isCancelled()){
				VallavikResponse resp = cwat.getResp();
				
				if(resp.getError() != null){
					new ErrorDialog(activity, ErrorToString.errorToString(activity, resp.getError()), false).show();
				}else{
					// No unbuyable products: the checked sum is put into the confirm dialog and
					// `checkOp` is recorded. The dialog is shown only if it is not already
					// visible.
					if(resp.getCheckWishlist().getCanNotBuy().size() == 0){
						sum = Frame.getReadableSum(resp.getCheckWishlist().getSum());
						((TextView)confirmDialog.findViewById(R.id.tv_confirm_payment_decomissioned)).setText(sum);
						checkOp = op;
						
						if(!confirmDialog.isShowing()){
							confirmDialog.show();
						}
					}else if(resp.getCheckWishlist().getCanNotBuy().size() > 0){
					// Some products cannot be bought. Their ids and reasons are passed to the
					// adapter so those rows are marked. If the checked list is empty, the totals
					// are hidden and buying is disabled.
					ProductList wishlist = resp.getCheckWishlist().getWishlist();
					
					Map<String, String> disabled = new HashMap<String, String>();
					if(resp.getCheckWishlist().getCanNotBuy() != null && resp.getCheckWishlist().getCanNotBuy().size() > 0){
						for(CannotMakeWishlistOperation c : resp.getCheckWishlist().getCanNotBuy()){
							disabled.put(c.getProductId(), c.getReason());
						}
					}
					
					// Stored as received here, whereas the clean-check path stores the readable
					// form.
					sum = resp.getCheckWishlist().getSum();
					
					wishlistAdapter.setDisabled(disabled);
					
					if(wishlist.size() == 0){
						tl.setVisibility(View.GONE);
						//disable buy buttons
						((Button)findViewById(R.id.b_wishlist_buy)).setEnabled(false);
						((TextView)findViewById(R.id.tv_wishlist_empty)).setVisibility(View.VISIBLE);
					}
					
					// Choosing pay replaces the stored wishlist with the checked one and calls
					// `pay()`. That runs a fresh check over every remaining product.
					ErrorDialogAction pay = new ErrorDialogAction(){
						@Override
						public void action() {
							frame.setWishlist(cwat.getResp().getCheckWishlist().getWishlist());
							pay(getCurrentFocus());
						}
					};
	
					ErrorDialogAction cancel = new ErrorDialogAction(){
						@Override
						public void action() {
						}
					};
					
					// Summary text built from the count of purchasable products, the number of
					// disabled ids and the checked list's sum.
					String text = "Товаров доступных для покупки: " + 
					wishlist.getProducts().size() + 
					"\n" +
					"Товаров недоступных для покупки: " +
					disabled.entrySet().size() + 
					"\n" + 
					"Сумма покупок: " + wishlist.getSum();
					
					ErrorDialog ed = new ErrorDialog(activity, 
													 text,
													 getString(R.string.Cancel),
													 getString(R.string.Pay),
													 cancel,
													 pay,
													 false);
					ed.show();
					}
				}
			}
		}
		
		
		//pay
		else if(op == Operation.PAY || op == Operation.PAY_SELECTED){
			// Pay branch. A cancelled buy only brings the keyboard back to the password field.
			if(!bwat.isCancelled()){
				VallavikResponse resp = bwat.getResp();

				List<String> sendList = wishlistAdapter.getSelected();
				List<String> otherList = new ArrayList<String>();
				for(ProductInfo pi : frame.getWishlist().getProducts()){
					if(!sendList.contains(pi.getProductId())){
						otherList.add(pi.getProductId());
					}
				}
				
				StringBuilder sb = null;
				Map<String, String> disabled = new HashMap<String, String>();
				
				
				// Products the server refused are collected as id-to-reason pairs. Bad ids are
				// added to the same map further down.
				if(resp.getBuyWishlistType() != null && resp.getBuyWishlistType().getCanNotBuy() != null && resp.getBuyWishlistType().getCanNotBuy().size() > 0){
					for(CannotMakeWishlistOperation c : resp.getBuyWishlistType().getCanNotBuy()){
						disabled.put(c.getProductId(), c.getReason());
					}
				}
				
				if(resp.getBuyWishlistType() != null){
					// The returned balance is accepted only if it is digits with an optional one-
					// or two-digit decimal part. "150.5" passes; "-3" and "1,5" are rejected and
					// leave the stored balance unchanged.
					if(resp.getBuyWishlistType().getBalance() != null && resp.getBuyWishlistType().getBalance().trim().matches("[0-9]+([.][0-9]{1,2})?")){
						Double balanceAfterDouble = Double.parseDouble(resp.getBuyWishlistType().getBalance());
						Double balance = Double.parseDouble(frame.getBalance());
						//set new balance if differ
						if(balance != balanceAfterDouble){
							frame.setBalance(resp.getBuyWishlistType().getBalance());
						}
						((TextView)tl.findViewById(R.id.tv_balance_sum_before)).setText(frame.getReadableBalance() + rubdot);
					}
					
					// Each unknown product id gets a fixed reason text.
					if(resp.getBuyWishlistType().getBadProductId() != null && resp.getBuyWishlistType().getBadProductId().size() > 0){
						for(String bid : resp.getBuyWishlistType().getBadProductId()){
							disabled.put(bid, "Товар не найден");
						}
					}
					
					if(disabled.size() > 0){
						wishlistAdapter.setDisabled(disabled);
					}
					
					// The server's wishlist replaces the stored one, and then products found in
					// the bought list are removed. The loop walks a copy, so removing from the
					// live list does not break the iteration.
					if(resp.getBuyWishlistType().getWishlist() != null){
						frame.setWishlist(resp.getBuyWishlistType().getWishlist());
						boolean changed = false;
						
						//check what items should not be in list of purchases
						for(ProductInfo pi : new ArrayList<ProductInfo>(frame.getWishlist().getProducts())){
							if(resp.getBuyWishlistType().getBought() != null && resp.getBuyWishlistType().getBought().contains(pi)){
								frame.getWishlist().getProducts().remove(pi);
								changed = true;
							}
						}
						
						// Totals are recomputed only after a removal. Example: remaining prices
						// 100 and 50 with balance 400 give sum "150.0" and balance after "250.0".
						if(changed){
							double sumd = 0;
							for(ProductInfo pi : frame.getWishlist().getProducts()){
								try{
									sumd += Double.parseDouble(pi.getPrice());
								}catch(Exception e){
									frame.e(e);
								}
							}
							
							double balance = 0;
							try{
								balance = Double.parseDouble(frame.getBalance());
							}catch(Exception e){
								frame.e(e);
							}
							
							frame.getWishlist().setSum(Double.toString(sumd));
							frame.getWishlist().setBalanceAfter(Double.toString(balance - sumd));
							
						}
					}else{
						// With no wishlist in the response, an empty list with zero totals takes
						// its place.
						frame.setWishlist(new ProductList(null));
						frame.getWishlist().setSum("0.00");
						frame.getWishlist().setBalanceAfter("0.00");
					}
					
					wishlistAdapter.setWishlist(frame.getWishlist().getProducts());
					
					// An empty list hides the totals, disables buying, shows the empty message and
					// switches back to the whole-list panel.
					if(frame.getWishlist() == null || frame.getWishlist().size() == 0){
						tl.setVisibility(View.GONE);
						//disable buy buttons
						((Button)findViewById(R.id.b_wishlist_buy)).setEnabled(false);
						((TextView)findViewById(R.id.tv_wishlist_empty)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.ll_wishlist_on_some_selected)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.ll_wishlist_on_none_selected)).setVisibility(View.VISIBLE);
					}
					
					// A purchase summary is built only when at least one product was bought.
					// Otherwise `sb` stays null.
					if(resp.getBuyWishlistType().getBought() != null && resp.getBuyWishlistType().getBought().size() > 0){
						sb = new StringBuilder();
						sb.append("Товар на сумму " + (resp.getBuyWishlistType().getSum() != null ? resp.getBuyWishlistType().getSum() : ""));
						sb.append("рублей совершен.\n");
						sb.append("Куплено товаров: " + resp.getBuyWishlistType().getBought().size() + "\n");
						sb.append("Товаров не куплено: " + disabled.size());
						
						if(resp.getBuyWishlistType().getSum() != null){
							sb.append("\n" + "Сумма покупок: " + Frame.getReadableSum(resp.getBuyWishlistType().getSum()) + getString(R.string.rubDot));
						}
						if(resp.getBuyWishlistType().getBalance() != null){
							sb.append("\n" + "Баланс: " + resp.getBuyWishlistType() .getBalance() + " " + getString(R.string.rubDot));
						}
					}
					

					// The confirm dialog closes only when the response carried buy details.
					confirmDialog.dismiss();
				}
				
				// On error, any purchase summary is shown ahead of the error text.
				if(resp.getError() != null){
					ErrorDialog ed = new ErrorDialog(activity, (sb != null ? sb.toString() : "") + 
															  ErrorToString.errorToString(activity, resp.getError()), 
															  false);
					ed.show();
				}else{
					ErrorDialogAction eda = new ErrorDialogAction() {
						@Override
						public void action() {
						}
					};
					
					// For a whole-list payment with no bad ids and no refused products, closing
					// the result dialog returns to `ProgMenu`. In every other case the user stays
					// here.
					if(op == Operation.PAY){
						BuyWishlistType bw = resp.getBuyWishlistType();
						if((bw != null) &&
								(
										((bw.getBadProductId() == null) || ((bw.getBadProductId() != null) && (bw.getBadProductId().size() == 0))) &&    
										 ((bw.getCanNotBuy() == null) ||
										 ((bw.getCanNotBuy() != null) && ((bw.getCanNotBuy().size() == 0))))
								)
							){
							eda = new ErrorDialogAction() {
								@Override
								public void action() {
									//if no errors - return to the ProgMenu
									
									Intent intent = new Intent(activity, ProgMenu.class);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
								}
							};
						}
					}
					
					// With no summary, the result dialog shows empty text.
					new ErrorDialog(activity, sb != null ? sb.toString() : "", eda, false).show();
				}
			}else{
				//pay canceled
				frame.showKeyboard(confirmDialog.findViewById(R.id.et_confirm_payment_pass));
			}
		}
		
		//delete operation
		else if(op == Operation.DELETE_SELECTED){
			// Delete branch. Its results are shown only when the response carries removal details;
			// otherwise only an error is shown, if present.
			if(!rat.isCancelled()){
				VallavikResponse resp = rat.getResp();

				if(resp.getRemoveFromWishlist() != null){
					RemoveFromWishlistType r = resp.getRemoveFromWishlist();
					
					//strbld info about success status
					StringBuilder sb = null;
					
					ErrorDialogAction eda = new ErrorDialogAction() {
						@Override
						public void action() {
							//nothing when error
						}
					};
					
					// The server's list replaces both the stored wishlist and the adapter rows. A
					// null list clears both.
					if(r.getWishlist() != null){
						sum = r.getWishlist().getSum();
						frame.setWishlist(r.getWishlist());
						
						wishlistAdapter.setWishlist(frame.getWishlist().getProducts());
					}else{
						frame.setWishlist(new ProductList(null));
						wishlistAdapter.setWishlist(new ArrayList<ProductInfo>());
					}
					
					// If nothing is left, closing the result dialog leaves through
					// `onBackPressed`, which goes to `ProgMenu`.
					if(frame.getWishlist() == null || frame.getWishlist().getProducts() == null || frame.getWishlist().size() == 0){
						eda = new ErrorDialogAction() {
							@Override
							public void action() {
								onBackPressed();
							}
						};
					}
					
					// The message lists the removed count, then, on a new line, the count from
					// `getNotInYourWishlist`. A default line is used when neither count is
					// present.
					if(r.getSuccessfullyRemoved() != null && r.getSuccessfullyRemoved().size() > 0){
						sb = new StringBuilder();
						sb.append("Товаров успешно удалено: " + r.getSuccessfullyRemoved().size());
					}
					
					if(r.getNotInYourWishlist() != null && r.getNotInYourWishlist().size() > 0){
						if(sb == null){
							sb = new StringBuilder(); 
						}else{
							sb.append("\n");
						}
						sb.append("Товаров удалено по истечению срока блокировки: " + r.getNotInYourWishlist().size());
					}
					
					if(sb == null) 
						sb = new StringBuilder("Товары успешно удалены.");

					//if no wishlist then hide it
					if(frame.getWishlist().size() == 0){
						// Same empty-list screen state as after a payment that leaves nothing.
						tl.setVisibility(View.GONE);
						//disable buy buttons
						((Button)findViewById(R.id.b_wishlist_buy)).setEnabled(false);
						((TextView)findViewById(R.id.tv_wishlist_empty)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.ll_wishlist_on_some_selected)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.ll_wishlist_on_none_selected)).setVisibility(View.VISIBLE);
					}
					
					new ErrorDialog(activity, sb.toString(), eda, false).show();
					
				}else if(resp.getError() != null){
					// The error is shown only when the response has no removal details.
					new ErrorDialog(activity, ErrorToString.errorToString(activity, resp.getError()), false).show();
				}
			}
		}
		
		//sendNewPayPassword
		else if(op == Operation.SEND_NEW_PAYMENT_PASSWORD){
			// Whether sending the new payment password succeeds or fails, closing the message puts
			// the keyboard back on the password field. A cancelled task does that at once.
			if(!snppat.isCancelled()){
				VallavikResponse resp = snppat.resp;
				
				ErrorDialogAction eda_show_keyboard = new ErrorDialogAction() {
					@Override
					public void action() {
						frame.showKeyboard(confirmDialog.findViewById(R.id.et_confirm_payment_pass));
					}
				};
				
				if(resp.getError() != null){
					new ErrorDialog(activity, ErrorToString.errorToString(activity, resp.getError()), eda_show_keyboard, false).show();
				}else{
					new ErrorDialog(activity, getString(R.string.newPaymentPasswordWasSendToRegisteredPhoneNumber), eda_show_keyboard, false).show();
				}
			}else{
				frame.showKeyboard(confirmDialog.findViewById(R.id.et_confirm_payment_pass));
			}
		}
	}

	@Override 
	public void onBackPressed() {
		// Back always opens `ProgMenu` and finishes this screen, with no transition animation.
		Intent intent = new Intent(activity, ProgMenu.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onResume() {
		// If the confirm dialog is still open, the password field is refocused half a second later
		// through a `Handler` on the current thread.
		if((confirmDialog != null) && (confirmDialog.isShowing())){
			Runnable focusPassword = new Runnable() {
				@Override
				public void run() {
					EditText pwd = (EditText)confirmDialog.findViewById(R.id.et_confirm_payment_pass);
					pwd.requestFocus();
				}
			};
			new Handler().postDelayed(focusPassword, 500); //0.5 sec, on the UI thread
		}
		
		super.onResume();
	}
	
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
	
	/**
	 * Checks only the selected ids. Unlike `pay()`, it does not wait for a running check to
	 * finish.
	 */
	public void paySelected(View v){
		op = Operation.CHECK_SELECTED;
		cwat = new CheckWishlistAsyncTask(activity, wishlistAdapter.getSelected());
		cwat.execute((Void)null);
	}
	
	/**
	 * Set around the start of a buy task inside the pay button's handler.
	 */
	protected boolean block_pay;
	
	public void pay(View v){
		// Starts a new check over every product id only when no check task is running.
		if((cwat == null) || (cwat != null && cwat.isCancelled()) || (cwat != null && cwat.getStatus() != AsyncTask.Status.RUNNING)){
			op = Operation.CHECK;
			
			ArrayList<String> productList = new ArrayList<String>();
			for(ProductInfo pi : frame.getWishlist().getProducts()){
				productList.add(pi.getProductId());
			}
			
			cwat = new CheckWishlistAsyncTask(activity, productList);
			cwat.execute((Void)null);
		}
	}
	
	public void deleteSelected(View v){
		// Removes the selected ids. `run()` handles the result in the DELETE_SELECTED branch.
		op = Operation.DELETE_SELECTED;

		rat = new RemoveAsyncTask(wishlistAdapter.getSelected());
		rat.setActivity(activity);
		rat.execute((Void)null);
	}

	/**
	 * Opens `ScanStart` and closes this screen, with no transition animation.
	 */
	public void scanAgain(View v){
		Intent intent = new Intent(activity, ScanStart.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Builds the password confirm dialog from the confirm_payment layout inside a `FrameLayout`.
	 * It fixes the commission at "0.00" and shows `sum`, which may still be null when this runs
	 * from `onCreate`. It then wires the forgot, cancel and pay buttons and the password field.
	 */
	private void initConfirmPaymentDialog(){
		confirmDialog = new Dialog(activity);
		
		final ViewGroup.LayoutParams lp_ad = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final FrameLayout fl = new FrameLayout(activity);
		
		getLayoutInflater().inflate(R.layout.confirm_payment, fl);
		
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(fl, lp_ad);
		
		final EditText etpass = (EditText)fl.findViewById(R.id.et_confirm_payment_pass);
		
		((LinearLayout)fl.findViewById(R.id.ll_confirm_payment_pass_module)).setVisibility(View.VISIBLE);
		
		((TextView)fl.findViewById(R.id.tv_confirm_payment_comission)).setText("0.00");
		
		final TextView decomissioned = (TextView)fl.findViewById(R.id.tv_confirm_payment_decomissioned);
		decomissioned.setText(sum);
		
		
		// Sets `op` to SEND_NEW_PAYMENT_PASSWORD. This is why the pay button relies on `checkOp`
		// rather than `op`.
		Button forgotPassword = (Button)fl.findViewById(R.id.b_confirm_payment_forgot);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//hide soft keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				
				//sendPayPassword
				op = Operation.SEND_NEW_PAYMENT_PASSWORD;
				
				snppat = new SendNewPaymentPasswordAsyncTask(activity, frame);
				snppat.execute((Void)null);
				
				frame.hideKeyboard();
			}
		});
		
		
		// Only hides the keyboard and closes the dialog; `op` and `checkOp` are left as they are.
		Button cancel = (Button)fl.findViewById(R.id.b_confirm_payment_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				
				confirmDialog.dismiss();
				
				frame.hideKeyboard();
			}
		});
		
		final Button pay_ok = (Button)fl.findViewById(R.id.b_confirm_payment_ok);
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new buy starts only when no buy task is running.
				if(!block_pay && 
					((bwat == null) || (bwat != null && bwat.isCancelled()) || (bwat != null && bwat.getStatus() != AsyncTask.Status.RUNNING))){
					
					block_pay = true;
					
					//hide soft keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
					
					ProductList pl;
					
					// the check that opened the dialog: op is something else after a canceled pay or a new password
					if(checkOp == Operation.CHECK)
					{
						op = Operation.PAY;	
					}else{
						op = Operation.PAY_SELECTED;
					}
					
					//buy operation
					String pass = etpass.getText().toString();
					
					// A whole-list payment sends the stored wishlist as it is. A selected payment
					// builds a new list from the selected ids, starting at sum "0.00" with balance
					// after equal to the balance. Example: balance 500 and selected prices 120 and
					// 80 give sum "200.0" and balance after "300.0". A price that fails to parse
					// still adds the product but leaves the totals unchanged.
					if(op == Operation.PAY){
						pl = frame.getWishlist();
					}else{
						pl = new ProductList(null);
						List<String> sel = wishlistAdapter.getSelected();
						
						for(ProductInfo pi : frame.getWishlist().getProducts()){
							if(sel.contains(pi.getProductId())){
								pl.getProducts().add(pi);
								if(pl.getSum() == null){
									pl.setSum("0.00");
									pl.setBalanceAfter(frame.getBalance());
								}
								try{
									pl.setSum(Double.toString(Double.parseDouble(pi.getPrice()) + 
											Double.parseDouble(pl.getSum())));
									pl.setBalanceAfter(Double.toString(Double.parseDouble(pl.getBalanceAfter()) - 
											 Double.parseDouble(pi.getPrice())));
								}catch(Exception e){
									frame.e(e);
								}
							}
						}

					}

					bwat = new BuyWishlistAsyncTask(activity, pl, pass);
					bwat.execute((Void)null);
					
					// Cleared as soon as the task starts. Further clicks while it runs are stopped
					// by the status check instead.
					block_pay = false;
				}
			}
		});
		// Starts disabled because the password field starts empty.
		pay_ok.setEnabled(false);
		
		
		// when user enters less than 4 symbols - pay ok is disabled
		etpass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//nothing 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() >= 4){
					pay_ok.setEnabled(true);
				}else{
					pay_ok.setEnabled(false);
				}
			}
		});
		
		//add auto-ok if keyboard button is pressed 
		etpass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Hides the keyboard and clicks pay. It returns false so the editor's default
	            // handling of the action still runs.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	//hide soft keyboard
	    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	
	            	pay_ok.performClick();
	            }
	            return false;
	        }
	    });
		
		//focus password field and show keyboard when dialog is shown
		confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				etpass.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(etpass, InputMethodManager.SHOW_FORCED);
			}
		});
	}
}

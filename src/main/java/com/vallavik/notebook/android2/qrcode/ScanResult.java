/*
 * Drives the screen shown after a code scan: it reads the scanned text from the launching intent,
 * checks it with VerifyQRcodeSimple and branches on the result. A 19-character result is read as
 * an operator selector plus a phone number. The operator is fetched with GetOperatorAsyncTask and
 * the data is handed on to OpFillForm. Any other non-null result is used as a product id: its
 * info, price and the balance left after paying are shown before a password-confirmed payment.
 * Each task this class starts is executed right after the op field is set to its Operation, and
 * run() branches on op to read that task's result, so op must be assigned before execute. Values
 * set in one step, such as productId and sum, are read by later steps, and the confirm dialog is
 * built only once sum is known.
 */
package com.vallavik.notebook.android2.qrcode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.OpFillForm;
import com.vallavik.notebook.android2.ProgMenu;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.AddToWishlistType;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductInfo;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;
import com.vallavik.notebook.android2.ws.GetOperatorAsyncTask;
import com.vallavik.notebook.android2.ws.MakePaymentAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;
import com.vallavik.notebook.android2.ws.SendNewPaymentPasswordAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps every background task in its own field so onBackPressed can cancel them and
 * getAsyncTasks/setAsyncTasks can pass them to and from MyActivity.
 */
public class ScanResult extends MyActivity implements Serializable {
	private static final long serialVersionUID = 5760640646297114245L;

	/**
	 * Names the pending background operation. NULL means none has been started; run() has no
	 * branch for NULL, so it does nothing then. SENDNEWPAYNEMTPASSWORD is spelled this way in
	 * run() as well.
	 */
	private enum Operation {
		CHECKDIGITALSIGNATURE, GETQRCODEINFO, NULL, SENDNEWPAYNEMTPASSWORD, MAKEPAYMENT, ADD_TO_WISHLIST, GETOPERATOR
	}

	/**
	 * Read by run() to pick which task's result to handle. Starting another task overwrites it, so
	 * only the latest operation is handled.
	 */
	private Operation op;

	/**
	 * Copied into the confirm dialog when it is built. No code in this class assigns it again, so
	 * the dialog shows "0.00".
	 */
	private String comission = "0.00";

	/**
	 * Holds the sum and balance figures. It is hidden while loading and on every error path, and
	 * shown only when the product can be bought.
	 */
	private TableLayout tl;

	private GetQrCodeInfoAsyncTask gqiat;

	private CheckDigitalSignature cds;

	/**
	 * Filled only in the CHECKDIGITALSIGNATURE branch of run(), by parsing cds.getVerify().
	 */
	private ProductInfoSer pis;

	/**
	 * Set from the verified scan on the non-19-character path. It is used for the info request, as
	 * the value of payment field "100" and to drop the paid product from the wishlist.
	 */
	private String productId;

	private Button back;

	private Button newScan;

	private Button wishlist;

	private Button addToWishlist;

	/**
	 * Readable price from Frame.getReadableSum, set when product info arrives. It is the amount
	 * sent to MakePaymentAsyncTask, shown in the confirm dialog and put into the success message.
	 * The local sum in the ADD_TO_WISHLIST branch of run() shadows it and leaves it unchanged.
	 */
	private String sum;

	private AddAsyncTask addat;

	private GetOperatorAsyncTask goat;

	/**
	 * Operator id passed to GetOperatorAsyncTask, chosen from the character at index 7 of a
	 * 19-character scan.
	 */
	private String opNum;

	LinearLayout ll_progress;

	/**
	 * Rebuilt on each pay tap with a single field, so fields from an earlier attempt never carry
	 * over.
	 */
	OperatorFields fields;

	private TextView content;

	/**
	 * The ten characters at indexes 8 to 17 of a 19-character scan. They are written into the
	 * first operator field before OpFillForm opens.
	 */
	private String phoneNum;

	private MakePaymentAsyncTask mpat;

	private SendNewPaymentPasswordAsyncTask snppat;

	/**
	 * Built by initConfirmPaymentDialog only on the buyable-product path. The MAKEPAYMENT and
	 * new-password branches of run() dismiss it or move the keyboard to its password field.
	 */
	private Dialog confirmDialog;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Frame.is("Entering ScanResult.onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);

		// finish is inherited. When it is set, the screen closes at once and none of the setup
		// below runs.
		if (finish) {
			frame.i("finish");
			finish();
		} else {
			frame.i("!finish");

			setContentView(getLayoutId());

			// Nothing is pending yet, so a run() call before any task starts does nothing.
			op = Operation.NULL;

			content = (TextView) findViewById(R.id.tv_scan_payment_details);

			tl = (TableLayout) findViewById(R.id.tl_balance_sum);

			// The launching intent is expected to carry extras, as getExtras() is used directly.
			// scanContent ends up null when the extra is absent, null or empty, and that null
			// later selects the scanError message.
			String scanContent;
			// Retrieve the content from the barcode intent
			if (getIntent().getExtras().containsKey("scanContent")
					&& getIntent().getExtras().getCharSequence("scanContent") != null
					&& getIntent().getExtras().getCharSequence("scanContent").toString() != null
					&& !getIntent().getExtras().getCharSequence("scanContent").toString().equals("")) {
				frame
						.i("getIntent().getExtras().containsKey(\"scanContent\")&&getIntent().getExtras().getCharSequence(\"scanContent\")!=null&&getIntent().getExtras().getCharSequence(\"scanContent\").toString()!=null&&!getIntent().getExtras().getCharSequence(\"scanContent\").toString().equals(\"\")");
				scanContent = getIntent().getExtras().getCharSequence("scanContent").toString();
				frame.i("res1 == " + scanContent);
			} else {
				// This chain only picks a message for frame.i naming which check failed; every
				// branch still leads to scanContent being null.
				if (!getIntent().getExtras().containsKey("scanContent")) {
					frame.i("!getIntent().getExtras().containsKey(\"scanContent\")");
				} else if (getIntent().getExtras().containsKey("scanContent")
						&& getIntent().getExtras().getCharSequence("scanContent") == null) {
					frame.i("getIntent().getExtras().getCharSequence(\"scanContent\")==null");
				} else if (getIntent().getExtras().containsKey("scanContent")
						&& getIntent().getExtras().getCharSequence("scanContent") != null
						&& getIntent().getExtras().getCharSequence("scanContent").toString() == null) {
					frame.i("getIntent().getExtras().getCharSequence(\"scanContent\").toString()==null");
				} else if (getIntent().getExtras().containsKey("scanContent")
						&& getIntent().getExtras().getCharSequence("scanContent") != null
						&& getIntent().getExtras().getCharSequence("scanContent").toString() != null
						&& getIntent().getExtras().getCharSequence("scanContent").toString().equals("")) {
					frame.i("getIntent().getExtras().getCharSequence(\"scanContent\").toString().equals(\"\")");
				} else {
					frame.i("!!!!Condition error!!!!!");
				}
				frame.i("res1=null;");
				scanContent = null;
			}

			// Progress shows and the table hides until a task result or the error branch below
			// switches them.
			ll_progress = (LinearLayout) findViewById(R.id.ll_scan_progress);
			ll_progress.setVisibility(View.VISIBLE);
			tl.setVisibility(View.GONE);

			back = (Button) findViewById(R.id.b_scan_back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The back button reuses onBackPressed, so it also cancels running tasks.
					onBackPressed();
				}
			});

			newScan = (Button) findViewById(R.id.b_scan_newscan);
			newScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens ScanStart for another scan and finishes this screen;
					// overridePendingTransition(0, 0) suppresses the switch animation.
					Intent intent = new Intent(getApplicationContext(), ScanStart.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			});

			// The wishlist buttons are looked up and wired only in this mode; otherwise wishlist
			// and addToWishlist stay null.
			if (frame.isTestWishlist()) {
				wishlist = (Button) findViewById(R.id.b_scan_wishlist);
				addToWishlist = (Button) findViewById(R.id.b_scan_addToWishlist);

				// The label formats the wishlist size into the Wishlist string, and an empty
				// wishlist disables the button.
				wishlist.setText(String.format(getString(R.string.Wishlist), frame.getWishlist().size()));
				if (frame.getWishlist().size() == 0) {
					wishlist.setEnabled(false);
				} else {
					wishlist.setEnabled(true);
				}

				wishlist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the Wishlist screen and finishes this one.
						Intent i = new Intent(activity, Wishlist.class);
						startActivity(i);
						finish();

					}

				});

				addToWishlist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new add task starts only when none exists, or the last one was
						// cancelled or finished, so taps while one runs are ignored.
						if (addat == null
								|| (addat != null && addat.isCancelled())
								|| (addat != null && addat.getStatus() == AsyncTask.Status.FINISHED)) {
							op = Operation.ADD_TO_WISHLIST;
							List<ProductInfo> l = new ArrayList<ProductInfo>();
							// Sends the product info already fetched by gqiat as a one-item list,
							// so it relies on the info request having produced a response.
							l.add(gqiat.getResp().getGetQrInfoResp());
							addat = new AddAsyncTask(l);
							addat.setActivity(activity);
							addat.execute((Void)null);
						}// if

					}// onClick

				});
			}// if

			String ver;
			// ver is the verified payload or null. Both scanContent and ver must be non-null to go
			// on; otherwise the error panel below shows.
			ver = VerifyQRcodeSimple.verifyQR(frame, scanContent);

			if (scanContent != null && ver != null) {
				// A 19-character result is a phone payment: index 7 selects the operator and
				// indexes 8 to 17 give phoneNum. For example, a result with '2' at index 7 gives
				// opNum "5002", and any character other than '1' or '2' gives "10170". Index 18 is
				// not read here.
				if (ver.length() == 19) {
					String opN = new String(new char[] { ver.charAt(7) });
					phoneNum = ver.substring(8, 18);


					if (opN.equals("1")) {
						opNum = "2";
					} else if (opN.equals("2")) {
						opNum = "5002";
					} else {
						opNum = "10170";
					}//if

					// onCreate already runs on the UI thread, so runOnUiThread runs this at once.
					// op is set before execute so run() takes the operator branch.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							goat = new GetOperatorAsyncTask(activity, opNum);
							op = Operation.GETOPERATOR;
							goat.execute((Void)null);
						}
					});
				} else {

					// Any other length is taken as a product id: it is shown with its label, the
					// current balance is filled in, and product info is requested.
					content.setText(getResources().getString(R.string.ProductIDis) + ver);

					TextView balanceBef = (TextView) findViewById(R.id.tv_balance_sum_before);
					balanceBef.setText(frame.getReadableBalance() + " "
							+ getResources().getText(R.string.rubDot));

					productId = ver;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							gqiat = new GetQrCodeInfoAsyncTask(productId);
							gqiat.setActivity(activity);
							op = Operation.GETQRCODEINFO;
							gqiat.execute((Void) null);
						}
					});
				}//if

			} else {
				// Error panel: no progress, table or pay button. It shows scanError when nothing
				// was scanned and badQrCode when text was scanned but not verified, with the raw
				// text below.
				ll_progress.setVisibility(View.GONE);

				tl.setVisibility(View.GONE);

				Button b = (Button) findViewById(R.id.b_scan_pay);
				b.setVisibility(View.GONE);

				TextView error = (TextView) findViewById(R.id.tv_scan_error);
				error.setVisibility(View.VISIBLE);
				if (scanContent == null) {
					error.setText(R.string.scanError);
				} else {
					error.setText(R.string.badQrCode);
				}//if
				content.setText(scanContent);

				back.setVisibility(View.VISIBLE);
				newScan.setVisibility(View.VISIBLE);

			}// if

		}
		frame.i("Exiting ScanResult.onCreate(Bundle savedInstanceState)");
	}

	/**
	 * Cancels, with interruption, only a task in RUNNING state; null, pending and finished tasks
	 * are left as they are.
	 */
	private void cancelAsyncTask(AsyncTask at) {
		if (at != null && at.getStatus() == AsyncTask.Status.RUNNING) {
			at.cancel(true);
		}//if
	}// cancelAsyncTask

	/**
	 * Replaces the default back action without calling super: all six task fields are passed to
	 * cancelAsyncTask first, then ProgMenu opens without animation and this screen finishes.
	 */
	public void onBackPressed() {

		cancelAsyncTask(mpat);
		cancelAsyncTask(gqiat);
		cancelAsyncTask(addat);
		cancelAsyncTask(snppat);
		cancelAsyncTask(cds);
		cancelAsyncTask(goat);

		Intent intent = new Intent(frame, ProgMenu.class);
		startActivity(intent);
		finish();

		overridePendingTransition(0, 0);
	}// onBackPressed

	
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> al = new ArrayList<MyAsyncTask>();
		al.add(mpat);
		al.add(gqiat);
		al.add(addat);
		al.add(cds);
		al.add(snppat);
		al.add(goat);
		return  al;
	}

	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		for(MyAsyncTask t: atl){
			if(t instanceof MakePaymentAsyncTask){
				mpat = (MakePaymentAsyncTask) t;
			} else if(t instanceof GetQrCodeInfoAsyncTask){
				gqiat = (GetQrCodeInfoAsyncTask) t;
			} else if(t instanceof AddAsyncTask){
				addat = (AddAsyncTask) t;
			} else if(t instanceof CheckDigitalSignature){
				cds = (CheckDigitalSignature) t;
			} else if(t instanceof SendNewPaymentPasswordAsyncTask){
				snppat = (SendNewPaymentPasswordAsyncTask) t;
			} else if(t instanceof GetOperatorAsyncTask){
				goat = (GetOperatorAsyncTask) t;
			}//if
		}//for
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scan;
	}

	@Override
	protected PicturesToLoadObject getPictures() {
		// No pictures are needed here, and setPictures below ignores its input.
		return null;
	}

	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {

	}// setPectures

	@SuppressWarnings("deprecation")
	@Override
	public void run() {

		if (op == Operation.GETOPERATOR) {

			// A cancelled operator lookup leaves through onBackPressed to ProgMenu.
			if (goat.isCancelled()) {

				onBackPressed();

			} else {
				// Here the pay button opens OpFillForm instead of the confirm dialog. It stores
				// the operator name, id and fields in frame and sets flag 64 first. The local
				// Operator named op shadows the op field inside this listener and below.
				Button b = ((Button) findViewById(R.id.b_scan_pay));
				b.setEnabled(true);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Operator op = goat.getOp();

						frame.setOpname(op.getName());
						frame.setOpnum(op.getId());

						OperatorFields fs = op.getFields();
						// The operator must have at least one field, since index 0 receives
						// phoneNum.
						fs.get(0).setValue(phoneNum);

						frame.setFields(fs);

						frame.setFlag(64);
						Intent i;

						i = new Intent(activity, OpFillForm.class);
						startActivity(i);
						finish();

					}

				});

				ll_progress.setVisibility(View.GONE);

				newScan.setVisibility(View.VISIBLE);

				Operator op = goat.getOp();

				StringBuilder sb = new StringBuilder();

				sb.append(op.getName());

				// Shows the operator name, then the first field's name and the phone number as
				// formatted by frame.
				sb.append("\n" + op.getFields().get(0).getName() + ": " + frame.getReadablePhoneNumber(phoneNum));

				content.setText(sb);
			}// if

		} else if (op == Operation.ADD_TO_WISHLIST) {
			// A cancelled add leaves the screen unchanged.
			if (addat.isCancelled()) {

			} else {
				if (addat.getResp().getError() != null) {
					new ErrorDialog(activity, ErrorToString.errorToString(activity, addat.getResp().getError()),
							false).show();
				} else {
					AddToWishlistType add = addat.getResp().getAddtoWishlistResp();

					String sum;

					// When the response carries no full wishlist, the added products are appended
					// locally and the sum is recomputed by parsing each price. For example, prices
					// "10.50" and "4.50" give 15.0, passed to getReadableSum as "15.0". Otherwise
					// the server's wishlist and sum replace the local ones.
					if (add.getWishlist() == null || add.getWishlist().getProducts() == null) {
						frame.getWishlist().getProducts().addAll(add.getAdded());

						Double s = 0.0;

						for (ProductInfo pi : frame.getWishlist().getProducts()) {
							s += Double.parseDouble(pi.getPrice());
						}// for for counting sum of the cart

						sum = Frame.getReadableSum(Double.toString(s));
					} else {
						frame.setWishlist(add.getWishlist());
						sum = add.getWishlist().getSum();
					}//if

					// The summary gives the added count, the not-added count as bad ids plus
					// products that could not be added, and the cart sum.
					String text = new String("Товаров добавленых в корзину: "
							+ add.getAdded().size()
							+ "\nТоваров недобавленых в корзину: "
							+ (add.getBadProductId().size() + add.getCanNotAdd().size())
							+ "\nСумма товаров в корзине: " + sum);
					wishlist.setText(String.format(getString(R.string.Wishlist), frame.getWishlist().getProducts()
							.size()));
					if (frame.getWishlist().getProducts().size() > 0) {
						wishlist.setEnabled(true);
					} else {// If there aren't any product in wishlist
						wishlist.setEnabled(false);
					}//if

					// The add button is disabled once anything was added, so the same product is
					// not sent again from this screen.
					if (add.getAdded().size() > 0) {
						addToWishlist.setEnabled(false);
					}//if

					new ErrorDialog(activity, text, false).show();

				}//if

			}//if

		} else if (op == Operation.CHECKDIGITALSIGNATURE) {
			// Any exception while parsing the verification result counts as a bad signature. On
			// success, product info is requested the same way onCreate does it.
			pis = new ProductInfoSer();
			boolean e = false;
			try {
				pis.parse(cds.getVerify());
			} catch (Exception e1) {
				e = true;
			}

			if (e) {
				ll_progress.setVisibility(View.GONE);
				TextView error = (TextView) findViewById(R.id.tv_scan_error);
				error.setVisibility(View.VISIBLE);
				error.setText(getResources().getString(R.string.BadDigitalSignature));
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						gqiat = new GetQrCodeInfoAsyncTask(productId);
						gqiat.setActivity(activity);
						op = Operation.GETQRCODEINFO;
						gqiat.execute((Void) null);
					}
				});

			}
		} else if (op == Operation.GETQRCODEINFO) {
			ll_progress.setVisibility(View.GONE);

			// detNull is true only when a response with product info arrived but its details are
			// null; that case is reported below as not found.
			boolean detNull = false;
			if (gqiat != null && gqiat.getResp() != null && gqiat.getResp().getGetQrInfoResp() != null) {
				if (gqiat.getResp().getGetQrInfoResp().getDetails() == null) {
					detNull = true;
				}
			}// if

			if (!detNull && gqiat != null && gqiat.getError() == null) {
				ProductInfo.Status stat = gqiat.getResp().getGetQrInfoResp().getStatus();
				ProductInfo pi = gqiat.getResp().getGetQrInfoResp();
				String det = pi.getDetails();

				// The longest separator is replaced first, so "a;  b; c;d" becomes four lines with
				// no leading spaces. Replacing ";" first would leave stray spaces at line starts.
				content.setText(det.replace(";  ", "\n").replace("; ", "\n").replace(";", "\n"));

				// Only FOR_SALE and WISHLIST_FOR_YOU can be bought. Other statuses show a sold
				// message, with separate text for SOLD_FOR_YOU.
				if (stat != ProductInfo.Status.FOR_SALE && stat != ProductInfo.Status.WISHLIST_FOR_YOU) {
					tl.setVisibility(View.GONE);

					TextView error = (TextView) findViewById(R.id.tv_scan_error);
					error.setVisibility(View.VISIBLE);
					if (gqiat.getResp().getGetQrInfoResp().getStatus() == ProductInfo.Status.SOLD_FOR_YOU) {
						error.setText(getResources().getString(R.string.ProductSoldForYou));
					} else {
						error.setText(getResources().getString(R.string.ProductSold));
					}// if

					Button b = (Button) findViewById(R.id.b_scan_pay);
					b.setVisibility(View.GONE);

					newScan.setVisibility(View.VISIBLE);
					back.setVisibility(View.VISIBLE);

				} else {

					tl.setVisibility(View.VISIBLE);

					newScan.setVisibility(View.VISIBLE);

					// The balance after paying is balance minus price, as doubles. For example,
					// balance "100.00" and price "30.50" give 69.5, which getReadableSum formats.
					// Both strings must parse as numbers, or parseDouble throws.
					Double bal = Double.parseDouble(frame.getBalance());
					sum = Frame.getReadableSum(pi.getPrice());

					TextView sumTV = (TextView) findViewById(R.id.tv_balance_sum_sum);

					sumTV.setText(sum + " " + getResources().getText(R.string.rubDot));

					Double am = Double.parseDouble(pi.getPrice());

					String balanceAfter = Frame.getReadableSum(Double.toString(bal - am));

					((TextView) findViewById(R.id.tv_balance_sum_balance_after)).setText(balanceAfter + " "
							+ getResources().getString(R.string.rubDot));

					ScrollView sv = (ScrollView) findViewById(R.id.sv_scan);

					// post queues the scroll behind the current UI-thread work, so the newly shown
					// table is part of the layout when getBottom is read.
					sv.post(new Runnable() {

						@Override
						public void run() {

							ScrollView sv = (ScrollView) findViewById(R.id.sv_scan);

							sv.scrollTo(0, sv.getBottom());
						}

					});
					Button b = (Button) findViewById(R.id.b_scan_pay);
					b.setEnabled(true);

					// Must come after sum is assigned, because the dialog copies sum into its text
					// when built. Each call replaces any earlier dialog.
					initConfirmPaymentDialog();

					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							confirmDialog.show();

						}

					});

					if (frame.isTestWishlist()) {
						wishlist.setVisibility(View.VISIBLE);
						if (frame.getWishlist().size() > 0) {
							wishlist.setEnabled(true);
						} else {
							wishlist.setEnabled(false);
						}
						addToWishlist.setVisibility(View.VISIBLE);
						// A product already in the user's wishlist cannot be added again, and a
						// toast says so.
						if (stat == ProductInfo.Status.WISHLIST_FOR_YOU) {
							addToWishlist.setEnabled(false);
							Toast
									.makeText(activity, "Данный товар уже находится в вашей корзине", Toast.LENGTH_SHORT).show();
						} else {
							addToWishlist.setEnabled(true);
						}//if

					}//if

				}// k if
			} else {

				tl.setVisibility(View.GONE);

				TextView error = (TextView) findViewById(R.id.tv_scan_error);
				error.setVisibility(View.VISIBLE);

				// Not found is shown when details were null or the response error code is 60, with
				// "ID" in the message replaced by productId. Any other failure shows the text from
				// gqiat.getError().
				if (detNull || (gqiat != null && gqiat.getResp() != null && gqiat.getResp().getError() != null && gqiat
						.getResp().getError().getCode() == 60)) {
					error.setText(getResources().getString(R.string.ProductNotFound).replace("ID", productId));
				} else {
					error.setText(gqiat.getError());
				}// if

				Button b = (Button) findViewById(R.id.b_scan_pay);
				b.setVisibility(View.GONE);

				newScan.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);

			}// if

		} else if (op == Operation.MAKEPAYMENT) {

			// Results are handled only when the payment task exists and was not cancelled; the
			// dialog is dismissed in either outcome.
			if (mpat != null) {
				if (!mpat.canceled) {

					confirmDialog.dismiss();

					if (mpat.resp.getSuccess() != null) {

						// On success the balance comes from the response. The paid product is
						// removed through the iterator, which allows deleting during iteration
						// without ConcurrentModificationException.
						frame.setBalance(mpat.resp.getSuccess().getBalance());

						if (frame.getWishlist() != null) {
							if (frame.getWishlist().size() > 0) {
								Iterator<ProductInfo> it = frame.getWishlist().getProducts().iterator();
								while (it.hasNext()) {
									if (productId.equals(it.next().getProductId())) {
										it.remove();
									}// if
								}//while
							}//if
						}// if

						// Confirming the success dialog opens ProgMenu and finishes this screen.
						ErrorDialogAction eda = new ErrorDialogAction() {

							@Override
							public void action() {
								Intent intent = new Intent(activity, ProgMenu.class);
								activity.startActivity(intent);
								activity.finish();
								activity.overridePendingTransition(0, 0);
							}

						};

						// The "SUM" placeholder in the message is replaced with sum.
						new ErrorDialog(activity, getResources().getString(R.string.PaymentForSumSuccessfullyFinished)
								.replace("SUM", sum), eda, false).show();

					} else {
						// On failure, the error dialog's button dismisses it and moves the
						// keyboard to the confirm dialog's password field.
						DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}//if
								frame.showKeyboard(confirmDialog.findViewById(R.id.et_confirm_payment_pass));

							}

						};

						new ErrorHandler(mpat.resp.getError(), frame, ocl, false).getAlertDialog().show();

					}// if

				}// if
			}// if

		} else if (op == Operation.SENDNEWPAYNEMTPASSWORD) {
			if (!snppat.canceled) {
				if (snppat.resp.getSuccess() != null) {
					new ErrorDialog(activity,
							getResources().getText(R.string.newPaymentPasswordWasSendToRegisteredPhoneNumber).toString()
									+ frame.getReadablePhoneNumber());
				} else {
					com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = snppat.resp.getError();

					// The failure listener dismisses the error dialog and moves the keyboard back
					// to the confirm dialog's password field.
					DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							frame.showKeyboard(confirmDialog.findViewById(R.id.et_confirm_payment_pass));
						}

					};

					new ErrorHandler(error, frame, ocl);
				}//if
			}//if
		}//if

	}// run

	/**
	 * Builds a fresh untitled dialog by inflating confirm_payment into a FrameLayout with
	 * wrap-content size. It shows the commission and sum as they are now and wires
	 * forgot-password, cancel and OK.
	 */
	private void initConfirmPaymentDialog() {

		// Initialize Dialog
		confirmDialog = new Dialog(activity);

		ViewGroup.LayoutParams lp_ad = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout fl = new FrameLayout(activity);

		getLayoutInflater().inflate(R.layout.confirm_payment, fl);

		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(fl, lp_ad);

		final EditText etpass = ((EditText) fl.findViewById(R.id.et_confirm_payment_pass));
		LinearLayout ll_confirm_payment_pass_module = (LinearLayout) fl
				.findViewById(R.id.ll_confirm_payment_pass_module);

		ll_confirm_payment_pass_module.setVisibility(View.VISIBLE);

		// This local TextView shares the name of the comission field, hence the field is read
		// through this.
		TextView comission = ((TextView) fl.findViewById(R.id.tv_confirm_payment_comission));
		comission.setText(this.comission);

		TextView decomissioned = ((TextView) fl.findViewById(R.id.tv_confirm_payment_decomissioned));
		decomissioned.setText(sum);

		final Button forgotPassword = (Button) (fl.findViewById(R.id.b_confirm_payment_forgot));
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);

				// op is set before the task starts so run() takes the new-password branch.
				op = Operation.SENDNEWPAYNEMTPASSWORD;
				snppat = new SendNewPaymentPasswordAsyncTask(activity, frame);
				snppat.execute((Void)null);

				frame.hideKeyboard();

			}

		});

		final Button cancel = (Button) (fl.findViewById(R.id.b_confirm_payment_cancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				confirmDialog.dismiss();

				frame.hideKeyboard();

			}

		});

		final Button pay_ok = (Button) (fl.findViewById(R.id.b_confirm_payment_ok));
		pay_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A payment starts only when frame reports no thread running.
				if (!frame.isThreadRunning()) {
					if (!frame.isThreadRunning()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);

						op = Operation.MAKEPAYMENT;

						// Empty protected hook called before the request is built; a subclass may
						// override it.
						formFieldsMoney();

						String pass = etpass.getText().toString();

						// The request carries one field, id "100" holding productId, together with
						// sum, the fixed "99999" and the typed password.
						fields = new OperatorFields();

						OperatorField field = new OperatorField();
						field.setId("100");
						field.setValue(productId);
						fields.getFields().add(field);

						mpat = new MakePaymentAsyncTask(sum, "99999", fields, pass);
						mpat.setActivity(activity);
						mpat.execute((Void)null);

					}// if
				}// if

			}

		});
		// OK starts disabled, and the watcher below is the only code here that enables it.
		pay_ok.setEnabled(false);

		// Enable the OK button only when the password has at least 4 characters
		etpass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 4) {
					pay_ok.setEnabled(true);
				} else {
					pay_ok.setEnabled(false);
				}
			}
		});

		etpass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard Done action hides the keyboard and triggers OK. Returning false
				// leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					pay_ok.performClick();
				}//if
				return false;
			}
		});

		confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// When the dialog opens, the password field takes focus and the soft keyboard is
				// forced up.
				etpass.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(etpass, InputMethodManager.SHOW_FORCED);
			}

		});

	}// initConfirmPaymentDialog

	protected void formFieldsMoney() {

	}

	private void renewWishlistButton() {
		Button wishlist = (Button) findViewById(R.id.b_scan_wishlist);
		wishlist.setText(String.format(getString(R.string.Wishlist), frame.getWishlist().size()));
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}// isNeedToBeLogged

}// ScanResult

/*
 * Builds and drives a payment form for one operator. It fetches the operator description
 * asynchronously, then creates one input per operator field: a masked or plain text input, or a
 * radio group for list fields, plus separate rubles and kopecks inputs for the amount. Edits flow
 * back into the shared OperatorFields object through setValue, which re-evaluates which dependent
 * rows are shown. The pay button runs a payment check and then a password dialog that makes the
 * payment. The save button stores the filled form as a named, coloured record, either new or
 * replacing the edited one. Each network operation records its kind in opType and ends in run(),
 * which dispatches on it; frame.getFlag() selects the buttons, dialogs and back target, and a
 * scanned barcode can prefill fields through an operator script.
 */
package com.vallavik.notebook.android2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.vallavik.notebook.android2.EditTextMask.EditTextMask;
import com.vallavik.notebook.android2.EditTextMask.InputType;
import com.vallavik.notebook.android2.EditTextMask.NoStarsException;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheObjectLib;
import com.vallavik.notebook.android2.complexTypes.Banner;
import com.vallavik.notebook.android2.complexTypes.DpToPx;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.NonFocusingScrollView;
import com.vallavik.notebook.android2.complexTypes.ToggleButtonGroupTableLayout;
import com.vallavik.notebook.android2.complexTypes.ViewEnum;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Colours;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Item;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordFields;
import com.vallavik.notebook.android2.ws.CheckPaymentAsyncTask;
import com.vallavik.notebook.android2.ws.EditRecordAsyncTask;
import com.vallavik.notebook.android2.ws.GetOperatorAsyncTask;
import com.vallavik.notebook.android2.ws.MakePaymentAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;
import com.vallavik.notebook.android2.ws.NewRecordAsyncTask;
import com.vallavik.notebook.android2.ws.SendNewPaymentPasswordAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * The activity reference a and the frame object come from MyActivity; frame supplies the operator
 * number, mode flag, current fields, colours and the test switches used throughout this screen.
 */
public class OpFillForm extends MyActivity {
	/* Смещения id для полей ввода и их контейнеров */
	final int editTextIdBase = 200;
	final int layoutIdBase = 300;
	/* Если оплата с помощью сканирования штрих-кода */
	private boolean barCodes;
	/**
	 * Record assembled by formRecordAtSave before a save or edit request; in flag 2 mode it first
	 * holds the record being edited, whose name and colour prefill the inline save controls.
	 */
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Record rec;
	/**
	 * Filled by setPictures from the picture cache under the operator number key.
	 */
	Bitmap logobm;
	private Dialog confirmPaymentDialog;
	private SaveEditRecChoise saveEditRecChoise;
	ToggleButtonGroupTableLayout rg; //цвета блока для сохранения записи
	/**
	 * Receives one message per field text change, posted by setValue(int, String); each message
	 * clears checked if it is set, otherwise clears historyRecNotChanged.
	 */
	private Handler checkedHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			/*
			 * Сбрасываем checked, а если он не установлен - historyRecNotChanged
			 */
			if (checked || historyRecNotChanged){
				if (checked){
					checked = false;
				}
				else{
					historyRecNotChanged = false;
				}
			}
		}
	};

	/**
	 * Two-button dialog shown in flag 2 mode when the save button is released: the first choice
	 * saves a new record, the second overwrites the current one.
	 */
	ErrorDialog choose_save;
	ErrorDialog choose_confirm;
	/**
	 * True when the operator has a field whose id is "sum" in any letter case.
	 */
	private boolean sum;
	/**
	 * True when that sum field is typed as an ordinary form input (flags 16, 2 and 32); otherwise
	 * the amount comes from the rubles and kopecks inputs and is written into the sum field.
	 */
	private boolean sumIsField;
	private Dialog saveRecordDialog;
	/*
	 * Сбрасывается при первом изменении значения поля
	 */
	private boolean historyRecNotChanged;
	/**
	 * Names the operation whose result run() processes next; it is set just before each task is
	 * started or run() is called directly.
	 */
	private OperationType opType;
	/**
	 * Last integers parsed from the kopecks and rubles inputs; unparsable text leaves the previous
	 * value in place.
	 */
	int kop;
	int rub;
	private boolean checked = false;
	/**
	 * Amount string built by formFieldsMoney, such as "12.05", sent with payment requests and
	 * copied into a sum field that is not typed by the user.
	 */
	protected String money;
	/**
	 * Operator fields with their current values, taken from frame; list positions match the view
	 * ids described above.
	 */
	protected OperatorFields fields;
	private Button pay;
	private TextView decomissioned;
	private TextView comission;
	private Button save;
	/* Для соответствия между имененм поля и его id */
	private Map<String, Integer> operatorIdToFieldId;
	/**
	 * Whether field index i is currently shown; a sum field handled by the rubles and kopecks
	 * inputs is stored as false.
	 */
	private Map<Integer, Boolean> visible;
	/**
	 * Maps a field id to its value view: an EditText (possibly masked) for input fields, or the
	 * RadioGroup for list fields.
	 */
	private Map<String, View> fieldsView;
	/**
	 * Index of the last non-list field rendered as an input; the focus helpers search downward
	 * from it.
	 */
	int maxEt;
	Operator op;
	CheckPaymentAsyncTask cpat;
	/**
	 * False until initOpFillForm finishes, so text set into inputs while the form is being built
	 * does not run checkVisibility before every row exists.
	 */
	boolean installed;
	MakePaymentAsyncTask mpat;
	NewRecordAsyncTask nrat;
	EditRecordAsyncTask erat;
	private GetOperatorAsyncTask goat;
	private SendNewPaymentPasswordAsyncTask snppat;
	/**
	 * Updated by the scroll view's keyboard listener; field focus scrolling only happens while the
	 * keyboard is shown.
	 */
	private boolean keyBoardVisible;
	/**
	 * Mode copied from frame.getFlag(); flags 16, 2 and 32 hide the pay controls and type the sum
	 * as a field, and flag 2 edits an existing record.
	 */
	private int flag;
	/**
	 * Set when the operator has a CARD field in flags 8, 1, 4 or 64; the amount then is the chosen
	 * card item's price, and the rubles and kopecks inputs are disabled.
	 */
	private boolean card;

	/**
	 * State flags are reset before super.onCreate. If isFinish() reports true, the activity closes
	 * without a layout; otherwise the operator description is requested and the form is built only
	 * when run() receives it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		card = false;
		keyBoardVisible = false;
		installed = false;
		maxEt = 0;
		super.onCreate(savedInstanceState);
		barCodes = getIntent().getBooleanExtra("barCodes", false);
		if (isFinish()) {
			finish();
		}else{
			setContentView(getLayoutId());
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// opType is set before the task starts so that run() treats the result as the
					// loaded operator.
					opType = OperationType.LOADOPERATOR;
					goat = new GetOperatorAsyncTask(a, frame.getOpnum());
					goat.execute((Void)null);
				}
			});
		}				
	}
	/**
	 * Called once from run() after the operator loads. Dialogs and buttons are set up first, then
	 * fields are taken from frame, then the amount and field inputs are built, then the limits.
	 * installed turns true only at the end, after which checkVisibility applies the initial
	 * dependency state.
	 */
	private void initOpFillForm(){
		flag = frame.getFlag();
		initSaveRecordDialog();
		initConfirmPaymentDialog();
		initLogo();
		save = (Button)findViewById(R.id.b_opfillform_save);
		pay = (Button)findViewById(R.id.b_opfillform_ok);
		// In flag 8 mode, whose back target is HistoryDetail, the record starts as unchanged; the
		// first field edit clears this through checkedHandler.
		if (flag == 8){
			historyRecNotChanged = true;
		}
		else{
			historyRecNotChanged = false;
		}

		sum = false;
		sumIsField = false;
		// The first field with id "sum" sets sum and, in flags 16, 2 and 32, also marks it as a
		// typed field.
		for (int i = 0; i < op.getFields().size(); i++)
		{
			if (op.getFields().get(i).getId().toLowerCase().equals("sum"))
			{
				sum = true;
				if (flag == 16 || flag == 2 || flag == 32){
					sumIsField = true;
				}
				break;
			}
		}

		// Save-only modes hide the pay button and the amount block, and the save button takes the
		// large background.
		if (flag == 16 || flag == 2 || flag == 32){
			pay.setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.ll_opfillform_money)).setVisibility(View.GONE);
			save.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_big));
		}
		else if (flag == 8 || flag == 1 || flag == 4 || flag == 64){
			for (OperatorField f: op.getFields().getFields()){
				if (f.getId().equals("CARD")){
					card = true;
					((LinearLayout)findViewById(R.id.ll_opfillform_money_et)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.tv_opfillform_money_tv)).setVisibility(View.VISIBLE);
				}
			}
		}

		// First choice of choose_save: builds a record from the form and sends it as a new record;
		// in test mode run() handles SAVERECORD without any request.
		ErrorDialogAction save_new_record = new ErrorDialogAction() {
			
			@Override
			public void action() {
				saveEditRecChoise = SaveEditRecChoise.SAVE_NEW;
				rec = formRecordAtSave();
				opType = OperationType.SAVERECORD;
				frame.hideKeyboard();
				if (!frame.isTest()){
					nrat = new NewRecordAsyncTask(a, rec, frame);
					nrat.execute((Void)null);
				}
				else{
					OpFillForm.this.run();
				}
			}
		};
		// Second choice of choose_save: builds the same record but gives it the current record's
		// id and sends it as an edit.
		ErrorDialogAction edit_record = new ErrorDialogAction() {
			
			@Override
			public void action() {
				saveEditRecChoise = SaveEditRecChoise.REWRITE;
				rec = formRecordAtSave();
				rec.setRecordId(frame.getRecord().getRecordId());
				opType = OperationType.CHANGERECORD;
				frame.hideKeyboard();
				if (!frame.isTest()){
					erat = new EditRecordAsyncTask(a, rec, frame);
					erat.execute((Void)null);
				}
				else{
					OpFillForm.this.run();
				}
			}
		};
		// Ignored while a task is running. Collects money and field values, hides the keyboard
		// through the focused window's token, then checks the payment; run() shows the
		// confirmation dialog with the returned commission.
		pay.setOnClickListener(new View.OnClickListener() { //Обработчик кнопки оплаты
			@Override
			public void onClick(View v) {
				if (!frame.isThreadRunning()){
					formFieldsMoney();
					opType = OperationType.CHECKPAYMENT;
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
					if (!frame.isTest()){
						cpat = new CheckPaymentAsyncTask(money, fields);
						cpat.setActivity(a);
						cpat.execute((Void)null);
					}
					else{
						run();
					}
				}
			}
		});
		//без карты возможность совершить платеж становится активной только если введена сумма
		if (!card){
			// The rubles and kopecks watchers enable the button later, once the amount falls
			// within the operator limits.
			pay.setEnabled(false);
		}
		// Listens to touch instead of click and returns false, so the button's normal press
		// handling still proceeds; the dialog opens on finger release.
		save.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					if (flag == 2){ //предлагаем выбор: сохранить новую запись или изменить существующую
						choose_save.show();
					} else{
						saveRecordDialog.show();
					}
				}
				return false;
			}
		});
		// Built after the listener that shows it; the listener only runs on touch, by which time
		// the dialog exists.
		choose_save = new ErrorDialog(a, getResources().getText(R.string.chooseSaveNewOrEditRecord).toString(), 
				getResources().getText(R.string.saveNewRecord).toString(), 
				getResources().getText(R.string.editRecord).toString(), 
				save_new_record, edit_record, false);
		// Fields must be loaded here, before initFields reads them to build rows.
		fields = frame.getFields();
		//Создание формы по параметрам оператора
		initRubKopEditText(op);
		initFields();
		// Moves focus to a placeholder layout so that no field input holds focus once the form is
		// built.
		LinearLayout dummy = (LinearLayout)findViewById(R.id.ll_opfillform_dummy);
		dummy.requestFocus();
		initMinMax();
		frame.oloicatDismiss();
		installed = true;
		checkVisibility();
	}
	/**
	 * Loads assets/logo/<operator number>.png; any failure to open or decode it leaves the bundled
	 * default logo in place.
	 */
	private void initLogo(){
		Banner logo = (Banner)findViewById(R.id.iv_logo);
		AssetManager am = getAssets();
		Bitmap errbm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_312_196);
		Bitmap logobm = null;
		try{
			InputStream logops = am.open("logo/"+frame.getOpnum()+".png");
			logobm = Bitmap.createBitmap(BitmapFactory.decodeStream(logops));
			logops.close();
		}catch(Exception e){}
		if (logobm == null){
			logo.setImageBitmap(errbm);
		}
		else{
			logo.setImageBitmap(logobm);
		}
	}
	/**
	 * Applies the map from fields.getVisible() (field index to shown) and touches only indexes
	 * whose state differs from visible. Hidden text inputs also lose focusability and enabled
	 * state so focus navigation skips them; for list fields only the row changes. A null map
	 * leaves everything as it is.
	 */
	private void checkVisibility(){
		HashMap<Integer, Boolean> visibleFields = fields.getVisible();
		if (visibleFields == null){
			return;
		}
		for (int i=0; i < fields.size(); i++){
			boolean fieldVisible = visibleFields.get(i);
			// A sum field entered through the rubles and kopecks inputs has no row of its own, so
			// it is skipped.
			if (fields.get(i).getId().toLowerCase().equals("sum") && !sumIsField){
				continue;
			}
			if (visible.get(i) != fieldVisible){
				visible.put(i, fieldVisible);
				LinearLayout fieldLayout = (LinearLayout)findViewById(i+layoutIdBase);
				if (fieldVisible){
					fieldLayout.setVisibility(View.VISIBLE);
					if (fields.get(i).getType() != OperatorField.Type.LIST){
						((EditText)findViewById(i+editTextIdBase)).setFocusable(true);
						((EditText)findViewById(i+editTextIdBase)).setEnabled(true);
					}
				}
				else{
					fieldLayout.setVisibility(View.GONE);
					if (fields.get(i).getType() != OperatorField.Type.LIST){
						((EditText)findViewById(i+editTextIdBase)).setFocusable(false);
						((EditText)findViewById(i+editTextIdBase)).setEnabled(false);
					}
				}
			}
		}
	}
	/**
	 * Refreshes fields from frame and writes every current input back into it: money first, then
	 * each field's value from its view. For list fields the checked radio-button id is used as the
	 * index into the field's enumeration.
	 */
	private void formFieldsMoney()
	{
		fields = frame.getFields();
		// With a CARD field, money becomes the price of the enumeration item whose value equals
		// the CARD field's value, padded to two decimals: "12.5" becomes "12.50" and "150" becomes
		// "150.00".
		if (card || flag == 16 && flag == 32 && flag == 2){
			String value = fields.get("CARD").getValue();
			Item item;
			for (int i = 0; i < fields.get("CARD").getEnumeration().size(); i++){
				item = fields.get("CARD").getEnumeration().get(i);
				if (item.getValue().equals(value)){
					money = item.getPrice();
					if (money.matches("[0-9]+[^\\.]")){
						money += ".00";
					}
					else if (money.matches("[0-9]+[\\.][0-9]")){
						money += "0";
					}
					break;
				}
			}
		}
		else
		{
			// Kopecks below 10 get a leading zero: rub 12 with kop 5 gives "12.05", and with kop
			// 50 gives "12.50".
			money = rub+"."+(kop < 10 ? "0" : "")+kop;
			if (money.equals(".")){
				money = Double.toString(0);
			}
			if (money.endsWith(".")){
				money = money+"00";
			}
		}
		for (int i=0; i < fields.size(); i++)
		{
			OperatorField field = fields.get(i);
			// A sum field not typed by the user takes money instead of a view value.
			if (field.getId().toLowerCase().equals("sum") && !sumIsField)
				field.setValue(money);
			else
			{
				if (field.getType() != OperatorField.Type.LIST){
					// Masked inputs are read through getCleanData() instead of getText().
					if (findViewById(i+editTextIdBase) instanceof EditTextMask){
						field.setValue(((EditTextMask)findViewById(i+editTextIdBase)).getCleanData());
					}
					else{
						EditText et = (EditText)findViewById(i+editTextIdBase);
						field.setValue(et.getText().toString());
					}
				}
				else{
					RadioGroup rg = (RadioGroup)fieldsView.get(field.getId());
					int rg_choice = rg.getCheckedRadioButtonId();
					field.setValue(field.getEnumeration().get(rg_choice).getValue());
				}
			}
			fields.set(i, field);
		}
	}
	/**
	 * Flags 16, 32, 1, 8, 4 and 64 get a separate save dialog opened from the save button. Flag 2
	 * instead puts a name field and colour buttons into the form itself, prefilled from the edited
	 * record.
	 */
	private void initSaveRecordDialog(){
		//если мы просто так перешли сюда, то диалог для записи формируем и выводим по нажатии на кнопку сохранить
		if (flag == 16 || flag == 32 || flag == 1 || flag == 8 || flag == 4 || flag == 64){
			ViewGroup.LayoutParams lp_ad = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			saveRecordDialog = new Dialog(a);
			saveRecordDialog.setCancelable(true);
			final FrameLayout fl = new FrameLayout(a);
			getLayoutInflater().inflate(R.layout.save, fl);
			saveRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			saveRecordDialog.setContentView(fl, lp_ad);
			// Rebuilt on every show: a fresh colour group replaces the previous one and the name
			// is cleared, so earlier input is not carried over.
			saveRecordDialog.setOnShowListener(new DialogInterface.OnShowListener(){
				@Override
				public void onShow(DialogInterface dialog) {
					LinearLayout ll_save_rg_hear = (LinearLayout)fl.findViewById(R.id.ll_save_rg_hear);
					rg = getColorToggleButtonGroupTableLayout();
					ll_save_rg_hear.removeAllViews();
					ll_save_rg_hear.addView(rg);
					EditText name = ((EditText)saveRecordDialog.findViewById(R.id.et_save_sname));
					name.setText("");
					// The keyboard's Done action presses the dialog's save button and hides the
					// keyboard.
					name.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							 if (actionId == EditorInfo.IME_ACTION_DONE){
								 //если нажали кнопку на клавиатуре, имитируем нажатие на кнопку сохранить
								 ((Button)saveRecordDialog.findViewById(R.id.b_save_sadd)).performClick();
								 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							 }
							return false;
						}
					});
					Button save = (Button)saveRecordDialog.findViewById(R.id.b_save_sadd);
					// The record is built before the running-task check. It is sent as an edit
					// only when saveEditRecChoise is REWRITE and the flag is not 16, 4, 1, 32 or
					// 8; otherwise it goes as a new record, including when no choice has been
					// made.
					save.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rec = formRecordAtSave();
							if (!frame.isThreadRunning()){
								if (flag == 16 || flag == 4 || flag == 1 
										|| flag == 32 || flag == 8 
										|| (flag == 2 
												&& saveEditRecChoise != null 
												&& saveEditRecChoise == SaveEditRecChoise.SAVE_NEW)
												|| saveEditRecChoise == null){
									nrat = new NewRecordAsyncTask(a, rec, frame);
									opType = OperationType.SAVERECORD;
									nrat.execute((Void)null);
								}
								else{
									erat = new EditRecordAsyncTask(a, rec, frame);
									opType = OperationType.CHANGERECORD;
									erat.execute((Void)null);
								}
							}
							frame.hideKeyboard();
						}
					});
				}
			});
		}
		//а если мы перешли по ссылке в записи, то тут нам придется немного поднапрячся
		else if (flag == 2){
			// Record being edited; its name and colour code prefill the inline controls.
			rec = frame.getRecord();
			DpToPx dtp = new DpToPx(this);
			//Поместим вот что
			//Просто текстовое поле для названия записи, под ним разноцветные кнопки группы радио
			LinearLayout ll_opfillform = (LinearLayout)findViewById(R.id.ll_opfillform);
			LinearLayout ll_opfillform_sname = (LinearLayout)findViewById(R.id.ll_opfillform_sname);
			ll_opfillform_sname.setVisibility(LinearLayout.VISIBLE);
			((EditText)findViewById(R.id.et_opfillform_sname)).setText(rec.getName());
			EditText et = (EditText)findViewById(R.id.et_opfillform_sname);
			TextView tv = (TextView)findViewById(R.id.tv_opfillform_sname);
			ViewGroup.MarginLayoutParams lp_et = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_et.topMargin = dtp.getPx(2);
			ViewGroup.MarginLayoutParams lp_tv = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_tv.topMargin = dtp.getPx(1000);
			
			int pad_h = dtp.getPx(5);
			// The name input is two value-text heights tall plus 5 dp of padding.
			int hight = getResources().getDimensionPixelSize(R.dimen.opfillform_fvalue)*2+pad_h;
			tv.setTextColor(getResources().getColor(R.color.Black));
			tv.setTextSize((int)getResources().getDimension(R.dimen.opfillform_fname), 2);
			
			et.setTextColor(getResources().getColor(R.color.Black));
			et.setTextSize(getResources().getDimension(R.dimen.opfillform_fvalue));
			et.setPadding(dtp.getPx(10), dtp.getPx(5), dtp.getPx(10), dtp.getPx(5));
			et.setHeight(hight);
			et.setText(rec.getName());
			rg = getColorToggleButtonGroupTableLayout();
			// The stored colour code is read as the id of a colour button, since buttons carry
			// their colour index as id; a non-numeric code makes parseInt throw here.
			rg.setCheckedRadioButtonId(Integer.parseInt(rec.getColorCode()));
			ll_opfillform.addView(rg);
		}
	}

	/**
	 * Builds a record from the current input: formFieldsMoney refreshes values, then each field
	 * becomes a RecordField with id, name and value, with showValue copied from value. The colour
	 * code is the checked colour button's id. The name comes from the save dialog, except in flag
	 * 2 after a choice from choose_save, where the inline name field is used.
	 */
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Record formRecordAtSave() {
		com.vallavik.notebook.android2.serialisation.vallavikResponse.Record rec = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Record();
		RecordFields rfs = new RecordFields();
		formFieldsMoney();
		//Начнем формировать запись для сервера
		//Задаем значения поле ввода
		for (int i = 0; i < fields.size(); i ++) {
			OperatorField f = fields.get(i);
			RecordField rf1 = new RecordField();
			rf1.setId(f.getId());
			if ((f.getId().toLowerCase().equals("sum") && !sumIsField)){
				rf1.setValue(money);
			}else{
				rf1.setValue(f.getValue());
			}
			rf1.setName(f.getName());
			rf1.setShowValue(rf1.getValue());
			rfs.getFields().add(rf1);
		}
		rec.setFields(rfs);
		rec.setColorCode(Integer.toString(rg.getCheckedRadioButtonId()));
		if (flag == 16 || flag == 4 || flag == 1 
				|| flag == 32 || flag == 8 
				|| saveEditRecChoise == null){
			String name = ((EditText)saveRecordDialog.findViewById(R.id.et_save_sname)).getText().toString();
			rec.setName(name);
		}else{
			String name = ((EditText)findViewById(R.id.et_opfillform_sname)).getText().toString();
			rec.setName(name);
		}
		
		rec.setOperatorId(frame.getOpnum());
		rec.setOperatorName(frame.getOpname());
		return rec;
	}

	/**
	 * Lays the colours from frame.getColours() out three per row; each RadioButton's id is its
	 * colour index, and the first one is checked. Rows = ceil(n/3): seven colours give two full
	 * rows and a last row with one centred button; eight colours give a last row with left and
	 * right buttons and an empty middle cell.
	 */
	private ToggleButtonGroupTableLayout getColorToggleButtonGroupTableLayout() {
		Colours cs = frame.getColours();
		int colN = cs.getColours().size();
		Drawable[] coloursDr = new Drawable[colN];
		for (int i = 0; i < colN; i ++){
			GradientDrawable sd = (GradientDrawable)getResources().getDrawable(R.drawable.save_border_idle);
			// Each colour's rgb string is prefixed with "#" for Color.parseColor.
			sd.setColor(Color.parseColor("#"+cs.getColours().get(i).getRgb()));
			coloursDr[i] = sd;
		}
		ToggleButtonGroupTableLayout rg = new ToggleButtonGroupTableLayout(this);
		ViewGroup.MarginLayoutParams lp_rg = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_rg.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
		lp_rg.rightMargin = lp_rg.leftMargin;
		rg.setLayoutParams(lp_rg);
		int rows = coloursDr.length/3;
		if (coloursDr.length%3 > 0){
			rows += 1;
		}
		TableRow.LayoutParams lp_rb_l = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_rb_l.weight = 1;
		lp_rb_l.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
		lp_rb_l.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		lp_rb_l.column = 0;
		TableRow.LayoutParams lp_rb_r = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_rb_r.weight = 1;
		lp_rb_r.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		lp_rb_r.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
		lp_rb_r.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		lp_rb_r.column = 2;
		TableRow.LayoutParams lp_rb_c = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_rb_c.weight = 1;
		lp_rb_c.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		lp_rb_c.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		lp_rb_c.column = 1;
		int colourIndex = 0;
		TableRow.LayoutParams lp_tr = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_tr.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		lp_tr.span = 3;
		for (int i = 0; i < rows; i ++){
			TableRow row = new TableRow(rg.getContext());
			row.setLayoutParams(lp_tr);
			// The remaining count colN - i*3 picks the row shape; three or more fills all three
			// columns.
			if (colN - i*3 >= 3){
				for (int j = 0; j < 3; j++){
					RadioButton rb = new RadioButton(row.getContext());
					rb.setId(colourIndex);
					if (j == 0){
						rb.setLayoutParams(lp_rb_l);
					}
					else if (j == 1){
						rb.setLayoutParams(lp_rb_c);
					}
					else{
						rb.setLayoutParams(lp_rb_r);
					}
					colourIndex ++;
					rb.setBackgroundDrawable(coloursDr[colourIndex-1]);
					if (colourIndex == 1){
						rb.setChecked(true);
					}
					row.addView(rb);
				}
				rg.addView(row);
			}else if (colN - i*3 == 2){
				for (int j = 0; j < 3; j++){
					if (j == 0 || j == 2){
						RadioButton rb = new RadioButton(row.getContext());
						rb.setId(colourIndex);
						if (j == 0){
							rb.setLayoutParams(lp_rb_l);
						}
						else if (j == 1){
							rb.setLayoutParams(lp_rb_c);
						}
						else{
							rb.setLayoutParams(lp_rb_r);
						}
						colourIndex ++;
						rb.setBackgroundDrawable(coloursDr[colourIndex-1]);
						if (colourIndex == 1){
							rb.setChecked(true);
						}
						row.addView(rb);
					}else{
						FrameLayout fld = new FrameLayout(row.getContext());
						lp_rb_c.column = j;
						fld.setLayoutParams(lp_rb_c);
						row.addView(fld);
					}
				}
				rg.addView(row);
			}else if (colN - i*3 == 1){
				for (int j = 0; j < 3; j++){
					if (j == 1){
						RadioButton rb = new RadioButton(row.getContext());
						rb.setId(colourIndex);
						rb.setLayoutParams(lp_rb_c);
						colourIndex ++;
						rb.setBackgroundDrawable(coloursDr[colourIndex-1]);
						if (colourIndex == 1){
							rb.setChecked(true);
						}
						row.addView(rb);
					}else{
						FrameLayout fld = new FrameLayout(row.getContext());
						if (j == 0){
							fld.setLayoutParams(lp_rb_l);
						}else{
							fld.setLayoutParams(lp_rb_r);
						}
						row.addView(fld);
					}
				}
				rg.addView(row);
			}
		}
		return rg;
	}

	/**
	 * With no CARD field, wires the amount inputs: numeric keyboards, scroll to the bottom on
	 * focus, Done moves from rubles to kopecks and from kopecks to pay, backspace on an empty
	 * input moves focus back, and both watchers enable pay only inside the operator limits. With a
	 * CARD field both inputs are disabled.
	 */
	private void initRubKopEditText(Operator op) {
		EditText rubEt = (EditText)a.findViewById(R.id.et_opfillform_rub);
		EditText kopEt = (EditText)a.findViewById(R.id.et_opfillform_kop);
		if (!card){
			rubEt.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			rubEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						((NonFocusingScrollView) findViewById(R.id.sv_opfillform))
								.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}
			});
			// The no-argument Handler binds to the looper of the thread creating it; the timer
			// below fires on its own thread and only posts a message here.
			final Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if (frame.getFlag() == 4)
					{
						((EditText)a.findViewById(R.id.et_opfillform_rub)).requestFocus();
						if (sum)
						{
							for (int i = 0; i < op.getFields().size(); i++)
							{
								if (op.getFields().get(i).getId().toLowerCase().equals("sum") 
										&& op.getFields().get(i).getValue() != null 
										&& op.getFields().get(i).getValue().length() > 0){
									((EditText)a.findViewById(R.id.et_opfillform_rub)).setSelection(op.getFields().get(i).getValue().length());
									break;
								}
							}
						}
					}
					super.handleMessage(msg);
				}

			};
			// About half a second after setup, in flag 4 the rubles input takes focus, and if the
			// operator's sum field has a value, the cursor is placed using that value's length.
			Timer t1 = new Timer();
			TimerTask tt = new TimerTask(){
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			t1.schedule(tt, 500);
			rubEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					 if (actionId == EditorInfo.IME_ACTION_DONE){
						 a.findViewById(R.id.et_opfillform_kop).requestFocus();
					 }
					return false;
				}
			});
			
			// Backspace on an empty rubles input is noted on key down through the tag and acted on
			// at key up, moving focus to the last visible field input. A press that deletes the
			// last character finds text at key down, so it does not jump.
			rubEt.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					EditText et = (EditText)v;
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& et.getText().length() == 0){
						/*
						 * Нажатие кнопки удаления на пустом ЕТ 
						 * EditText необходимо присвоить тэг, если у ЕТ мы уже установили тэг, то берем его
						 */
						EditTextTag ett;
						if (v.getTag() != null && v.getTag() instanceof EditTextTag){
							ett = (EditTextTag)v.getTag();
						}else{
							ett = new EditTextTag();
						}
						ett.setFocusBack(true);
						v.setTag(ett);
					}
					else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP 
							&& et.getText().length() == 0
							&& v.getTag() != null && v.getTag() instanceof EditTextTag
							&& ((EditTextTag)v.getTag()).isFocusBack()){
						EditTextTag ett = (EditTextTag)v.getTag();
						ett.setFocusBack(false);
						v.setTag(ett);
						a.findViewById(getMaxEt()).requestFocus();
					}
					return false;
				}
			});
			
			/*
			 * Вот это добро следит за состоянием 
			 * текстового поля и разблокирует/блокирует кнопку ок 
			 * в зависимости от того что в нем написано
			 */
			rubEt.addTextChangedListener(new TextWatcher(){

				// kop/100 adds nothing for kopecks under 100, so rub 10 with kop 99 is checked as
				// 10. Pay is enabled when min <= value < max, and unparsable text disables it.
				@Override
				public void afterTextChanged(Editable s) {
					try{
						rub = Integer.parseInt(s.toString());
						if (rub+kop/100 >= op.getLimit().getMin() && rub+kop/100 < op.getLimit().getMax()){
							pay.setEnabled(true);
						}
						else{
							pay.setEnabled(false);
						}
					}
					catch (Exception e){
						pay.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {}
			});
			
			// Phone-class input gives a numeric keypad for kopecks as for rubles.
			kopEt.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			kopEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					 if (actionId == EditorInfo.IME_ACTION_DONE){
						 frame.hideKeyboard();
						 pay.performClick();
					 }
					return false;
				}
			});
			kopEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						((NonFocusingScrollView) findViewById(R.id.sv_opfillform))
								.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}
			});
			
			// Same two-step backspace as the rubles input, using a Boolean tag; it moves focus
			// back to rubles.
			kopEt.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					EditText et = (EditText)v;
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& et.getText().length() == 0){
						v.setTag(true);
					}else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP 
							&& et.getText().length() == 0
							&& v.getTag() != null && v.getTag() instanceof Boolean
							&& (Boolean)v.getTag()){
						v.setTag(false);
						a.findViewById(R.id.et_opfillform_rub).requestFocus();
					}
					return false;
				}
			});
			
			// Mirror of the rubles watcher, triggered by the kopecks value.
			kopEt.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					try{
						kop = Integer.parseInt(s.toString());
						if (rub+kop/100 >= op.getLimit().getMin() && rub+kop/100 < op.getLimit().getMax()){
							pay.setEnabled(true);
						}
						else{
							pay.setEnabled(false);
						}
					}catch (Exception e){
						pay.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {}
			});
		}else{
			rubEt.setFocusable(false);
			rubEt.setEnabled(false);
			kopEt.setFocusable(false);
			kopEt.setEnabled(false);
		}
	}
	
	/**
	 * Built once: a password dialog showing commission and total, with buttons to request a new
	 * password, cancel, or pay. Pay stays disabled until at least 4 characters are typed. Pressing
	 * it refreshes money and fields and starts MakePaymentAsyncTask with the password, whose
	 * result run() handles.
	 */
	private void initConfirmPaymentDialog() {
		confirmPaymentDialog = new Dialog(a);
		ViewGroup.LayoutParams lp_ad = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final FrameLayout fl = new FrameLayout(a);
		getLayoutInflater().inflate(R.layout.confirm_payment, fl);
		confirmPaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmPaymentDialog.setContentView(fl, lp_ad);
		final EditText etpass = (EditText)fl.findViewById(R.id.et_confirm_payment_pass);
		((LinearLayout)fl.findViewById(R.id.ll_confirm_payment_pass_module)).setVisibility(View.VISIBLE);
		comission = (TextView)fl.findViewById(R.id.tv_confirm_payment_comission);
		decomissioned = (TextView)fl.findViewById(R.id.tv_confirm_payment_decomissioned);
		Button forgotPassword = (Button)fl.findViewById(R.id.b_confirm_payment_forgot);
		
		// Requests a new payment password; run() then reports the phone number it went to, or the
		// error.
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!frame.isThreadRunning())
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
					opType = OperationType.SENDNEWPAYNEMTPASSWORD;
					snppat = new SendNewPaymentPasswordAsyncTask(a, frame);
					snppat.execute((Void)null);
					frame.hideKeyboard();
				}
			}
		});
		Button cancel = (Button)fl.findViewById(R.id.b_confirm_payment_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				confirmPaymentDialog.dismiss();
				frame.hideKeyboard();
			}
		});
		final Button pay_ok = (Button)fl.findViewById(R.id.b_confirm_payment_ok);
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!frame.isThreadRunning())
				{
					if (!frame.isThreadRunning())
					{
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
						opType = OperationType.MAKEPAYMENT;
						formFieldsMoney();
						String pass;
						pass = etpass.getText().toString();
						mpat = new MakePaymentAsyncTask(money, op.getId(), fields, pass);
						mpat.setActivity(a);
						mpat.execute((Void)null);
					}
				}
			}
		});
		pay_ok.setEnabled(false);
		etpass.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 4){
					pay_ok.setEnabled(true);
				}
				else{
					pay_ok.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		etpass.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_DONE){
					 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					 pay_ok.performClick();
				 }
				return false;
			}
		});
		// On show the password input gets focus and the soft keyboard is forced open.
		confirmPaymentDialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				etpass.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(etpass, InputMethodManager.SHOW_FORCED);
			}
		});
	}
	/**
	 * Builds one row per field into ll_opfillform. Outside flags 32, 16 and 2 the sum field gets
	 * no row, and its stored value is split into rubles and kopecks instead. Other fields get an
	 * inflated row with a masked or plain input, or a ViewEnum radio group, each followed by a
	 * spacer; rows with a dependency start hidden. visible, fieldsView, operatorIdToFieldId and
	 * maxEt are filled here for the focus helpers.
	 */
	private void initFields(){
		operatorIdToFieldId = new HashMap<String, Integer>();
		final NonFocusingScrollView sv = (NonFocusingScrollView)findViewById(R.id.sv_opfillform);
    	// When the keyboard shows or hides, focus on the rubles or kopecks input or on the
    	// second-last visible field scrolls to the bottom; the state is stored for the field focus
    	// listeners.
    	NonFocusingScrollView.Listener listener = new NonFocusingScrollView.Listener(){
    		@Override
    		public void onSoftKeyboardShowStateChanged(boolean isShowing) {
    			int id = sv.findFocus().getId();
    			if (id == getMaxEtMinusOne() || id == R.id.et_opfillform_kop || id == R.id.et_opfillform_rub){
        			sv.fullScroll(ScrollView.FOCUS_DOWN);
        		}
    			setKeyBoardVisible(isShowing);
    		}
    	};
    	sv.setListener(listener);
		
		TextView tv_opname = (TextView)findViewById(R.id.tv_opfillform_opname);
		tv_opname.setText(frame.getOpname());
		TextView tv_comment = (TextView)findViewById(R.id.tv_opfillform_comment);
		//У операторов может не быть комментария, в таком случае поле коммента не показываем
		if (op.getComment() != null && !op.getComment().equals(""))		
		{
			tv_comment.setVisibility(View.VISIBLE);
			tv_comment.setText(op.getComment());
		}
		LayoutInflater inflater = (LayoutInflater)a.getSystemService(LAYOUT_INFLATER_SERVICE);
		final LinearLayout ll = (LinearLayout)findViewById(R.id.ll_opfillform);
		visible = new HashMap<Integer, Boolean>();
		fieldsView = new HashMap<String, View>();
		for (int i = 0; i < fields.size(); i++)
		{
			OperatorField f = fields.get(i);
			if (f.getId().toLowerCase().trim().equals("sum") && flag != 32 && flag != 16 && flag != 2){
				//Сумма вводится в поля рублей и копеек
				visible.put(i, false);
				String money = f.getValue();
				// For "123.45" group 1 is "123" and group 2 is ".45", which gives rubles "123" and
				// kopecks "45"; "7" fills rubles only. Only the first match is used.
				Pattern p = Pattern.compile("([0-9]{1,5})([\\.][0-9]{1,2})*");
				if (money != null && !money.trim().equals("")){
					Matcher m = p.matcher(money);
					if (m.find()){
						int groups = m.groupCount();
						if (groups == 0 && m.group() != null){
							((EditText)findViewById(R.id.et_opfillform_rub)).setText(m.group());
						}
						else if (groups == 1 && m.group() != null){
							((EditText)findViewById(R.id.et_opfillform_rub)).setText(m.group(1));
						}
						else if (groups == 2){
							if (m.group(1) != null){
								((EditText)findViewById(R.id.et_opfillform_rub)).setText(m.group(1));
							}
							if (m.group(2) != null){
								//вторая группа начинается с точки
								((EditText)findViewById(R.id.et_opfillform_kop)).setText(m.group(2).substring(1));
							}
						}
					}
				}
			}
			else{
				if (fields.get(i).getType() != OperatorField.Type.LIST){
					LinearLayout fieldLinearLayout = (LinearLayout)inflater.inflate(R.layout.opfillformfield, null);
			    	fieldLinearLayout.setId(i+layoutIdBase);
			    	fieldLinearLayout.setTag("fieldLinearLayout"+f.getId());
			    	TextView fieldName = (TextView)fieldLinearLayout.findViewById(R.id.tv_opfillformfield_name);
			    	TextView coment = (TextView)fieldLinearLayout.findViewById(R.id.tv_opfillformfiled_comment);
			    	EditText fieldValue;
			    	// A mask containing "*" selects the masked input; NUMBER and FLOAT fields get
			    	// INT masks and all other types get TEXT.
			    	if (fields.get(i).getMask() != null 
							&& fields.get(i).getMask().getMask() != null 
							&& !fields.get(i).getMask().getMask().equals("") 
							&& fields.get(i).getMask().getMask().contains("*")){
			    		InputType type;
			    		if (f.getType() == OperatorField.Type.NUMBER || f.getType() == OperatorField.Type.FLOAT){
			    			type = InputType.INT;
			    		}
			    		else{
			    			type = InputType.TEXT;
			    		}
			    		fieldValue = (EditTextMask)fieldLinearLayout.findViewById(R.id.etm_opfillformfield_value);
			    		showEditText(fieldValue);
				    	try{
							((EditTextMask)fieldValue).setMask(fields.get(i).getMask().getMask(), type);
							hideEditText((EditText)fieldLinearLayout.findViewById(R.id.et_opfillformfield_value));
							// A masked input passes focus to the next field's input when that
							// field is not a list; the last field passes it to the rubles input
							// unless a CARD field disabled that input.
							if (i != fields.size()-1 
									&& fields.get(i+1).getType() != OperatorField.Type.LIST){
								((EditTextMask)fieldValue).setNextFocus(i+1+editTextIdBase);
							}else if (i == fields.size()-1 
									&& !card){
								((EditTextMask)fieldValue).setNextFocus(R.id.et_opfillform_rub);
							}
						} catch (final NoStarsException e) {
							hideEditText(fieldValue);
							fieldValue = (EditText)fieldLinearLayout.findViewById(R.id.et_opfillformfield_value);
				    		showEditText(fieldValue);
					    	frame.e(e);
						}
				    	
			    	}else{
			    		fieldValue = (EditText)fieldLinearLayout.findViewById(R.id.et_opfillformfield_value);
			    		if (f.getType() == OperatorField.Type.NUMBER || f.getType() == OperatorField.Type.FLOAT){
			    			fieldValue.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			    		}
			    		hideEditText((EditTextMask)fieldLinearLayout.findViewById(R.id.etm_opfillformfield_value));
			    		
			    		// A positive max limits the typed length.
			    		if (fields.get(i).getMax() > 0){
				    		fieldValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(fields.get(i).getMax())});
				    	}
			    	}
			    	fieldsView.put(f.getId(), fieldValue);
					fieldValue.setId(i+editTextIdBase);
					fieldValue.setTag("fieldValue"+f.getId());
					operatorIdToFieldId.put(f.getId(), i+editTextIdBase);
					// Ends as the highest non-list, non-sum index, because later iterations
					// overwrite it.
					maxEt = i; //для определения фокуса
					fieldName.setText(f.getName());
					fieldName.setTag("fieldName"+f.getId());
					// Stored values are shown only in flags 4, 8, 2, 32 and 64; in other flags the
					// inputs start empty.
					if (frame.getFlag() == 4 
							|| frame.getFlag() == 8 
							|| frame.getFlag() == 2 
							|| frame.getFlag() == 32
							|| frame.getFlag() == 64)
						fieldValue.setText(f.getValue());
					if (f.getComment() != null && !f.getComment().equals(""))
					{
						coment.setText(f.getComment());
					}
					else{
						coment.setVisibility(TextView.GONE);
						coment.setFocusable(false);
					}
					if (f.getDependency() == null){
						visible.put(i, true);
					}
					else
					{
						fieldLinearLayout.setVisibility(LinearLayout.GONE);
						visible.put(i, false);
					}
					// Any focus listener already on the input is kept and called first.
					final View.OnFocusChangeListener ofcl = fieldValue.getOnFocusChangeListener();
					fieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (ofcl != null){
								ofcl.onFocusChange(v, hasFocus);
							}
							// While the keyboard is up, focusing either of the last two visible
							// inputs scrolls to the bottom; other inputs scroll so that their row
							// (id - 200 + 300) is at the top.
							if (hasFocus && isKeyBoardVisible()) {
								if (v.getId() == getMaxEtMinusOne() || v.getId() == getMaxEt())
									sv.fullScroll(ScrollView.FOCUS_DOWN);
								else{
									//редактируемое поле перемещаем в верх экрана
									View v2 = ll.findViewById(v.getId()-editTextIdBase+layoutIdBase);
									sv.scrollTo(0, v2.getTop());
								}
							}
						}
					});
					// Backspace on an empty input, other than the first visible text input, moves
					// focus to the previous visible non-list input from getPrevId; the tag bridges
					// key down and key up as in the amount inputs.
					fieldValue.setOnKeyListener(new View.OnKeyListener(){
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							EditText et = (EditText)v;
							int prevId = getPrevId(et.getId());
							int minEtId = minEtId();
							if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
								if (et.getId() > minEtId && et.getText().length() == 0){
									v.setTag(true);
								}
							}else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP 
									&& v.getTag() != null && v.getTag() instanceof Boolean
									&& (Boolean)v.getTag()){
								v.setTag(false);
								View etPrev = a.findViewById(prevId);
								etPrev.requestFocus();
							}
							return false;
						}
					});
					final int fieldIndex = i;
					// Every text change writes the text into fields at this index, which can
					// change which dependent rows are shown.
					fieldValue.addTextChangedListener(new TextWatcher() {
						int index = fieldIndex;
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							setValue(index, s.toString());
						}
					});
					ll.addView(fieldLinearLayout);
				}
				else{
					// For a list field, a checked radio button writes the chosen enumeration value
					// through setValue.
					final int fieldId = i;
					RadioGroup.OnCheckedChangeListener occl = new RadioGroup.OnCheckedChangeListener() {
						final int index = fieldId;
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							setValue(index, checkedId);
						}
					};
					// ViewEnum receives the field, the activity, the parent layout and the change
					// listener, and supplies the row and its RadioGroup.
					ViewEnum ve = new ViewEnum(fields.get(i), a, ll, occl);
					LinearLayout fieldLinearLayout = ve.getLv();
					fieldsView.put(f.getId(), ve.getRadioGroup());
			    	fieldLinearLayout.setTag("fieldLinearLayout"+f.getId());
			    	fieldLinearLayout.setId(i+layoutIdBase);
			    	if (fields.get(i).getDependency() != null){
						fieldLinearLayout.setVisibility(LinearLayout.GONE);
						visible.put(i, false);
					}
					else{
						visible.put(i, true);
					}
			    	ll.addView(fieldLinearLayout);
				}
				// A 20 px spacer follows every rendered field, list or not.
				View v = new View(ll.getContext());
				ViewGroup.LayoutParams lp_v_sep = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 20);
				v.setLayoutParams(lp_v_sep);
				ll.addView(v);
			}
        }
	}
	/**
	 * Shows the operator's minimum and maximum amount.
	 */
	private void initMinMax(){
		((TextView)a.findViewById(R.id.tv_opfillform_min)).setText(Integer.toString(op.getLimit().getMin()));
		((TextView)a.findViewById(R.id.tv_opfillform_max)).setText(Integer.toString(op.getLimit().getMax()));
	}
	/**
	 * Hidden inputs are also made unfocusable and disabled so that focus and key handling pass
	 * over them.
	 */
	private void hideEditText(EditText et){
    	et.setVisibility(EditText.GONE);
    	et.setFocusable(false);
    	et.setEnabled(false);
	}
	private void showEditText(EditText et){
		et.setVisibility(EditText.VISIBLE);
    	et.setFocusable(true);
    	et.setEnabled(true);
	}
	/**
	 * Returns the view id of the last visible field at or below maxEt: with maxEt 3, field 3
	 * hidden and field 2 shown, it returns 202. It needs such a visible field to exist, and
	 * visible list fields also count.
	 */
	public int getMaxEt() {
		int found = -1;
		int index = maxEt;
		while (found == -1){
			if (!visible.get(index)){
				index --;
			}else{
				found = index;
			}
		}
		return index+editTextIdBase;
	}
	/**
	 * Returns the id of the second-last visible field: with maxEt 3 and fields 0, 2 and 3 visible,
	 * 3 is skipped and 202 comes back. The loop stops when index reaches 0 without testing it, so
	 * with no second visible field above 0 the result is 200.
	 */
	public int getMaxEtMinusOne() {
		int found = -1;
		int index = maxEt;
		boolean first = true;
		while (found == -1 && index > 0){
			if (!visible.get(index)){
				index --;
			}else{
				if (first){
					//пропускаем последнее видимое поле
					first = false;
					index --;
				}else{
					found = index;
				}
			}
		}
		if (index == -1){
			index = maxEt;
		}
		return index+editTextIdBase;
	}
	/**
	 * Id of the first visible field after myId, or the rubles input when none is found.
	 */
	public int getNextId(int myId) {
		int i = myId - editTextIdBase + 1;
		int rubId = R.id.et_opfillform_rub;
		int locMaxEt = getMaxEt();
		boolean found = false;
		for (; i <= locMaxEt; i++){
			if (visible.get(i)){
				found = true;
				i += editTextIdBase;
				break;
			}
		}
		if (!found){
			i = rubId;
		}
		return i;
	}
	
	/**
	 * Walks down from the field before myId to the first visible non-list field and returns its
	 * id; with none it returns myId, so focus stays put. From 203, with field 2 a list and field 1
	 * visible, it returns 201.
	 */
	public int getPrevId(int myId){
		int i = myId - editTextIdBase - 1;
		boolean noBack = true;
		for (; i >= 0; i--){
			if (visible.get(i) && fields.get(i).getType() != OperatorField.Type.LIST){
				noBack = false;
				i += editTextIdBase;
				break;
			}
		}
		if (noBack){
			i = myId;
		}
		return i;
	}
	
	private boolean isKeyBoardVisible(){
		return keyBoardVisible;
	}
	
	/**
	 * Id of the first visible non-list field; the backspace handler compares against it so that
	 * the first input never moves focus back.
	 */
	public int minEtId(){
		int i = 0;
		int locMaxEt = getMaxEt();
		for (; i <= locMaxEt; i++){
			if (visible.get(i)){
				if (fields.get(i).getType() != OperatorField.Type.LIST){
					i += editTextIdBase;
					break;
				}
			}
		}
		return i;
	}
	
	@Override
	public void onBackPressed() {
		if (saveRecordDialog != null && saveRecordDialog.isShowing()){
			((EditText)saveRecordDialog.findViewById(R.id.et_save_sname)).setText("");
			saveRecordDialog.dismiss();
		}
		else{
			Intent intent;
			if (frame.getFlag() == 16 || frame.getFlag() == 1){
				intent = new Intent(frame, OpList.class);
				if (barCodes){
					intent.putExtra("barCodes", barCodes);
				}
			}
			else if (frame.getFlag() == 2 || frame.getFlag() == 4){
				intent = new Intent(frame, Record.class);
			}
			else if (frame.getFlag() == 8 || frame.getFlag() == 32){
				intent = new Intent(frame, HistoryDetail.class);
			}
			else{
				intent = new Intent(frame, ProgMenu.class);
			}
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * Asks a scanner app through the SCAN2 action; the result comes back to onActivityResult with
	 * request code 0.
	 */
	private void startScan() {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN2");
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void run() {
		com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = null;
		boolean canceled = false;
		if (opType == OperationType.LOADOPERATOR)
		{
			op = goat.getOp();
			// With no operator, a dialog offers a retry with a new GetOperatorAsyncTask or goes
			// back.
			if (op == null)
			{
				ErrorDialogAction edaBack = new ErrorDialogAction() {
					@Override
					public void action() {
						onBackPressed();
					}
				};
				ErrorDialogAction eda_retry = new ErrorDialogAction() {
					@Override
					public void action() {
						goat = new GetOperatorAsyncTask(a, frame.getOpnum());
						goat.execute((Void)null);
					}
				};
				ErrorDialog edNoOperator = new ErrorDialog(a, getString(R.string.noPaymentScheme),
						getString(R.string.tryAgain), getString(R.string.Cancel), eda_retry, edaBack, false);
				edNoOperator.show();
			}
			else{
				initOpFillForm();
				// When the operator has a script and barcode testing is on, a scan button appears;
				// if the activity was opened with barCodes, its own intent is processed as a scan
				// result at once.
				if (op.getScript() != null && !op.getScript().trim().equals(""))
				{
					if (frame.isTestOperatorsWithBarCodes())
					{
						Button scan = (Button)findViewById(R.id.b_opfillform_scan_barcode);
						scan.setVisibility(View.VISIBLE);
						scan.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startScan();
							}
						});
						if (barCodes)
							onActivityResult(0, RESULT_OK, getIntent());
					}
				}
			}
		}
		else if (opType == OperationType.MAKEPAYMENT){
			// On success, money and fields are copied into frame for the Successpay screen, which
			// replaces this one.
			if (frame.isTest()){
				frame.setMoney(money);
				frame.setFields(fields);
				frame.setConfirmfields(fields);
				Intent intent = new Intent(a, Successpay.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}else{
				if (mpat.canceled){
					canceled = true;
				}else{
					if (mpat.resp != null && mpat.resp.getSuccess() != null){
						frame.setMoney(money);
						frame.setFields(fields);
						frame.setConfirmfields(fields);
						Intent intent = new Intent(a, Successpay.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}else{
						error = mpat.resp.getError();
					}
				}
			}
		}else if (opType == OperationType.SAVERECORD){
			if (!frame.isTest()){
				if (nrat.canceled){
					canceled = true;
				}else{
					// The server's success message becomes the new record id before the record is
					// stored under the current user.
					if (nrat.resp != null && nrat.resp.getSuccess() != null){
						rec.setRecordId(nrat.resp.getSuccess().getMessage());
						frame.put(frame.getCurrentUser(), rec, true);
						frame.setFields(fields);
					}else{
						error = nrat.resp.getError();
					}
				}
			}
		}else if (opType == OperationType.CHECKPAYMENT){
			if (frame.isTest()){
				comission.setText(0.0+"");
				// Total = round((sum + commission) * 100) / 100, shown with two decimals: money
				// "100.00" with commission "2.5" gives "102.50". Test mode uses a zero commission.
				double sum = Double.parseDouble(money);
				double commis = Double.parseDouble("0.0");
				String decomis = Double.toString(Math.round((sum+commis)*100)/100.0); 
				if (decomis.matches("[0-9]+.[0-9]{1}")){
					decomis = decomis + "0";
				}
				else if (decomis.matches("[0-9]+")){
					decomis = decomis + ".00";
				}
				decomissioned.setText(decomis);
				frame.setDecomissioned(decomis);
				confirmPaymentDialog.show();
			}else{
				
				// A cancelled check leaves the dialog closed and reports nothing.
				if (cpat.canceled){
					canceled = true;
				}else{
					if (cpat.resp.getCheckPaymentResponse() !=  null){
						comission.setText(cpat.resp.getCheckPaymentResponse().getComission());
						double sum = Double.parseDouble(money);
						double commis = Double.parseDouble(cpat.resp.getCheckPaymentResponse().getComission());
						String decomis = Double.toString(Math.round((sum+commis)*100)/100.0); 
						if (decomis.matches("[0-9]+.[0-9]{1}")){
							decomis = decomis + "0";
						}
						else if (decomis.matches("[0-9]+")){
							decomis = decomis + ".00";
						}
						decomissioned.setText(decomis);
						frame.setDecomissioned(decomis);
						confirmPaymentDialog.show();
					}else{
						error = cpat.resp.getError();
					}
				}
			}
		}else if (opType == OperationType.CHANGERECORD){
			if (!frame.isTest()){
				if (erat.canceled){
					canceled = true;
				}else{
					if (erat.resp.getSuccess() != null){
						frame.setFields(fields);
					}else{
						error = erat.resp.getError();
					}
				}
			}
		}else if (opType == OperationType.SENDNEWPAYNEMTPASSWORD){
			if (frame.isTest()){
				new ErrorDialog(a, getResources().getText(R.string.newPaymentPasswordWasSendToRegisteredPhoneNumber).toString());
			}
			else{
				if (snppat.canceled){
					canceled = true;
				}else{
					if (snppat.resp.getSuccess() != null){
						new ErrorDialog(a, getResources().getText(R.string.newPaymentPasswordWasSendToRegisteredPhoneNumber).toString()+frame.getReadablePhoneNumber());
					}else{
						error = snppat.resp.getError();
					}
				}
			}
		}
		// Payment and password errors reopen the keyboard on the password input when dismissed;
		// record errors reopen it on the name input in the dialog or, without a dialog, in the
		// form.
		if (error != null){
			DialogInterface.OnClickListener ocl = null;	
			if (opType == OperationType.SENDNEWPAYNEMTPASSWORD 
					|| opType == OperationType.MAKEPAYMENT){
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null){
							dialog.dismiss();
						}
						frame.showKeyboard(confirmPaymentDialog.findViewById(R.id.et_confirm_payment_pass));
					}
				};
			}
			else if (opType == OperationType.CHANGERECORD || opType == OperationType.SAVERECORD){
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null){
							dialog.dismiss();
						}
						frame.showKeyboard(saveRecordDialog != null ? saveRecordDialog.findViewById(R.id.et_save_sname) : findViewById(R.id.et_opfillform_sname));
					}
				};
			}
			new ErrorHandler(error, frame, ocl);
		}
		// After a successful save or edit, or any save or edit in test mode, a dialog reports
		// success and leads to the Records screen.
		if ((opType == OperationType.CHANGERECORD || opType == OperationType.SAVERECORD) 
				&& error == null && !canceled
				|| (opType == OperationType.CHANGERECORD || opType == OperationType.SAVERECORD)
				&& frame.isTest()){
			ErrorDialogAction eda_go_to_records = new ErrorDialogAction() {
				@Override
				public void action() {
					Intent intent = new Intent(getBaseContext(), Records.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			};
			new ErrorDialog(a, getResources().getText(R.string.recordSuccessfullyAdded).toString(), eda_go_to_records);
		}
	}
	private void setKeyBoardVisible(boolean keyBoardVisible) {
		this.keyBoardVisible = keyBoardVisible;
	}
	public void setMaxEt(int maxEt) {
		this.maxEt = maxEt;
	}
	/**
	 * Stores the enumeration value at position enumId in field fieldId. A non-CARD field triggers
	 * a visibility update once the form is built; a CARD choice instead shows the item's price as
	 * the amount.
	 */
	private void setValue(int fieldId, int enumId){
		fields.set(fieldId, fields.get(fieldId).getEnumeration().get(enumId).getValue());
		/*
		 * Для обычных полей пересчитываем видимость, для поля CARD показываем цену выбранного варианта
		 */
		if (!fields.get(fieldId).getId().equals("CARD")){
			if (installed){
				checkVisibility();
			}
		}
		else{
			((TextView)findViewById(R.id.tv_opfillform_money_tv)).setText(fields.get(fieldId).getEnumeration().get(enumId).getPrice());
		}
	}

	/**
	 * Reads SCAN_RESULT, runs the operator script over it with Rhino, and fills the form from the
	 * script's output; any failure or mismatch offers a rescan.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent intent) {
		if (resultCode != RESULT_CANCELED){
			boolean tryAgain = false;
			String scanContent = null;
			if (intent.getStringExtra("SCAN_RESULT") != null){
				scanContent = intent.getStringExtra("SCAN_RESULT");
			}
			if (scanContent == null){
				tryAgain = true;
			}
			if (!tryAgain){
				try{
					Context cx = Context.enter();
					// Level -1 makes Rhino interpret scripts instead of compiling them to JVM
					// bytecode, which Android cannot load at run time.
					cx.setOptimizationLevel(-1);
					ScriptableObject scope = cx.initStandardObjects();
					// The scanned text is visible to the script as the global variable value.
					ScriptableObject.putProperty(scope, "value", scanContent);
					InputStream stream = getAssets().open("mob/script1.js");
					String inputStreamString = new Scanner(stream,"UTF-8").useDelimiter("\\A").next();
					stream.close();
					// The asset template contains the marker SCRIPT, which is replaced with the
					// operator's script; the combined code is expected to leave a global array
					// opfields of [field id, value] pairs.
					String script = inputStreamString.replace("SCRIPT", op.getScript());
					cx.evaluateString(scope, script, null, 1, null);
					if (scope.get("opfields") != ScriptableObject.NOT_FOUND && ((NativeArray)scope.get("opfields")).getLength() > 0){
						NativeArray operatoFieldsNative = (NativeArray)scope.get("opfields");
						Map<String, String> opFieldTemp = new HashMap<String, String>();
						Map<String, View> opViewTemp = new HashMap<String, View>();
						String sum = null;
						// Pairs are staged in temporary maps, so nothing changes unless every id
						// is a known field or sum. An unknown id, or a list value with no matching
						// radio button, aborts with tryAgain. Numeric values arrive as Double and
						// are turned into strings.
						for (int i = 0; i < operatoFieldsNative.getLength(); i++){
							NativeArray entry = (NativeArray)operatoFieldsNative.get(i);
							String fid = (String)entry.get(0);
							String value = null;
							if (entry.get(1) instanceof String){
								value = (String)entry.get(1);
							}else if (entry.get(1) instanceof Double){
								value = Double.toString((Double)entry.get(1));
							}
							if (fields.contain(fid)){
								opFieldTemp.put(fid, value);
								View v = fieldsView.get(fid);
								if (!(v instanceof EditText)){
									RadioGroup rg = (RadioGroup)v;
									int j = 0;
									// Finds the enumeration position of the value, since radio
									// buttons use that position as their id; an unmatched value
									// falls back to position 0.
									for (int z = 0; z < op.getFields().get(fid).getEnumeration().getEnumeration().size(); z++){
										Item item = op.getFields().get(fid).getEnumeration().getEnumeration().get(z);
										if (item.getValue().equals(value)){
											j = z;
											break;
										}
									}
									RadioButton rb = ((RadioButton)(rg.findViewById(j)));
									if (rb != null){
										opViewTemp.put(fid, rb);
									}
									else{
										tryAgain = true;
										break;
									}
								}
								else{
									opViewTemp.put(fid, v);
								}
							}
							else if (fid.toLowerCase().equals("sum")){
								sum = value;
							}
							else{
								tryAgain = true;
								break;
							}
						}
						if (!tryAgain){
							// Sum "12.5" gives rubles "12" and kopecks "50", while "12.05" keeps
							// "05".
							if (sum != null){
								String parts[] = sum.split("[.]");
								((EditText)findViewById(R.id.et_opfillform_rub)).setText(parts[0]);
								if (parts.length > 1){
									((EditText)findViewById(R.id.et_opfillform_kop)).setText(parts[1].length() == 1 ? parts[1] + "0" : parts[1]);
								}
							}
							// Values go into fields and into the views. Setting an input's text
							// fires its watcher, and checking a radio button fires its group's
							// listener, so both also pass through setValue.
							for (String fid: opFieldTemp.keySet()){
								String value = opFieldTemp.get(fid);
								fields.get(fid).setValue(value);
								View v = opViewTemp.get(fid);
								if (v instanceof EditText){
									((EditText)v).setText(value);
								}else{
									((RadioButton)v).setChecked(true);
								}
							}
							((ScrollView)findViewById(R.id.sv_opfillform)).fullScroll(ScrollView.FOCUS_DOWN);
						}
					}else{
						tryAgain = true;
					}
				}catch(Exception e){
					e.printStackTrace();
					tryAgain = true;
				}
			}
			// The retry dialog is posted to the UI thread: again restarts the scan, and cancel
			// does nothing.
			if (tryAgain){
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ErrorDialogAction eda_again = new ErrorDialogAction() {
							@Override
							public void action() {
								startScan();
							}
						};
						ErrorDialogAction eda_cancel = new ErrorDialogAction() {
							@Override
							public void action() {
							}
						};
						ErrorDialog scanerr = new ErrorDialog(a , getString(R.string.scanError)+"\n"+getString(R.string.tryAgainQ), getString(R.string.tryAgain), getString(R.string.Cancel), eda_again, eda_cancel, false);
						scanerr.show(true);
					}
				});
			}
		}
	}

	/**
	 * Tag kept on the rubles input between the key down and key up of backspace; focusBack true
	 * means the input was empty at key down.
	 */
	private class EditTextTag{
		private boolean focusBack = false;

		public EditTextTag() {}
		
		public boolean isFocusBack() {
			return focusBack;
		}

		public void setFocusBack(boolean focusBack) {
			this.focusBack = focusBack;
		}
	}
	
	private enum OperationType {LOADOPERATOR, CHANGERECORD, CHECKPAYMENT, MAKEPAYMENT, SAVERECORD, SENDNEWPAYNEMTPASSWORD};
	private enum SaveEditRecChoise {REWRITE, SAVE_NEW}
	
	/**
	 * Each text change posts to checkedHandler, stores the text at the field index and, after
	 * setup, re-evaluates which dependent rows are shown.
	 */
	private void setValue(int fieldId, String text){
		checkedHandler.sendEmptyMessage(0);
		fields.set(fieldId, text);
		if (installed){
			checkVisibility();
		}
	}
	/**
	 * Lists this screen's five request tasks for MyActivity; an entry is null when that task was
	 * never started.
	 */
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> tasks = new ArrayList<MyAsyncTask>();
		tasks.add(cpat);
		tasks.add(erat);
		tasks.add(mpat);
		tasks.add(nrat);
		tasks.add(snppat);
		return tasks;
	}
	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		for (int i = 0; i < atl.size(); i++){
			MyAsyncTask task = atl.get(i);
			if (task instanceof CheckPaymentAsyncTask){
				cpat = (CheckPaymentAsyncTask)task;
			}else if (task instanceof EditRecordAsyncTask){
				erat = (EditRecordAsyncTask)task;
			}else if (task instanceof MakePaymentAsyncTask){
				mpat = (MakePaymentAsyncTask)task;
			}else if (task instanceof NewRecordAsyncTask){
				nrat = (NewRecordAsyncTask)task;
			}else if (task instanceof SendNewPaymentPasswordAsyncTask){
				snppat = (SendNewPaymentPasswordAsyncTask)task;
			}
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.opfillform;
	}
	@Override
	protected PicturesToLoadObject getPictures() {
		Set<MemoryCacheKey> pictToLoad = new HashSet<MemoryCacheKey>();
		MemoryCacheKey mem = new MemoryCacheKey(frame.getOpnum(), MemoryCacheObjectLib.OPERATOR);
		pictToLoad.add(mem);
		return new PicturesToLoadObject(pictToLoad);
	}
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
		MemoryCacheKey mem = new MemoryCacheKey(frame.getOpnum(), MemoryCacheObjectLib.OPERATOR);
		logobm = pict.get(mem);
	}
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}

/*
 * Holds no state of its own: nearly every getter and setter reads or writes a field of the
 * DataStoreService in ds, and ds must be set through setDataStoreService before initFrame or any
 * of these accessors run. onCreate starts that service, and initFrame then creates the storage
 * folders, empty collections and timers, loads saved data with readAll, and sends crash reports
 * left by earlier runs. Data is stored with Java serialization. Operators, groups and reference
 * lists shared by all users live under mob, and each user's UserData and the stored phone number
 * live under usr. Operators are read from their files only when first asked for, and the methods
 * that touch the operator cache are synchronized on this object.
 */
package com.vallavik.notebook.android2.Frame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.complexTypes.OnVisible;
import com.vallavik.notebook.android2.complexTypes.OpListOnItemClickListenerAsyncTask;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Colours;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Countries;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Dictionary;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Groups;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operators;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payment;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductList;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Records;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.SystemCheck;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Приложение. Состояние хранится в полях DataStoreService,
 * Frame запускает этот сервис и даёт доступ к его полям.
 * Файлы: mob/*.obj - общие данные (ops/<id>.obj - операторы, grs/<id>.obj - группы),
 * usr/<номер>.obj - UserData пользователя, logs - отчёты об ошибках.
 * */
public class Frame extends Application {

	/**
	 * Log tag shared by every logging helper below.
	 */
	private static final String TAG = "com.vallavik.notebook.android2";

	// номера тестировщиков: им открыты переключатель сервера, лог, корзина и сканер счетов
	private static final List<String> TESTERS = Arrays.asList("9000000001");

	/**
	 * Set in onCreate, so getInstance returns null only before the platform has created the
	 * application.
	 */
	private static Frame instance;

	/**
	 * Holds all runtime state; null until setDataStoreService is called.
	 */
	private DataStoreService ds;

	public static Frame getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The previous handler is kept so the report is written first and the default crash
		// handling still runs afterwards.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				writeErrorReport(ex);
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
		// initFrame runs from this service's onCreate, which fills the fields of ds.
		startService(new Intent(this, DataStoreService.class));
	}

	// ---------- сервис ----------

	public DataStoreService getDataStoreServise() {
		return ds;
	}

	public void setDataStoreService(DataStoreService dataStoreService) {
		ds = dataStoreService;
	}

	/**
	 * Restarts the service from an activity only when ds has not been set, for example after the
	 * service was lost.
	 */
	public void getDataService(Activity a) {
		if (ds == null)
			a.startService(new Intent(a, DataStoreService.class));
	}

	/**
	 * Вызывается из DataStoreService.onCreate.
	 * */
	public void initFrame() {
		// Folders live in the app's internal files directory, and mkdirs does nothing when a
		// folder already exists.
		ds.mob = new File(getFilesDir(), "mob");
		ds.usr = new File(getFilesDir(), "usr");
		ds.logs = new File(getFilesDir(), "logs");
		ds.keys = new File(getFilesDir(), "keys");
		ds.mob.mkdirs();
		ds.usr.mkdirs();
		ds.logs.mkdirs();
		ds.keys.mkdirs();
		ds.pict = new HashMap<Class<?>, Map<MemoryCacheKey, Bitmap>>();
		// Wrapped as synchronized sets so that single add, remove and contains calls from several
		// threads do not corrupt them.
		ds.updateOperatorsFromServerSet = Collections.synchronizedSet(new HashSet<String>());
		ds.updateOperatorsFromAssetsSet = Collections.synchronizedSet(new HashSet<String>());
		ds.opListPass = OpListPass.getInstance();
		ds.asyncTaskList = new ArrayList<MyAsyncTask>();
		ds.wishlist = new ProductList(null);
		// The session task is only created here and stays PENDING until the first startSession.
		ds.stat = new SessionTimoutAsyncTask(this);
		// Must come after the folders are set and created, because readAll lists ds.usr and reads
		// files from ds.mob.
		readAll();
		new InitIpriv(this).execute();
		// отчёты об ошибках прошлых запусков; SendProgramErrorAsyncTask удаляет принятый
		for (File report : ds.logs.listFiles())
			new SendProgramErrorAsyncTask(readText(report), this, report)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A layoutId of 0 leaves the activity's content view unchanged.
	 */
	public void formActivity(Activity a, int layoutId) {
		if (layoutId != 0)
			a.setContentView(layoutId);
	}

	// ---------- лог ----------

	public static void is(String msg) {
		Log.i(TAG, msg);
	}

	public void i(String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.i(TAG, String.valueOf(msg));
	}

	public void i(Throwable e) {
		Log.i(TAG, printEx(e));
	}

	public void ist() {
		// Logs the current call stack by printing a Throwable that is created but never thrown.
		Log.i(TAG, printEx(new Throwable("stack")));
	}

	public void e(String msg) {
		Log.e(TAG, msg);
	}

	public void e(Throwable e) {
		Log.e(TAG, printEx(e));
	}

	public void e(String msg, Throwable e) {
		Log.e(TAG, msg + "\n" + printEx(e));
	}

	public void logException(IOException e) {
		e(e);
	}

	/**
	 * Returns the whole stack trace, with its causes, as one string, as printStackTrace would
	 * print it.
	 */
	public String printEx(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private void writeErrorReport(Throwable ex) {
		try {
			// Builds the path from getFilesDir instead of ds.logs, so a report can be written even
			// before ds is set.
			File logs = new File(getFilesDir(), "logs");
			logs.mkdirs();
			// Millisecond precision keeps two reports in the same second from sharing a file name,
			// and the dashes keep colons out of it.
			String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS").format(new Date());
			try (FileWriter fw = new FileWriter(new File(logs, time + ".txt"))) {
				fw.write(printEx(ex));
			}
		} catch (IOException e) {
			e(e);
		}
	}

	// ---------- сессия ----------

	public String getSession() {
		return ds.session;
	}

	public void setSession(String session) {
		ds.session = session;
	}

	public boolean isLoggedIn() {
		return ds.loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		ds.loggedIn = loggedIn;
	}

	public String getCurrentUser() {
		return ds.user;
	}

	public void setUser(String user) {
		ds.user = user;
	}

	public String getTempPin() {
		return ds.tempPin;
	}

	public void setTempPin(String tempPin) {
		ds.tempPin = tempPin;
	}

	/**
	 * An AsyncTask can run only once, so the first call starts it and every later call only
	 * restarts its 30-minute timer.
	 */
	public void startSession() {
		if (ds.stat.getStatus() == AsyncTask.Status.PENDING)
			// задача ждёт бесконечно, поэтому не в последовательном исполнителе
			ds.stat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			ds.stat.start30m();
	}

	public void stopTimers() {
		// Besides stopping the timers, any dialogs the session task has shown are dismissed.
		ds.stat.stopTimers();
		ds.stat.dismissDialogs();
	}

	public Handler getStatHandler() {
		return ds.stat.handler;
	}

	public VallavikResponse sessionExpired(VallavikRequest req) {
		return ds.stat.sessionExpired(req);
	}

	/**
	 * Если текущее активити на экране, действие выполняется сразу,
	 * иначе - при следующем его появлении (MyActivitySmall.onStart).
	 * */
	public void setOnVisible(final OnVisible onVisible) {
		// The activity is read once into a final local so the Runnable acts on the same activity
		// that was checked for visibility.
		final MyActivitySmall a = ds.currentActivity;
		if (a != null && a.isVisible()) {
			a.runOnUiThread(new Runnable() {
				public void run() {
					onVisible.action(a, Frame.this);
				}
			});
		} else ds.onVisible = onVisible;
	}

	/**
	 * Reading the action also clears it, so a stored action is handed out at most once.
	 */
	public OnVisible getOnVisible() {
		OnVisible onVisible = ds.onVisible;
		ds.onVisible = null;
		return onVisible;
	}

	public boolean isMakeActionOnVisible() {
		return ds.onVisible != null;
	}

	public MyActivitySmall getCurrentActivity() {
		return ds.currentActivity;
	}

	public void setCurrentActivity(MyActivitySmall currentActivity) {
		ds.currentActivity = currentActivity;
	}

	// ---------- номер телефона ----------

	public PhoneNumberStored getPhoneNumber() {
		return ds.phoneNumber;
	}

	public void setPhoneNumber(PhoneNumberStored phoneNumber) {
		ds.phoneNumber = phoneNumber;
		// The number is written to usr/phoneNumber.obj at once, and readAll restores it from that
		// file on the next start.
		writeObject(new File(ds.usr, "phoneNumber.obj"), phoneNumber);
	}

	public String getReadablePhoneNumber() {
		return getReadablePhoneNumber(getCurrentUser());
	}

	public String getReadablePhoneNumber(String phone) {
		// Only a string of exactly ten digits is reformatted, e.g. "9001234567" becomes "+7 (900)
		// 123-45-67". Any other string is returned unchanged, and null gives "".
		return phone == null ? "" : phone.replaceFirst("^(\\d{3})(\\d{3})(\\d{2})(\\d{2})$", "+7 ($1) $2-$3-$4");
	}

	public boolean isGoodPhoneNumber() {
		// True only when the current user is in TESTERS; isTestWishlist and
		// isTestOperatorsWithBarCodes build on it.
		return TESTERS.contains(getCurrentUser());
	}

	public boolean isCanReadLogcat() {
		return isCanReadLogcat(getCurrentUser());
	}

	public boolean isCanReadLogcat(String phone) {
		return TESTERS.contains(phone);
	}

	// ---------- суммы ----------

	public String getBalance() {
		return ds.balance;
	}

	public void setBalance(String balance) {
		ds.balance = balance;
	}

	/**
	 * Число с двумя знаками после точки (MakePayment разбирает его Double.parseDouble).
	 * */
	public String getReadableBalance() {
		return getReadableSum(ds.balance);
	}

	public static String getReadableSum(String sum) {
		// A null or blank sum counts as zero.
		if (sum == null || sum.trim().equals(""))
			return "0.00";
		// Locale.US forces a dot as the separator, e.g. "5" becomes "5.00" and "1234.5" becomes
		// "1234.50". A non-numeric string throws NumberFormatException.
		return String.format(Locale.US, "%.2f", Double.parseDouble(sum));
	}

	public String getMoney() {
		return ds.money;
	}

	public void setMoney(String money) {
		ds.money = money;
	}

	public String getDecomissioned() {
		return ds.decomissioned;
	}

	public void setDecomissioned(String decomissioned) {
		ds.decomissioned = decomissioned;
	}

	// ---------- записи, личные данные, платежи ----------

	// данные пользователя, при необходимости создаются
	private UserData userData(String user) {
		// An empty UserData is registered on first access, but it is not written to disk until
		// some caller asks for a write.
		UserData ud = ds.userData.get(user);
		if (ud == null) {
			ud = new UserData(user);
			ds.userData.put(user, ud);
		}
		return ud;
	}

	private void writeUser(String user) {
		// The whole UserData of the user is written each time, replacing usr/<user>.obj.
		writeObject(new File(ds.usr, user + ".obj"), ds.userData.get(user));
	}

	public Records getRecords() {
		UserData ud = ds.userData.get(getCurrentUser());
		// Null when there is no data for the current user yet.
		return ud == null ? null : ud.getRecords();
	}

	public Record getRecord() {
		return ds.record;
	}

	public void setRecord(Record record) {
		ds.record = record;
	}

	public void deleteRecord(String recordId) {
		// The change is written to disk at once.
		getRecords().delete(recordId);
		writeUser(getCurrentUser());
	}

	public void put(String user, Record r) {
		// Writes to disk by default.
		put(user, r, true);
	}

	public void put(String user, Record r, boolean write) {
		userData(user).getRecords().add(r);
		if (write)
			writeUser(user);
	}

	/**
	 * Сервер присылает изменённые записи и список удалённых.
	 * */
	public void put(String user, Records r, boolean write) {
		Records records = userData(user).getRecords();
		// Changed records are added first and the deletions applied afterwards, so an id found in
		// both lists ends up deleted.
		for (Record rec : r.getRecords())
			records.add(rec);
		if (r.getDeleteRecords() != null && r.getDeleteRecords().getDelete() != null)
			for (String id : r.getDeleteRecords().getDelete())
				records.delete(id);
		if (write)
			writeUser(user);
	}

	public boolean isRecordsAreUpdating() {
		return ds.recordsAreUpdating;
	}

	public void setRecordsAreUpdating(boolean recordsAreUpdating) {
		ds.recordsAreUpdating = recordsAreUpdating;
	}

	public void recordsUpdated() {
		// Stamps the time of this refresh and clears the updating flag in one step.
		ds.lastRecordsUpdate = System.currentTimeMillis();
		ds.recordsAreUpdating = false;
	}

	public boolean isNeedToUpdateRecordsAfter5Minutes() {
		// True once more than five minutes have passed since the last call to recordsUpdated.
		return System.currentTimeMillis() - ds.lastRecordsUpdate > TimeConverter.minutesToMillis(5);
	}

	public void setRecordDeleted(boolean recordDeleted) {
		ds.recordDeleted = recordDeleted;
	}

	/**
	 * RGB без "#"; код цвета записи - номер цвета в getColours().
	 * */
	public String getColor(String colorCode) {
		// A code is first tried as an index into the colour list, then as a literal six-digit hex
		// colour. For example, "2" with at least three colours gives the RGB of colour 2, "00FF00"
		// is returned as is, and null or "2" with only two colours gives "FFFFFF".
		List<Colours.Colour> colours = ds.colours.getColours();
		if (colorCode != null && colorCode.matches("\\d+") && Integer.parseInt(colorCode) < colours.size())
			return colours.get(Integer.parseInt(colorCode)).getRgb();
		if (colorCode != null && colorCode.matches("[0-9A-Fa-f]{6}"))
			return colorCode;
		return "FFFFFF";
	}

	public PersonalData getPersonalData() {
		UserData ud = ds.userData.get(getCurrentUser());
		return ud == null ? null : ud.getPersonalData();
	}

	public void setPersonalData(PersonalData personalData) {
		put(getCurrentUser(), personalData, true);
	}

	public void put(String user, PersonalData p, boolean write) {
		// Replaces the user's personal data as a whole.
		userData(user).setPersonalData(p);
		if (write)
			writeUser(user);
	}

	public void personalDataUpdated() {
		ds.lastPersonalDataUpdate = System.currentTimeMillis();
	}

	/**
	 * Ответ на login: записи, личные данные и платежи пользователя.
	 * */
	public void put(String user, VallavikResponse login, boolean write) {
		// A response without a login element is ignored completely.
		if (login.getLogin() == null)
			return;
		UserData ud = userData(user);
		if (login.getRecords() != null)
			put(user, login.getRecords(), false);
		if (login.getPersonalData() != null)
			ud.setPersonalData(login.getPersonalData());
		if (login.getPayments() != null)
			ud.setPayments(login.getPayments());
		if (write)
			writeUser(user);
	}

	public Payment getPayment() {
		return ds.payment;
	}

	public void setPayment(Payment payment) {
		ds.payment = payment;
	}

	public void setLastHistoryUpdate(long lastHistoryUpdate) {
		ds.lastHistoryUpdate = lastHistoryUpdate;
	}

	// ---------- операторы, группы, справочники (общие для всех пользователей) ----------

	public synchronized Operator getOperator(String id) {
		// On a cache miss the operator is loaded from ops/<id>.obj, and read adds it to the cache
		// for later calls.
		Operator op = ds.operators.getOperator(id);
		if (op == null && isOperatorExist(id))
			op = read(id, Operator.class);
		return op;
	}

	public boolean isOperatorExist(String id) {
		// Looks in memory first, then for the operator's file.
		return ds.operators.contains(id) || new File(ds.mob, "ops/" + id + ".obj").exists();
	}

	public synchronized void deleteOperators(List<String> ids) {
		for (String id : ids) {
			ds.updateOperatorsFromAssetsSet.remove(id);
			// The operator is also dropped from the set of pending asset updates so it is not
			// treated as pending afterwards.
			new File(ds.mob, "ops/" + id + ".obj").delete();
		}
		// The whole cache is reset rather than only the deleted ids; the remaining operators load
		// again lazily from their files.
		ds.operators = new Operators();
	}

	public void put(String user, Operators ops, boolean write) {
		for (Operator op : ops.getOperators())
			put(user, op, write);
	}

	public synchronized void put(String user, Operator op, boolean write) {
		// файл этого оператора сейчас копируется из assets
		while (op.getId().equals(ds.copyingOperatorFromAssestId))
			SystemClock.sleep(10);
		ds.updateOperatorsFromAssetsSet.remove(op.getId());
		ds.operators.add(op);
		if (write)
			writeObject(new File(ds.mob, "ops/" + op.getId() + ".obj"), op);
	}

	public void put(String user, Group g, boolean write) {
		// The group is added to memory; its own file under grs is written only when write is set.
		ds.groups.add(g);
		if (write)
			writeObject(new File(ds.mob, "grs/" + g.getId() + ".obj"), g);
	}

	/**
	 * В groups.obj - только корневые группы, содержимое каждой - в grs/<id>.obj (см. read).
	 * */
	public void put(String user, Groups g, boolean write) {
		for (Group group : g.getGroups())
			put(user, group, write);
		if (g.getDeleteGroups() != null && g.getDeleteGroups().getDelete() != null)
			for (String id : g.getDeleteGroups().getDelete()) {
				// Each deleted group is dropped from memory and its file is removed.
				ds.groups.getGroups().remove(ds.groups.getGroup(id));
				new File(ds.mob, "grs/" + id + ".obj").delete();
			}
		if (write)
			writeObject(new File(ds.mob, "groups.obj"), ds.groups.getOnlyRoot());
	}

	public void put(String user, Countries c, boolean write) {
		ds.countries = c;
		if (write)
			writeObject(new File(ds.mob, "countries.obj"), c);
	}

	public void put(String user, Colours c, boolean write) {
		ds.colours = c;
		if (write)
			writeObject(new File(ds.mob, "colours.obj"), c);
	}

	public void put(String user, Dictionary d, boolean write) {
		ds.dictionary = d;
		if (write)
			writeObject(new File(ds.mob, "dictionary.obj"), d);
	}

	/**
	 * Читает группу (grs/<id>.obj) или оператора (ops/<id>.obj) и кладёт в память.
	 * */
	public synchronized <T> T read(String id, Class<T> type) {
		// Group selects the grs folder and any other type selects ops. A missing or unreadable
		// file gives null and nothing is cached, while a file holding another type makes the cast
		// throw ClassCastException.
		T obj = type.cast(readObject(new File(ds.mob, (type == Group.class ? "grs/" : "ops/") + id + ".obj"), null));
		if (obj instanceof Group)
			ds.groups.add((Group) obj);
		else if (obj instanceof Operator)
			ds.operators.add((Operator) obj);
		return obj;
	}

	/**
	 * Читает всё сохранённое во внутренней памяти.
	 * */
	public void readAll() {
		// Operators start empty and are loaded one by one on request.
		ds.operators = new Operators();
		ds.groups = (Groups) readObject(new File(ds.mob, "groups.obj"), new Groups());
		ds.colours = (Colours) readObject(new File(ds.mob, "colours.obj"), new Colours());
		ds.countries = (Countries) readObject(new File(ds.mob, "countries.obj"), new Countries());
		// When no file exists, groups, colours and countries default to empty objects but the
		// dictionary stays null; getDictionary copes with that.
		ds.dictionary = (Dictionary) readObject(new File(ds.mob, "dictionary.obj"), null);
		SystemCheck sc = (SystemCheck) readObject(new File(ds.mob, "systemCheck.obj"), new SystemCheck());
		// Falls back to "" when no version has been saved.
		ds.versionLocal = sc.getVersion() == null ? "" : sc.getVersion();
		ds.userData = new HashMap<String, UserData>();
		// Each file in usr holds either one user's UserData, keyed by its user, or the stored
		// phone number; any other content is ignored.
		for (File f : ds.usr.listFiles()) {
			Object obj = readObject(f, null);
			if (obj instanceof UserData)
				ds.userData.put(((UserData) obj).getUser(), (UserData) obj);
			else if (obj instanceof PhoneNumberStored)
				ds.phoneNumber = (PhoneNumberStored) obj;
		}
	}

	public Groups getGroups() {
		return ds.groups;
	}

	public Colours getColours() {
		return ds.colours;
	}

	public Countries getCountries() {
		return ds.countries;
	}

	public com.vallavik.notebook.android2.complexTypes.Dictionary getDictionary() {
		List<GroupOp> ops = ds.dictionary == null ? null : ds.dictionary.getOperators();
		// Never passes a null list: a missing dictionary or operator list becomes an empty list.
		return new com.vallavik.notebook.android2.complexTypes.Dictionary(ops == null ? new ArrayList<GroupOp>() : ops);
	}

	public List<GroupOrOp> getOperatorsForOpList() {
		return ds.operatorsForOpList;
	}

	public void setOperatorsForOpList(List<GroupOrOp> operatorsForOpList) {
		ds.operatorsForOpList = operatorsForOpList;
	}

	public List<GroupOrOp> getBarCodes() {
		return ds.barCodes;
	}

	public void setBarcodes(List<GroupOrOp> barCodes) {
		ds.barCodes = barCodes;
	}

	public OpListPass getOpListPass() {
		return ds.opListPass;
	}

	public String getOpnum() {
		return ds.opnum;
	}

	public void setOpnum(String opnum) {
		ds.opnum = opnum;
	}

	public String getOpname() {
		return ds.opname;
	}

	public void setOpname(String opname) {
		ds.opname = opname;
	}

	public OperatorFields getFields() {
		return ds.fields;
	}

	public void setFields(OperatorFields fields) {
		ds.fields = fields;
	}

	/**
	 * Поля оператора со значениями прошлого платежа.
	 * */
	public void setFields(RecordFields values, String operatorId) {
		// Works on a clone so that filling in values does not change the cached operator's fields.
		OperatorFields fields = getOperator(operatorId).getFields().clone();
		for (RecordField rf : values.getFields()) {
			OperatorField f = fields.get(rf.getId());
			// Saved values whose id is not among the operator's current fields are skipped.
			if (f != null)
				f.setValue(rf.getValue());
		}
		setFields(fields);
	}

	public OperatorFields getConfirmFields() {
		return ds.confirmfields;
	}

	public void setConfirmfields(OperatorFields confirmfields) {
		ds.confirmfields = confirmfields;
	}

	public int getFlag() {
		return ds.flag;
	}

	public void setFlag(int flag) {
		ds.flag = flag;
	}

	public OpListOnItemClickListenerAsyncTask getOloiclat() {
		return ds.oloiclat;
	}

	public void setOloiclat(OpListOnItemClickListenerAsyncTask oloiclat) {
		ds.oloiclat = oloiclat;
	}

	public void oloicatDismiss() {
		// Safe to call when no click task or dialog exists.
		if (ds.oloiclat != null && ds.oloiclat.dialog != null)
			ds.oloiclat.dialog.dismiss();
	}

	public Set<String> getUpdateOperatorsFromAssetsSet() {
		return ds.updateOperatorsFromAssetsSet;
	}

	public Set<String> getUpdateOperatorsFromServerSet() {
		return ds.updateOperatorsFromServerSet;
	}

	public String getCopyingOperatorFromServerId() {
		return ds.copyingOperatorFromServerId;
	}

	public void setCopyingOperatorFromServerId(String id) {
		ds.copyingOperatorFromServerId = id;
	}

	public void setCopyingOperatorFromAssestId(String id) {
		ds.copyingOperatorFromAssestId = id;
	}

	public boolean isCopying() {
		return ds.copying;
	}

	public void setCopying(boolean copying) {
		ds.copying = copying;
	}

	/**
	 * Версия данных с сервера, хранится в mob/systemCheck.obj (как в assets).
	 * */
	public void setSystemDateVersion(String date, String version) {
		SystemCheck sc = new SystemCheck();
		sc.setDate(date);
		sc.setVersion(version);
		// The version is saved to disk and in memory, so readAll restores the same versionLocal on
		// the next start.
		writeObject(new File(ds.mob, "systemCheck.obj"), sc);
		ds.versionLocal = version;
	}

	public String getVersionLocal() {
		return ds.versionLocal;
	}

	// ---------- корзина ----------

	public ProductList getWishlist() {
		return ds.wishlist;
	}

	public void setWishlist(ProductList wishlist) {
		ds.wishlist = wishlist;
	}

	public boolean isTestWishlist() {
		return isGoodPhoneNumber();
	}

	// ---------- переключатели ----------

	public boolean isTest() {
		return false;
	}

	public boolean isFakelogin() {
		return false;
	}

	public boolean isNologin() {
		return false;
	}

	public boolean isAlphaVersion() {
		return false;
	}

	public boolean isForceAssetsCopy() {
		return false;
	}

	public boolean isTestTimers() {
		return ds.testTimers;
	}

	public void setTestTimers(boolean testTimers) {
		ds.testTimers = testTimers;
	}

	public boolean isDevServer() {
		return ds.devServer;
	}

	public void setDevServer(boolean devServer) {
		ds.devServer = devServer;
	}

	public boolean isServer() {
		return ds.server;
	}

	public void setServer(boolean server) {
		ds.server = server;
	}

	public boolean isVerbose() {
		return ds.verbose;
	}

	public boolean isUseAssetsFiles() {
		return ds.useAssetsFiles;
	}

	public void setUseAssetsFiles(boolean useAssetsFiles) {
		ds.useAssetsFiles = useAssetsFiles;
	}

	public boolean isTestOperatorsWithBarCodes() {
		return isGoodPhoneNumber() || isSystemRunQRcodes();
	}

	// сервер прислал операторов, оплачиваемых по штрих-коду
	public boolean isSystemRunQRcodes() {
		// False both when no list has been set and when it is empty.
		return getBarCodes() != null && !getBarCodes().isEmpty();
	}

	public boolean isUserRunQRCodes() {
		return getUseQRcodes();
	}

	public boolean getUseQRcodes() {
		UserData ud = ds.userData.get(getCurrentUser());
		// Defaults to true when the current user has no stored data.
		return ud == null || ud.isUseQRcodes();
	}

	public void setUseQRcodes(boolean useQRcodes) {
		// Creates the user's data if needed, then saves it at once.
		userData(getCurrentUser()).setUseQRcodes(useQRcodes);
		writeUser(getCurrentUser());
	}

	// ---------- потоки, задачи, диалоги ----------

	public boolean isThreadRunning() {
		return ds.threadIsRunning;
	}

	public void threadIsRunning() {
		ds.threadIsRunning = true;
	}

	public void threadIsNotRunning() {
		ds.threadIsRunning = false;
	}

	public ArrayList<MyAsyncTask> getAsyncTaskList() {
		return ds.asyncTaskList;
	}

	public void setAsyncTaskList(ArrayList<MyAsyncTask> asyncTaskList) {
		ds.asyncTaskList = asyncTaskList;
	}

	public void setOrientationChanged() {
		ds.orientationChanged = true;
	}

	// флаг сбрасывается при чтении
	public boolean isOrientationChanged() {
		boolean orientationChanged = ds.orientationChanged;
		// Reading clears the flag, so each orientation change is reported once.
		ds.orientationChanged = false;
		return orientationChanged;
	}

	public boolean isProgressDialogIsShowing() {
		return ds.progressDialogIsShowing;
	}

	public void setProgressDialogIsShowing(boolean progressDialogIsShowing) {
		ds.progressDialogIsShowing = progressDialogIsShowing;
	}

	// ---------- картинки ----------

	public Map<MemoryCacheKey, Bitmap> getActivityPictures(Class<?> activityClass) {
		// Null when no pictures were stored for that activity class.
		return ds.pict.get(activityClass);
	}

	public void setActivityPictures(Class<?> activityClass, Map<MemoryCacheKey, Bitmap> pictures) {
		ds.pict.put(activityClass, pictures);
	}

	public PicturesToLoadObject getPicturesToLoad() {
		return ds.picturesToLoad;
	}

	public void setPicturesToLoad(PicturesToLoadObject picturesToLoad) {
		ds.picturesToLoad = picturesToLoad;
	}

	public void setLoadingActivity(MyActivity a) {
		// Only the class is kept, not the activity instance.
		ds.loadingActivity = a.getClass();
	}

	// ---------- клавиатура ----------

	public void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getCurrentActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

	// может вызываться из таймера
	public void showKeyboard() {
		// Reads the current activity once and works on its UI thread; nothing happens when no view
		// has focus.
		final MyActivitySmall a = getCurrentActivity();
		a.runOnUiThread(new Runnable() {
			public void run() {
				if (a.getCurrentFocus() != null)
					showKeyboard(a.getCurrentFocus());
			}
		});
	}

	public void showKeyboard(View v) {
		// Focus is requested first so the keyboard opens for this view, and SHOW_FORCED opens it
		// even when the system would not show it on its own.
		v.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	// ---------- файлы ----------

	/**
	 * Путь относительно getFilesDir() (CheckAssetFiles читает "mob/systemCheck.obj").
	 * */
	@Override
	public FileInputStream openFileInput(String name) throws FileNotFoundException {
		// Unlike the platform version, which rejects names containing a path separator, this
		// resolves the name against the files directory, so subpaths such as "mob/systemCheck.obj"
		// work.
		return new FileInputStream(new File(getFilesDir(), name));
	}

	public boolean checkFileExist(String path) {
		return new File(getFilesDir(), path).exists();
	}

	public void copyFileFromAssetsToInternalMemory(String dir, String name) {
		try {
			File out = new File(getFilesDir(), dir + "/" + name);
			// The asset's folder structure is recreated under the files directory, and an existing
			// file is overwritten.
			out.getParentFile().mkdirs();
			try (InputStream is = getAssets().open(dir + "/" + name);
					FileOutputStream fos = new FileOutputStream(out, false)) {
				byte[] buf = new byte[1024];
				int r;
				// Copies in 1 KB chunks until read reports the end of the stream.
				while ((r = is.read(buf)) > 0)
					fos.write(buf, 0, r);
			}
		} catch (IOException e) {
			e("Can't copy " + dir + "/" + name, e);
		}
	}

	public boolean deleteDir(File dir) {
		// listFiles returns null for a plain file, so recursion stops there. The result is whether
		// this top-level file or folder was deleted.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				deleteDir(f);
		return dir.delete();
	}

	/**
	 * Synchronized so that two writes never interleave in the same stream.
	 */
	private synchronized void writeObject(File file, Object obj) {
		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(file);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(obj);
			}
		} catch (IOException e) {
			// On failure the file is removed, so readObject finds no partly written object on the
			// next read.
			file.delete();
			e("Can't write " + file, e);
		}
	}

	// объект из файла или byDefault, если файла нет или он не читается
	private Object readObject(File file, Object byDefault) {
		if (!file.exists())
			return byDefault;
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			return ois.readObject();
		} catch (Exception e) {
			e("Can't read " + file, e);
			return byDefault;
		}
	}

	private String readText(File file) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null)
				text.append(line).append("\n");
		} catch (IOException e) {
			e(e);
		}
		return text.toString();
	}
}

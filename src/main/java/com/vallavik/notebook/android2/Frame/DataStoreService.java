/*
 * Android service that holds the app's shared state in public fields: directory files, parsed
 * server responses, session values, flags and task references. On creation it registers itself
 * with the Frame application object and then asks Frame to initialise, so Frame can reach these
 * fields only once the service exists. Clients that bind get a binder whose getService returns
 * this same instance.
 */
package com.vallavik.notebook.android2.Frame;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.complexTypes.OnVisible;
import com.vallavik.notebook.android2.complexTypes.OpListOnItemClickListenerAsyncTask;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Colours;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Countries;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Dictionary;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Groups;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operators;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payment;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductList;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Класс, к которому будет осуществляться подсоединение.
 * Здесь хранятся все поля, доступ к ним осуществляется через Frame.
 * */
public class DataStoreService extends Service
{
	public File 
			mob, // for .obj
			usr,
			logs,
			keys;

	public boolean 
			recordsAreUpdating,
			recordDeleted;
	
	/**
	 * Bitmaps grouped first by a class key, then by cache key.
	 */
	public Map<Class<?>, Map<MemoryCacheKey, Bitmap>> pict;
	
	public Class<? extends Activity> loadingActivity;
	
	/**
	 * The two copying ids mark an operator being copied right now from assets or from the server;
	 * the asset copy task reads the server id so the same operator is not copied from both.
	 */
	public String versionLocal,
	copyingOperatorFromAssestId, copyingOperatorFromServerId;
	
	public int flag;
	
	public Logger log;
	public Operators operators;
	public OperatorFields fields, confirmfields;
	public Countries countries;
	public Dictionary dictionary;
	public Payment payment;
	public Colours colours;
	public Groups groups;
	public ProductList wishlist;

	public long lastHistoryUpdate;
	/**
	 * Ids of operators awaiting a refresh; the asset copy task copies only ids in the assets set
	 * that are not in the server set, then removes them from the assets set.
	 */
	public Set<String> updateOperatorsFromServerSet;
	public Set<String> updateOperatorsFromAssetsSet;
	public Map<String, Long> wishlistCheckedLast;
	
	public String opnum, opname, tempPin, money, balance, session, user;
	public MyActivitySmall currentActivity;

	public List<GroupOrOp> operatorsForOpList;
	public List<GroupOrOp> barCodes;
	
	public HashMap<String, UserData> userData;
	
    public Record record;
    public Date systemDated;
    public String decomissioned;
	
	public boolean threadIsRunning;

	/**
	 * Read by the asset copy task, which copies only while this is true and resets it to false
	 * after its pass.
	 */
	public boolean copying;

	public OpListPass opListPass;

	public OpListOnItemClickListenerAsyncTask oloiclat;
	
	public OnVisible onVisible;

	public PicturesToLoadObject picturesToLoad;

	public SessionTimoutAsyncTask stat;

	public ArrayList<MyAsyncTask> asyncTaskList;

	public PhoneNumberStored phoneNumber;

	public double lastPersonalDataUpdate,
	lastRecordsUpdate;
	
	/**
	 * Инкапсулирует состояние логина. По умолчанию false.
	 * */
	public boolean loggedIn;
	
	/**
	 * Служит для того, чтобы отслеживать, активен ли ProgressDialog.
	 * */
	public boolean progressDialogIsShowing;
	public boolean testTimers;
	public boolean useAssetsFiles;

	public boolean devServer;

	public boolean server;

	/**
	 * Assigned by InitIpriv once pubkeys.key has been written into the keys directory.
	 */
	public File pubkeys;
	
	public boolean orientationChanged;
	
	public boolean verbose = true;
	
	MyBinder binder = new MyBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		((Frame) getApplication()).setDataStoreService(this);
		((Frame) getApplication()).initFrame();
	}

	public void stop() {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("com.vallavik.notebook.android2", "onDestroy");
	}

	class MyBinder extends Binder {
		DataStoreService getService() {
			return DataStoreService.this;
		}
	}
}

/*
 * Builds and sends the login request, then updates the Frame from the reply. The request carries
 * the phone number, PIN, local version, device id, and hashes of cached personal data and records.
 * On success it marks the user logged in and stores balance and session. Outside asset-file mode
 * it also caches the reply under the user, sets the wishlist and starts UpdateData. On failure it
 * returns a new response holding only the server error, so null means success.
 */
package com.vallavik.notebook.android2.ws;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.HashEndType;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.HashMidType;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Login;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.ObjectFactory;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.SystemInfo;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductList;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Records;
import com.vallavik.notebook.android2.soap.SoapPort;

public class LoginReq {
	public VallavikResponse loginReq(Long phoneNumber, String PIN,
			Frame frame, boolean verbose){
		
		// Set first so that a GetRecordsAsyncTask running meanwhile waits instead of sending its
		// own request.
		frame.setRecordsAreUpdating(true);
		VallavikResponse errorResp = null;
		ObjectFactory obj = new ObjectFactory();
		VallavikRequest req = obj.VallavikRequest();
		Function function = obj.VallavikRequestFunction();
		Login login = obj.VallavikRequestFunctionLogin();
		String user = Long.toString(phoneNumber);
		login.setPhoneNumber(user);
		login.setPIN(PIN);
		login.setVersion(frame.getVersionLocal());

		frame.setUser(user);
		String android_id = Settings.Secure.getString(
				frame.getCurrentActivity().getBaseContext()
				.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		login.setDeviceId(android_id);

		// systemInfo
		SystemInfo systemInfo = new SystemInfo();
		String modelName = android.os.Build.MODEL;
		systemInfo.setModel(modelName);
		String progVer = "";
		String progVerCode = "";
		// If the package lookup fails, the exception is logged through frame.i and both version
		// strings stay empty.
		try {
			progVer = frame.getPackageManager().getPackageInfo(
					frame.getPackageName(), 0).versionName;
			progVerCode = Integer.toString(frame
					.getPackageManager().getPackageInfo(
							frame.getPackageName(),
							0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			frame.i(e);
		}
		systemInfo.setProgramVersionName(progVer);
		systemInfo.setProgremVersionCode(progVerCode);
		String androidVer = Integer.toString(Build.VERSION.SDK_INT);
		systemInfo.setAndroidVersion(androidVer);

		if (frame.getPersonalData() != null) {
			login.setPersonalDataHash(Integer.toString(frame.getPersonalData()
					.hashCode()));
		}

		// Unlike GetRecords, this hash block also carries a hash of the whole Records object,
		// beside one id and hashCode entry per record. An absent or empty cache sends no block.
		if (frame.getRecords() != null
				&& frame.getRecords().getRecords().size() > 0) {
			HashMidType hmt = new HashMidType();
			Records rec = frame.getRecords();
			hmt.setName("records");
			hmt.setHash(Integer.toString(rec.hashCode()));
			for (Record record : rec
					.getRecords()) {
				HashEndType het = new HashEndType();
				het.setType(1);
				het.setElementValue(record.getRecordId());
				het.setHash(Integer.toString(record.hashCode()));
				hmt.getHashEndTypes().add(het);
			}
			login.setRecordsHash(hmt);
		}
		function.setRequest(login);
		function.setName("login");
		req.setFunction(function);
		VallavikResponse resp = new SoapPort().request(req, verbose,
				frame.isServer(), frame);

		// In asset-file mode only login state, balance and session change. The reply is not
		// cached, the wishlist is untouched and UpdateData does not start.
		if (frame.isUseAssetsFiles() == true) {
			if (resp.getLogin() != null) {
				frame.setLoggedIn(true);
				frame.setBalance(resp.getLogin().getBalance());
				frame.setSession(resp.getLogin().getSession());
			} else {
				errorResp = new VallavikResponse();
				errorResp.setError(resp.getError());
			}
		} else {
			frame.put(user, resp, true);
			if (resp.getLogin() != null) {
				frame.setLoggedIn(true);
				frame.setBalance(resp.getLogin().getBalance());
				frame.setSession(resp.getLogin().getSession());
				// An absent or empty wishlist is replaced by a ProductList built from null, so a
				// successful login here always sets some ProductList.
				if (resp.getWishlist() != null
						&& resp.getWishlist().getProducts() != null
						&& resp.getWishlist().getProducts().size() > 0) {
					frame.setWishlist(resp.getWishlist());
				} else {
					frame.setWishlist(new ProductList(null));
				}
				UpdateData ud = new UpdateData();
				// The cast requires the current activity to be a MyActivity, or a
				// ClassCastException is thrown.
				ud.setActivity((MyActivity) frame.getCurrentActivity());
				ud.execute((Void) null);
			} else {
				errorResp = new VallavikResponse();
				errorResp.setError(resp.getError());
			}
		}
		return errorResp;
	}
}

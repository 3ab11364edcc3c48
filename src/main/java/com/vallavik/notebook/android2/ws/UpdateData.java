/*
 * Asks the server for changed data with an "updateData" request that carries the current session,
 * and writes each part of a successful reply into frame. doInBackground makes up to five attempts
 * and stops after the first response with a success element. Records, personal data, colours,
 * countries, groups, dictionary and barcodes are stored when present. The update list drives
 * operator deletions and the server and assets id sets. When the server's data version differs
 * from the local one, an UpdateOperatorsAsyncTask is started with the old version.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.UpdateList;
import com.vallavik.notebook.android2.soap.SoapPort;

public class UpdateData extends MyAsyncTask {


	/**
	 * Left empty, so this task shows no dialog of its own.
	 */
	@Override
	protected void showDialog() {
		return;

	}

	@Override
	protected boolean isReturnToActivity() {
		return false;
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("updateData");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());

		com.vallavik.notebook.android2.serialisation.vallavikRequest.UpdateData udReq = new com.vallavik.notebook.android2.serialisation.vallavikRequest.UpdateData();
		of.setRequest(udReq);
		f.setRequest(of);
		req.setFunction(f);

		boolean success = false;

		// At most five attempts; the loop stops as soon as one response carries a success element,
		// and if none does, nothing is stored.
		for (int i = 0; i < 5 && !success; i++) {
			VallavikResponse resp = new SoapPort().request(req, false, frame
					.isServer(), frame);
			if (resp.getSuccess() != null) {
				success = true;
				String user = frame.getCurrentUser();
				// Read before setSystemDateVersion, so the later comparison uses the value held
				// before this reply was applied.
				String oldVersion = frame.getVersionLocal();
				com.vallavik.notebook.android2.serialisation.vallavikResponse.UpdateData udResp = resp
						.getUpdateData();
				frame.setSystemDateVersion(resp.getUpdateData().getDate(), resp
						.getUpdateData().getVersion());

				if (udResp.getRecords() != null) {
					frame.put(user, udResp.getRecords(), true);
				}

				// recordsUpdated and personalDataUpdated run even when the reply has no records or
				// personal data.
				frame.recordsUpdated();
				if (udResp.getPersonalData() != null) {
					frame.put(user, udResp.getPersonalData(), true);
				}
				frame.personalDataUpdated();
				if (udResp.getColours() != null) {
					frame.put(frame.getCurrentUser(), udResp.getColours(), true);
				}
				if (udResp.getCountries() != null) {
					frame.put(frame.getCurrentUser(), udResp.getCountries(), true);
				}
				if (udResp.getGroups() != null) {
					frame.put(frame.getCurrentUser(), udResp.getGroups(), true);
				}
				if (udResp.getDictionary() != null) {
					frame.put(frame.getCurrentUser(), udResp.getDictionary(), true);
				}
				if (udResp.getBarCodes() != null) {
					frame.setBarcodes(udResp.getBarCodes().getContent());
				}
				if (udResp.getUpdateList() != null) {
					UpdateList ul = udResp.getUpdateList();
					if (ul.getOperatorsDelete() != null
							&& ul.getOperatorsDelete().size() > 0) {
						frame.deleteOperators(ul.getOperatorsDelete());

					}
					if (ul.getOperators() != null && ul.getOperators().size() > 0) {
						// Each id the server names is added to the server set and removed from the
						// assets set, so it ends up in only one of the two.
						frame.getUpdateOperatorsFromServerSet().addAll(ul.getOperators());
						for (String opId: ul.getOperators()){
							if (frame.getUpdateOperatorsFromAssetsSet().contains(opId)){
								frame.getUpdateOperatorsFromAssetsSet().remove(opId);
							}
						}
					}
					// This check is inside the update-list branch, so no operator refresh starts
					// when the reply has no update list.
					if (!oldVersion.equals(resp.getUpdateData().getVersion())) {
						UpdateOperatorsAsyncTask uoat = new UpdateOperatorsAsyncTask(frame, oldVersion);
						uoat.execute(new Void[] { null });
					}
				}
			}
		}
		
		return null;
	}
	


	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// Runs after the base class's handling; SessionTimoutAsyncTask checks
		// frame.isThreadRunning before it starts its own session request.
		frame.threadIsNotRunning();

	}

}

/*
 * Makes sure the frame's records are current and lists the operator pictures they need. If another
 * update is running it waits for it, and if a refresh is due it fetches the records and stores
 * them for the current user. Otherwise it uses the records already held. A failed fetch returns a
 * response carrying an error instead of pictures.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheObjectLib;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Records;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;
import com.vallavik.notebook.android2.ws.GetRecords;

import java.util.HashSet;
import java.util.Set;

public class RecordsAsyncTask extends PreExecuteAtLoad {

	private static final long serialVersionUID = -8354132802301111041L;
	private Frame frame;

	public RecordsAsyncTask(Frame frame) {
		this.frame=frame;
	}

	@Override
	protected ResponsePicturesOrError calculate() {
		ResponsePicturesOrError rpoe=new ResponsePicturesOrError();
		if (frame.isRecordsAreUpdating()){
			try {
				// Polls every 100 ms until the other update ends; an interrupt ends the wait, and
				// the records are then read as they are.
				while(frame.isRecordsAreUpdating()){
						synchronized (RecordsAsyncTask.this) {
							wait(100);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if (frame.isNeedToUpdateRecordsAfter5Minutes()){
				try {
					VallavikResponse resp=new GetRecords().getRecords(false, frame);
					// No records means failure: the server's own error is logged and passed on, or
					// a connection error with code 59 is built when the server sent none.
					if(resp.getRecords()==null){
						if(resp.getError()!=null){
							frame.i(ErrorToString.errorToString(frame.getCurrentActivity(),resp.getError()));
							rpoe.setErrorCyb(resp.getError());
							return rpoe;
						}
						else {
							com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
							error.setCode(59);
							error.setName("BAD SERVER CONNECTION");
							error.setDetails("Не удалось установить соединение с сервером");
							rpoe.setErrorCyb(error);
							return rpoe;
						}
					}
					frame.put(frame.getCurrentUser(),resp.getRecords(),true);
				} catch (Exception e) {
					frame.e(e);
					rpoe.setError(true);
					// the loading screen shows the error: it needs one to show
					com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
					error.setCode(59);
					error.setName("BAD SERVER CONNECTION");
					error.setDetails("Не удалось установить соединение с сервером");
					rpoe.setErrorCyb(error);
					return rpoe;
				}
			}
			Records rs=frame.getRecords();
			Set<MemoryCacheKey> pict=new HashSet<MemoryCacheKey>();
			// One operator key per record; records sharing an operator collapse into one key in
			// the set.
			for(Record r:rs.getRecords()){
				MemoryCacheKey mem=new MemoryCacheKey(r.getOperatorId(),MemoryCacheObjectLib.OPERATOR);
				pict.add(mem);
			}
			rpoe.setPict(pict);
			return rpoe;
	}
	@Override
	public boolean needToCalculateEveryTime() {
		return true;
	}

}

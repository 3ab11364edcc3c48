/*
 * Result holder for a picture-key computation: either a set of keys or an Error object.
 * PicturesToLoadObject.calculated reads isError, getErrorCyb and getPict from it.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;

import java.util.Set;

public class ResponsePicturesOrError {
	private boolean error;
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Error errorCyb;
	private Set<MemoryCacheKey> pictureToLoad;
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public Set<MemoryCacheKey> getPict() {
		return pictureToLoad;
	}
	public void setPict(Set<MemoryCacheKey> pict) {
		this.pictureToLoad = pict;
	}
	public com.vallavik.notebook.android2.serialisation.vallavikResponse.Error getErrorCyb() {
		return errorCyb;
	}
	public void setErrorCyb(
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error errorCyb) {
		// Storing an error object also raises the flag. A later setError(false) would clear the
		// flag but keep the object.
		error=true;
		this.errorCyb = errorCyb;
	}

}

// Stand-in for the modified ksoap2's KXmlParser2: kxml2's parser carrying the app's Frame.
package org.kxml2.io;

import com.vallavik.notebook.android2.Frame.Frame;

public class KXmlParser2 extends KXmlParser {
	private final Frame frame;
	private final boolean verbose;

	public KXmlParser2(Frame frame, boolean verbose) {
		this.frame = frame;
		this.verbose = verbose;
	}

	public Frame getFrame() {
		return frame;
	}

	public void print(String s) {
		if (verbose)
			frame.i(s);
	}
}

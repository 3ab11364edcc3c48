/*
 * Plain Handler subclass; it adds no fields or behaviour.
 */
package com.vallavik.notebook.android2.Frame;

import android.os.Handler;

@SuppressWarnings("serial")
public class HandlerSer extends Handler {
}

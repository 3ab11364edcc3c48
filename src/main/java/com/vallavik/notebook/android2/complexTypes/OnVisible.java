/*
 * Serializable callback base class whose subclasses implement action to act on a given Activity
 * and Frame.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;

import com.vallavik.notebook.android2.Frame.Frame;

import java.io.Serializable;

public abstract class OnVisible implements Serializable {


    /**
     * A fixed id means Java does not derive one from the class's structure.
     */
    private static final long serialVersionUID = -824492162169141646L;

    public abstract void action(Activity activity, Frame frame);
}

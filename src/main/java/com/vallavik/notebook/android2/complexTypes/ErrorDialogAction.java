/*
 * Abstract callback with one no-argument action for subclasses to implement.
 */
package com.vallavik.notebook.android2.complexTypes;

public abstract class ErrorDialogAction 
{
	public abstract void action();
}

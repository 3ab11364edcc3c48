/*
 * A runnable task that also reports its queue priority level.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

public interface PriorityBlockingQueueElemet extends Runnable{
	
	public PriorityInQueue getPriority();
	
	@Override
	public void run();
}

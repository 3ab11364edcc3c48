/*
 * Two queue priority levels, declared LOW before HIGH.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

public enum PriorityInQueue {
	LOW, HIGH;
}

/*
 * Converts whole minutes to milliseconds; 30 gives 1,800,000.
 */
package com.vallavik.notebook.android2.Frame;

public class TimeConverter {


	public static long minutesToMillis(int minutes){
		return (1000L*60)*minutes;
	}
}

/*
 * Reads the clock's hour, minute and second at start() and again at stop(), and returns both times
 * plus the elapsed minutes (and seconds, if enabled) as text. stop() depends on the fields and
 * process name set by start(), so start() must run first.
 */
package com.vallavik.notebook.android2.sysMethods;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeCounter {
    private int mins, mine; //minutes of start and end
    private int hs, he; //hours of start and end
    private int ss, se; // seconds of start and end
    private String process; //process name
    private boolean seconds;
    private boolean emulator; //on the emulator hours are shifted by 4
    
    public TimeCounter(){
        this(false);
								// Only this constructor checks the build product. The boolean
								// constructor leaves emulator false.
								emulator = "google_sdk".equals( Build.PRODUCT);
    }
    
    public TimeCounter(boolean seconds){
        this.seconds = seconds;
    }
    
    //показываем дату сейчас
    public String start(String process){
        this.process=process;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfm = new SimpleDateFormat("mm");
        mins = Integer.parseInt(sdfm.format(cal.getTime()).toString());//minute
        SimpleDateFormat sdfh = new SimpleDateFormat("HH");
        hs = Integer.parseInt(sdfh.format(cal.getTime()).toString())+(emulator?4:0);//hour
        SimpleDateFormat sdfs = new SimpleDateFormat("ss");
        ss = Integer.parseInt(sdfs.format(cal.getTime()).toString());//second
        return process+" started at "+twoDigits(hs)+":"+twoDigits(mins)+(seconds?":"+twoDigits(ss)+".":".");
    }
    
    public String stop(){
        StringBuilder sb = new StringBuilder();
  Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfm = new SimpleDateFormat("mm");
        mine = Integer.parseInt(sdfm.format(cal.getTime()).toString());//minutes
        SimpleDateFormat sdfh = new SimpleDateFormat("HH");
        he = Integer.parseInt(sdfh.format(cal.getTime()).toString())+(emulator?4:0);//hours
        SimpleDateFormat sdfs = new SimpleDateFormat("ss");
        se = Integer.parseInt(sdfs.format(cal.getTime()).toString());//seconds
        sb.append(process+" ended at "+twoDigits(he)+":"+twoDigits(mine)+(seconds?":"+twoDigits(se)+".\n":".\n"));
        // Adding 24 before the modulo handles a midnight crossing. For start 23:50:40 and stop
        // 00:10:20, the hour term is (0-23+24)%24=1, giving 60+10-50=20 minutes. Then
        // lasts=20-40=-20 borrows a minute, giving 19 minutes and 40 seconds. Spans of a day or
        // more are counted modulo 24 hours.
        int lastm = 60*((he-hs+24)%24)+mine-mins; // hours wrap at midnight
        int lasts = se-ss;
        if(lasts<0){lastm--;lasts+=60;}
        sb.append(process+" lasted "+lastm+" minutes"+(seconds?" and "+twoDigits(lasts)+" seconds.":"."));
        return sb.toString();
    }
    
    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07".
     */
    private String twoDigits(int i){
        return i<10?"0"+Integer.toString(i):Integer.toString(i);
    }
}

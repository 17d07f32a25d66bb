/*
 * Formats millisecond timestamps and "yyyy-MM-dd HH:mm:ss" strings as date text, and turns such a
 * string into a relative label like "5 minutes ago" built from localized resource strings. The
 * static SimpleDateFormat fields are shared by every caller. timeStampToDate feeds the two
 * substring getters. timeLogic uses strToDate to parse its input, and it uses dateToString for
 * anything four or more days old.
 */
package com.cysarix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velneren.watch.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeLogicUtil {
	private static final String TAG = "TimeLogicUtil";
	/**
	 * Full date-time pattern used by timeStampToDate; its fixed-width layout is what keeps the
	 * fixed substring offsets in the getters valid.
	 */
	private static SimpleDateFormat DATE_FORMAT_TILL_DAY_CH = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Day-only pattern, used only as the output format of dateToString.
	 */
	private static SimpleDateFormat DATE_FORMAT_TILL_DAY_CURRENT_YEAR = new SimpleDateFormat("yyyy-MM-dd");
	private static final String DATE_FORMAT_DAY ="yyyy-MM-dd";

     /**
     * 根据时间戳 得到年份    2016-07-13 08:51:20  ----> 2016
     * @param cc_time
     * @return String
     */
	public static String getYearByTimeStamp(long cc_time) {
        // Characters 0 to 3 of the formatted text are the year, taken in the device's default time
        // zone.
        String year = timeStampToDate(cc_time).substring(0, 4);
		return year;
	}

     /**
     * 根据时间戳  得到月份和日期    2016-07-13 08:51:20  --->07-13
     * @param cc_time
     * @return String
     */
	public static String getMonthAndDayByTimeStamp(long cc_time) {
        String month = timeStampToDate(cc_time).substring(5, 10);
		return month;
	}

    
	
	 /**
     * 时间戳转标准时间    时间戳 ----> yyyy-MM-dd HH:mm:ss
     *
     * @param timeStamp   时间戳
     * @return String
     */
    public static String timeStampToDate(long timeStamp) {
        Date date = new Date(timeStamp);
        String dateStr = DATE_FORMAT_TILL_DAY_CH.format(date);
        return dateStr;
    }

    /**
     * 字符串转date类型  2016-07-13 08:51:20  --->  yyyy-MM-dd HH:mm:ss ---> date
     * @param timeStr
     * @param format
     * @return
     */
    public static Date strToDate(String timeStr,String format){
        Date date=null;
        if(!TextUtils.isEmpty(timeStr)){
            // A new formatter is built on each call because the pattern comes from the caller.
            DateFormat df=new SimpleDateFormat(format);
            try{
                date=df.parse(timeStr);
            } catch (ParseException e){
                e.printStackTrace();
            }
        }
        // Null when timeStr is null or empty, or when parsing fails; a parse failure only prints
        // its stack trace and is not rethrown.
        return date;
    }

    /**
     *  时间转字符类型  2016-07-13 08:51:20  ---> 2016-07-13
     * @param timeStr
     * @param format
     * @return
     */
    public static String dateToString(String timeStr,String format){
        // Parses with the caller's pattern and reformats as yyyy-MM-dd, so any time-of-day part is
        // dropped.
        Date date=strToDate(timeStr,format);
        return DATE_FORMAT_TILL_DAY_CURRENT_YEAR.format(date);
    }

    /**
     *  获得当前日期的   年份
     * @return int
     */
    private static int getYear(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }



    /**
     * 时间逻辑处理  .....
     * @param timeStr 时间字符串
     * @return String
     */
	public static String timeLogic(String timeStr,Context context) {
        Calendar calendar=Calendar.getInstance();
        calendar.get(Calendar.DAY_OF_MONTH);
        long now=calendar.getTimeInMillis();
        // If timeStr is empty or does not match DATE_FORMAT, date is null and setTime below throws
        // a NullPointerException.
        Date date=TimeLogicUtil.strToDate(timeStr,DATE_FORMAT);
        calendar.setTime(date);
        long past=calendar.getTimeInMillis();
        // Integer division truncates, so a gap of 1999 ms counts as 1 second; a time later than
        // now gives zero or a negative gap.
        long gapInTime= (now-past)/1000;     //  时间间隔   单位 ： 秒
        StringBuffer text=new StringBuffer();
        if(gapInTime <=0){                 //   大于当前时间的   视为   1 秒
            text.append("1"+"\t"+context.getResources().getString(R.string.second_ago));
        } else if (gapInTime >0 && gapInTime < 60){
            text.append(gapInTime+"\t"+context.getResources().getString(R.string.second_ago));
        } else if(gapInTime==60){
            text.append("1"+"\t"+context.getResources().getString(R.string.minute_ago));
        } else if(gapInTime>60 && gapInTime < 60*60){
            long minute=gapInTime/60;
            text.append(minute+"\t"+context.getResources().getString(R.string.minutes_ago));
        } else if(gapInTime==60*60){
            text.append("1"+"\t"+context.getResources().getString(R.string.hour_ago));
        } else if(gapInTime > 60*60 && gapInTime <60*60*24){
            long hour=gapInTime/(60*60);
            text.append(hour+"\t"+context.getResources().getString(R.string.hours_ago));
        }  else if(gapInTime >= 60*60*24 && gapInTime <60*60*24*2){            // 昨天
            text.append(context.getResources().getString(R.string.yesterday));
        }   else if(gapInTime>=60*60*24*2 && gapInTime <60*60*24*3){            // 前天
            text.append("2"+"\t"+context.getResources().getString(R.string.days_ago));
        }   else if(gapInTime>=60*60*24*3 && gapInTime <60*60*24*4){           // 3天前
            text.append("3"+"\t"+context.getResources().getString(R.string.days_ago));
        }   else if(gapInTime >=60*60*24*4){
           return dateToString(timeStr,DATE_FORMAT);     //  4天及以上 : 显示 日期  -----> yyyy-MM-dd
        }

        // The number and the label are joined by a tab character.
        return text.toString();
	}

}

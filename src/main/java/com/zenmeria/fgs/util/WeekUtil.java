/*
 * Builds display strings from time data for a fixed GMT+8 clock: a status and hours line for
 * today, taken from a JSON array of per-weekday opening hours, and a Chinese-formatted current
 * date. getOpeningTime parses the array with Gson into WeekDay and Time objects and picks the
 * entry whose weekday code equals getWeek(). It then tests the caller's HH:mm time against that
 * entry's first range with isEffectiveDate. getWeek and getCurrentTime both overwrite the same
 * static year, month, day and weekday fields, which only hold the values from the latest call.
 */
package com.zenmeria.fgs.util;

import android.content.Context;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.server.model.Data;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WeekUtil {
	/**
	 * These static scratch fields are shared by getWeek and getCurrentTime, and each call of
	 * either method overwrites them.
	 */
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;
	/**
	 * Used only to resolve the open and close string resources.
	 */
	private Context mContext;
    
	public WeekUtil(Context context){
		this.mContext = context;
	}
	
	/**
	 * currentTime must have the HH:mm part at characters 11 to 15, as in a "yyyy-MM-dd HH:mm:ss"
	 * string; shorter input makes substring throw. The method returns "-" when no array entry
	 * matches today's weekday code.
	 */
	public String getOpeningTime(String openingTime, String currentTime) {
		String result = "-";
		String currentTimeStr = currentTime.substring(11,16);
		
		// Removing backslashes lets JSON that arrives with escaped quotes, such as \"status\", be
		// parsed as a plain array.
		openingTime = openingTime.replace("\\", "");
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(openingTime).getAsJsonArray();

		for (final JsonElement json : array) {
			WeekDay weekDay = gson.fromJson(json, WeekDay.class);
			// getWeek() yields a three-letter code such as "MON", so the JSON weekDay values must
			// use the same codes.
			if (weekDay.getWeekDay().equals(WeekUtil.getWeek())) {
				// Only status "1" is treated as an opening day, and only the first Time range of
				// that day is read.
				if (weekDay.getStatus().equals("1")) {
					String thisStatus = "";
					new SimpleDateFormat("HH:mm").format(new Date());
					try {
						// Both ends of the range count as open: with 08:00-17:00, both 08:00 and
						// 17:00 give open, and 17:01 gives close. If any parse fails, thisStatus
						// stays empty and the result starts with " | ".
						thisStatus = isEffectiveDate(new SimpleDateFormat("HH:mm").parse(currentTimeStr), new SimpleDateFormat("HH:mm").parse(weekDay.getTime().get(0).getStartTime()), new SimpleDateFormat("HH:mm").parse(weekDay.getTime().get(0).getEndTime())) ? mContext.getString(R.string.open) : mContext.getString(R.string.close);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					result = thisStatus + " | " +weekDay.getTime().get(0).getStartTime()+" - "+weekDay.getTime().get(0).getEndTime();
				} else {
					// Any status other than "1" gives the bare close text, without hours.
					result = mContext.getString(R.string.close);
				}
				// Only the first entry for today is used, so a duplicate weekday later in the
				// array is ignored.
				break;
			}
		}
        return result;

	}
	
	/**
	 * This is the Gson target for one array element, so its field names must match the JSON keys
	 * weekDay, status and time.
	 */
	public class WeekDay extends Data{
        private String weekDay;
        private String status;
        private List<Time> time;
        
        public String getWeekDay() {
			return weekDay;
		}
		public void setWeekDay(String weekDay) {
			this.weekDay = weekDay;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public List<Time> getTime() {
			return time;
		}
		public void setTime(List<Time> time) {
			this.time = time;
		}        
	}
	
	/**
	 * Holds one opening range, with start and end kept as "HH:mm" strings.
	 */
	private class Time extends Data {
        private String startTime;
        private String endTime;
        
        public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public String getEndTime() {
			return endTime;
		}
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
    }
	
	//判断当前时间在时间段内
	public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
		if (nowTime.getTime() == startTime.getTime()|| nowTime.getTime() == endTime.getTime()) {
			return true;
		}
		Calendar date = Calendar.getInstance();
		date.setTime(nowTime);
		Calendar begin = Calendar.getInstance();
		begin.setTime(startTime);
		Calendar end = Calendar.getInstance();
		end.setTime(endTime);
		if (date.after(begin) && date.before(end)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to three-letter codes. The
	 * code is computed in GMT+8 whatever the device time zone is.
	 */
	private static String getWeek(){
    	Calendar ca = Calendar.getInstance();
    	ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	mYear = String.valueOf(ca.get(Calendar.YEAR));
        mMonth = String.valueOf(ca.get(Calendar.MONTH)+1);
        mDay = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        mWay = String.valueOf(ca.get(Calendar.DAY_OF_WEEK));
        if("1".equals(mWay)){
        	mWay ="SUN";
        }else if("2".equals(mWay)){
        	mWay ="MON";
        }else if("3".equals(mWay)){
        	mWay ="TUE";
        }else if("4".equals(mWay)){
        	mWay ="WED";
        }else if("5".equals(mWay)){
        	mWay ="THU";
        }else if("6".equals(mWay)){
        	mWay ="FRI";
        }else if("7".equals(mWay)){
        	mWay ="SAT";
        }
         return mWay;
    }
    
    /**
     * Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded. The weekday
     * is one Chinese character, so Sunday ends the string with "/星期天".
     */
    public static String getCurrentTime(){
    	Calendar ca = Calendar.getInstance();
    	ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	mYear = String.valueOf(ca.get(Calendar.YEAR));
        mMonth = String.valueOf(ca.get(Calendar.MONTH)+1);
        mDay = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        mWay = String.valueOf(ca.get(Calendar.DAY_OF_WEEK));
        if("1".equals(mWay)){
        	mWay ="天";
        }else if("2".equals(mWay)){
        	mWay ="一";
        }else if("3".equals(mWay)){
        	mWay ="二";
        }else if("4".equals(mWay)){
        	mWay ="三";
        }else if("5".equals(mWay)){
        	mWay ="四";
        }else if("6".equals(mWay)){
        	mWay ="五";
        }else if("7".equals(mWay)){
        	mWay ="六";
        }
        return mYear + "年" + mMonth + "月" + mDay+"日"+"/星期"+mWay;
    }

}

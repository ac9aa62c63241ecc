/*
 * Formats Unix timestamps into display strings for chat and post times. Methods that take a String
 * expect seconds and multiply by 1000, while methods that take a long expect milliseconds.
 * getChatTime reuses getHourAndMin and getTime for its output. Each call creates its own
 * SimpleDateFormat in the default time zone, so no formatter state is shared between calls.
 */
package teacher.com.cn.photo.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	// 获取时与分
	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(time));
	}

	// 获取不含时的时间（yyyy-MM-dd）
	public static String getDateFromtimeNodayTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Long.valueOf throws NumberFormatException on a non-numeric string; the value is seconds,
		// hence the multiply by 1000.
		String d = format.format(new Date(Long.valueOf(time).longValue() * 1000l));
		return d;
	}

	// 转化时间（yy-MM-dd HH:mm）
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	// 获取精确到分的时间(有)
	public static String getDateFromtimeWithOutSS(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String d = format.format(new Date(Long.valueOf(time).longValue() * 1000l));
		return d;
	}

	// 获取精确到秒的时间
	public static String getDateFromtime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String d = format.format(new Date(Long.valueOf(time).longValue() * 1000l));
		return d;
	}

	// 获取当前时间
	public static String getNowTime() {
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");// 可以方便地修改日期格式
		String hehe = dateFormat.format(now);
		return hehe;
	}

	// 获取客户端当前时间（yyyy年MM月dd日  HH:mm:ss）
	public static String getCurrDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * Takes milliseconds and labels the time as today, yesterday or the day before, each with
	 * HH:mm; anything else, including future times, gets the full yy-MM-dd HH:mm form.
	 */
	public static String getChatTime(long timesamp) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		int temp;
		try {
			// Formatting to yyyy-MM-dd and parsing back cuts both dates to local midnight, so the
			// difference counts calendar days; rounding absorbs an hour lost or gained in a
			// daylight-saving change. For example, now on the 10th and a time on the 8th at 23:00
			// gives 2, so the result is "前天 23:00".
			temp = (int) Math.round((sdf.parse(sdf.format(today)).getTime()
					- sdf.parse(sdf.format(otherDay)).getTime()) / 86400000.0);
		} catch (ParseException e) {
			// -1 matches no case, so a parse failure falls back to the full format.
			temp = -1;
		}
		switch (temp) {
			case 0:
				result = "今天 " + getHourAndMin(timesamp);
				break;
			case 1:
				result = "昨天 " + getHourAndMin(timesamp);
				break;
			case 2:
				result = "前天 " + getHourAndMin(timesamp);
				break;
			default:
				result = getTime(timesamp);
				break;
		}
		return result;
	}

	/**
	 * Tests for the last 24 hours, not the same calendar day; the argument is in seconds.
	 */
	public static boolean isTodayAsk(String timesamp) {
		long t = Long.parseLong(timesamp);
		long time = System.currentTimeMillis() - (t * 1000);
		// The long divisions truncate before the float division. For 30 hours elapsed (108000000
		// ms) the steps give 1250, then 1.25, and ceil gives 2, so the result is false. A future
		// time gives a value ≤ 0 and so returns true.
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
		if (day <= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a relative "time ago" string from seconds; each unit is rounded up, so the next
	 * larger unit wins once it exceeds 1.
	 */
	public static String getTimeOfDouble(String timeStr) {
		StringBuffer sb = new StringBuffer();
		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - (t * 1000);
		// time / 1000 is already integer division, so ceil changes nothing here.
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
		// Worked case: 90 s elapsed gives minute 2, hour 1 and day 1, so the minute branch yields
		// "2分钟前". Elapsed of 1 s or less gives "刚刚".
		if (day - 1 > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String d = format.format(new Date(Long.valueOf(timeStr).longValue() * 1000l));
			sb.append(d);
		} else if (hour - 1 > 0) {
			sb.append(hour + "小时");
		} else if (minute - 1 > 0) {
			sb.append(minute + "分钟");
		} else if (mill - 1 > 0) {
			sb.append(mill + "秒");
		} else {
			sb.append("刚刚");
		}
		// The suffix is added only to relative forms; past one day the absolute date is returned
		// bare.
		if (!sb.toString().equals("刚刚") && day <= 1) {
			sb.append("前");
		}
		return sb.toString();
	}

	// 获取精确到时分的时间(有)
	public static String get_H_M_Fromtime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String d = format.format(new Date(Long.valueOf(time).longValue() * 1000l));
		return d;
	}

	/**
	 * 获得周几
	 *
	 * @param timeStamp 毫秒时间戳
	 * @param language  0 中文 1繁体 2英文
	 * @return 周几，无法识别时为空字符串
	 */
	public static String getDayOfWeek(String timeStamp, int language) {
		String weekOfDate = null;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(Long.parseLong(timeStamp)));
		// Calendar numbers days 1 for Sunday through 7 for Saturday, which the cases follow.
		int dayForWeek = c.get(Calendar.DAY_OF_WEEK);
		switch (dayForWeek) {
			case 1:
				// Any language value other than 0 or 1 yields English.
				weekOfDate = (language == 0) ? "周日" : (language == 1) ? "星期日"
						: "Sunday";
				break;
			case 2:
				weekOfDate = (language == 0) ? "周一" : (language == 1) ? "星期一"
						: "Monday";
				break;
			case 3:
				weekOfDate = (language == 0) ? "周二" : (language == 1) ? "星期二"
						: "Tuesday";
				break;
			case 4:
				weekOfDate = (language == 0) ? "周三" : (language == 1) ? "星期三"
						: "Wednesday";
				break;
			case 5:
				weekOfDate = (language == 0) ? "周四" : (language == 1) ? "星期四"
						: "Thursday";
				break;
			case 6:
				weekOfDate = (language == 0) ? "周五" : (language == 1) ? "星期五"
						: "Friday";
				break;
			case 7:
				weekOfDate = (language == 0) ? "周六" : (language == 1) ? "星期六"
						: "Saturday";
				break;
			default:
				weekOfDate = "";
				break;
		}
		return weekOfDate;
	}
}

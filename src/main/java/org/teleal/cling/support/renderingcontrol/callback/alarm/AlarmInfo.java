/*
 * Holds one alarm's settings as strings and enum states, and turns them into an AlarmInfo XML
 * document, which toString returns. The defaults are an enabled, one-time alarm with method Stop,
 * volume 50 and empty name, time, days and context. Static helpers format date-times as yyyy-MM-dd
 * HH:mm:ss strings. One of them gives a time offset from the current instant after shifting by the
 * local zone and daylight offsets.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class AlarmInfo implements Serializable {

	private String Name = "";
	private String Time = "";
	private String DaysSpecial = "";
	private String Context = "";
	/**
	 * Volume is kept as text; the int setter stores its decimal string, so setVolume(30) gives
	 * "30".
	 */
	private String Volume = "50";

	private AlarmEnable enable = AlarmEnable.Enable;
	private AlarmMethod method = AlarmMethod.Stop;
	private AlarmTrigger trigger = AlarmTrigger.Once;
	
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String Time) {
		this.Time = Time;
	}

	/**
	 * Stores the string unchanged, exactly like setTime; no conversion happens here.
	 */
	public void setUTCTime(String Time) {
		this.Time = Time;
	}

	/**
	 * Builds Time through the padded formatter, so month 3, day 5 and hour 7 come out as 03, 05
	 * and 07.
	 */
	private void setTime(int year, int month, int day,
			int hour, int min, int second) {
		Time = formatTime(year, month, day, hour, min, second);
	}

	public String getDaysSpecial() {
		return DaysSpecial;
	}

	public void setDaysSpecial(String DaysSpecial) {
		this.DaysSpecial = DaysSpecial;
	}

	public String getContext() {
		return Context;
	}

	public void setContext(String Context) {
		this.Context = Context;
	}

	public String getVolume() {
		return Volume;
	}

	public void setVolume(String Volume) {
		this.Volume = Volume;
	}
	public void setVolume(int Volume) {
		this.Volume = String.valueOf(Volume);
	}

	public AlarmEnable getEnable() {
		return enable;
	}

	public void setEnable(AlarmEnable enable) {
		this.enable = enable;
	}

	public AlarmMethod getMethod() {
		return method;
	}

	public void setMethod(AlarmMethod method) {
		this.method = method;
	}

	public AlarmTrigger getTrigger() {
		return trigger;
	}

	public void setTrigger(AlarmTrigger trigger) {
		this.trigger = trigger;
	}
	
	

	/**
	 * Returns the XML form, which SetAlarmQueue sends when given an AlarmInfo.
	 */
	@Override
	public String toString() {
		return convert2AlarmXml(this);
	}

	/**
	 * Each constant's state equals its name and is the text written into the Trigger element.
	 */
	public static enum AlarmTrigger {
		Once("Once"), EveryDay("EveryDay"), EveryWeek("EveryWeek"), EveryMonth(
				"EveryMonth");
		
		private AlarmTrigger(String trigger_state) {
			this.state = trigger_state;
		}

		private String state = "";

		public String getState() {
			return state;
		}
	}

	/**
	 * Each constant's state equals its name and is the text written into the Method element.
	 */
	public static enum AlarmMethod {
		RunScript("RunScript"), PlayUrl("PlayUrl"), PlayQueue("PlayQueue"), Stop(
				"Stop");

		private AlarmMethod(String method_state) {
			this.state = method_state;
		}

		private String state = "";

		public String getState() {
			return state;
		}

	}
	
	/**
	 * Enable is written as 1 and Disable as 0 in the Enable element.
	 */
	public static enum AlarmEnable{
		Enable("1"),Disable("0");
		
		private AlarmEnable(String state){
			this.state = state;
		}
		
		private String state = "";
		
		public String getState(){
			return this.state;
		}
	}

	/*-------------------------------Util Function-------------------------------------*/
	private static String formatTime(int year, int month, int day,
			int hour, int min, int second) {
		// Each part after the year gets a leading zero when it is 9 or less, so minute 5 gives 05
		// and minute 12 stays 12; the year is written as given and no part is range-checked.
		return new StringBuilder().append(year).append("-")
				.append(month > 9 ? month : "0" + month).append("-")
				.append(day > 9 ? day : "0" + day).append(" ")
				.append(hour > 9 ? hour : "0" + hour).append(":")
				.append(min > 9 ? min : "0" + min).append(":")
				.append(second > 9 ? second : "0" + second).toString();
	}

	private static String formatTime(long milliseconds) {
		// A new formatter is made per call and uses the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(milliseconds));
	}

	/**
	 * Adds the given milliseconds to the shifted current time, so 60000 gives one minute after it,
	 * as a formatted string.
	 */
	public static String getUTCTimeFromNow(long milliseconds) {
		long calendarMillis = getCalendarUTCMillis();
		return formatTime(calendarMillis + milliseconds);
	}

	/**
	 * Subtracts zone plus daylight offset from now; with a zone one hour ahead and no daylight
	 * saving, the millis are one hour earlier. Formatting them with a default-zone formatter then
	 * prints the UTC wall-clock time.
	 */
	public static long getCalendarUTCMillis() {
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
		cal.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return cal.getTimeInMillis();
	}
	
	/**
	 * Name and Context are escaped before insertion, so a name or play URL with markup characters
	 * keeps the XML structure; the other fields hold times, days, numbers and states.
	 */
	public static String convert2AlarmXml(AlarmInfo alarm)
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<AlarmInfo>");
		xml.append("<Name>"+XmlUtilPlayQueue.Encode(alarm.Name)+"</Name>");
		xml.append("<Time>"+alarm.Time+"</Time>");
		xml.append("<Trigger>"+alarm.getTrigger().getState()+"</Trigger>");
		xml.append("<DaysSpecial>"+alarm.DaysSpecial+"</DaysSpecial>");
		xml.append("<Method>"+alarm.getMethod().getState()+"</Method>");
		xml.append("<Context>"+XmlUtilPlayQueue.Encode(alarm.Context)+"</Context>");
		xml.append("<Volume>"+alarm.Volume+"</Volume>");
		xml.append("<Enable>"+alarm.getEnable().getState()+"</Enable>");
		xml.append("</AlarmInfo>");
		return xml.toString();
	}
	
	/**
	 * Serialises a fresh AlarmInfo, so the result holds the defaults: Trigger Once, Method Stop,
	 * Volume 50, Enable 1 and empty text fields.
	 */
	public static String convert2AlarmXmlDefault()
	{
		AlarmInfo alarm = new AlarmInfo();
		return convert2AlarmXml(alarm);
	}
}

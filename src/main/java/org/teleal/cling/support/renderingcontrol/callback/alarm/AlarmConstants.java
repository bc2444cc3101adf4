/*
 * Holds one shared, non-final string used as an alarm identifier.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

public class AlarmConstants {
	
	public static String TYPE_CLOSE_ALARM_ONTIME="定时关闭_queue_clock";//定时关闭队列的ID

}

/*
 * Holds the title, artist and album shared by download-task entries, each starting as an empty
 * string rather than null.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager.model;

/**
 * Common type of the speaker's download-task entries: the tasks still running and the finished
 * files.
 */
public abstract class BaseDownloadTaskItemInfo {
	public String album = "";
	public String title = "";
	public String artist = "";
}

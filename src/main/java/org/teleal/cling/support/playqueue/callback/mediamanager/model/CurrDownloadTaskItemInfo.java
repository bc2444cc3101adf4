/*
 * Plain data holder for a running download task. Strings start empty and numbers start at zero, so
 * a field left unset reads as empty or 0, never null.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager.model;

/**
 * A download task the speaker is still running (a Task of the current list).
 */
public class CurrDownloadTaskItemInfo extends BaseDownloadTaskItemInfo {
	public String playURL = "";
	public String taskID = "";
	public String fileName = "";
	public int force = 0;
	public int status = 0;
	public int code = 0;
	public int length = 0;
	public int content_length = 0;
	public int duration = 0;

	@Override
	public String toString() {
		// The output lists the inherited title, artist and album among the task's own fields.
		return "CurrDownloadTaskItemInfo [taskID=" + taskID + ", playURL=" + playURL + ", fileName=" + fileName
				+ ", title=" + title + ", artist=" + artist + ", album=" + album + ", force=" + force
				+ ", status=" + status + ", code=" + code + ", length=" + length + ", content_length="
				+ content_length + ", duration=" + duration + "]";
	}
}

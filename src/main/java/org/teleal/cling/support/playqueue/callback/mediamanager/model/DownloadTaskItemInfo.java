package org.teleal.cling.support.playqueue.callback.mediamanager.model;

/**
 * One Task of the speaker's download-task list.
 */
public class DownloadTaskItemInfo {
	public String playURL = "";
	public String taskID = "";
	public String fileName = "";
	public String album = "";
	public String title = "";
	public String artist = "";
	public int force = 0;
	public int status = 0;
	public int code = 0;
	public int length = 0;
	public int content_length = 0;
	public int duration = 0;

	@Override
	public String toString() {
		return "DownloadTaskItemInfo [taskID=" + taskID + ", playURL=" + playURL + ", fileName=" + fileName
				+ ", title=" + title + ", artist=" + artist + ", album=" + album + ", force=" + force
				+ ", status=" + status + ", code=" + code + ", length=" + length + ", content_length="
				+ content_length + ", duration=" + duration + "]";
	}
}

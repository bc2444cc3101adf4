/*
 * Data holder for a finished download. Its numeric fileID and path sit beside the inherited title,
 * artist and album, all starting empty or zero.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager.model;

/**
 * A file the speaker has finished downloading (an Item of the finished list).
 */
public class FinishDownloadTaskItemInfo extends BaseDownloadTaskItemInfo {
	public int fileID = 0;
	public String path = "";

	@Override
	public String toString() {
		return "FinishDownloadTaskItemInfo [fileID=" + fileID + ", title=" + title + ", artist=" + artist
				+ ", album=" + album + ", path=" + path + "]";
	}
}

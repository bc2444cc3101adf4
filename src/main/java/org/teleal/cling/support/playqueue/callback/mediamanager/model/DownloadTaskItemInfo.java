/*
 * Has the same fields as its parent. toString swaps the class-name prefix, turning
 * "CurrDownloadTaskItemInfo [taskID=..." into "DownloadTaskItemInfo [taskID=...".
 */
package org.teleal.cling.support.playqueue.callback.mediamanager.model;

/**
 * One Task of the speaker's download-task list: the fields of a task the speaker is running.
 */
public class DownloadTaskItemInfo extends CurrDownloadTaskItemInfo {

	@Override
	public String toString() {
		return "DownloadTaskItemInfo" + super.toString().substring("CurrDownloadTaskItemInfo".length());
	}
}

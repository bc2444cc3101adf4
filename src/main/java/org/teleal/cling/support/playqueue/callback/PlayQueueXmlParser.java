/*
 * Turns a queue context string received from the player back into a MusicTrack. It first undoes
 * the XML escaping with the same helper used when building queues, then unmarshals the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.MusicTrackUtil;

public class PlayQueueXmlParser {

	public static MusicTrack parseContextQueueMetadata(String itemQueueContext) {
		String queueContext = PlayQueueXmlCreator.XMLUtil.Decode(itemQueueContext);
		MusicTrack aTrack = MusicTrackUtil.unmarshall(queueContext);

		return aTrack;
	}

}

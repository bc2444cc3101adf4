/*
 * Produces the XML text that describes a backup play queue. One method writes a small PlayList
 * document straight from a ListInfoItem. The two others hand the item and its album list to
 * PlayQueueXmlCreator and return whatever it builds.
 */
package org.teleal.cling.support.playqueue.callback.backupqueue;

import com.bravevan.library.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class BackupQueueConstants {

    public static String getBackupQueueContext(ListInfoItem item) {
        // The elements are added with no whitespace between them. The result is one line that
        // begins <?xml version="1.0" ?><PlayList><ListName> and ends </ListInfo></PlayList>.
        StringBuffer contextQueue = new StringBuffer();
        contextQueue.append("<?xml version=\"1.0\" ?>");
        contextQueue.append("<PlayList>");
        // Name, Source and SearchUrl are first passed through getCommonStr and then through the
        // XML encoder. The five fields after them are joined into the text as they are, with no
        // encoding.
        contextQueue.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(item.Name)) + "</ListName>");
        contextQueue.append("<ListInfo>");
        contextQueue.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(item.Source)) + "</SourceName>");
        contextQueue.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(item.SearchUrl)) + "</SearchUrl>");
        contextQueue.append("<Quality>" + item.Quality + "</Quality>");
        contextQueue.append("<LastPlayIndex>" + item.LastPlayIndex + "</LastPlayIndex>");
        contextQueue.append("<TrackNumber>" + item.TrackNumber + "</TrackNumber>");
        contextQueue.append("<CurrentPage>" + item.currPage + "</CurrentPage>");
        contextQueue.append("<TotalPages>" + item.totalPage + "</TotalPages>");
        contextQueue.append("</ListInfo>");
        contextQueue.append("</PlayList>");
        return contextQueue.toString();
    }

    public static String getTTPODBackupQueueContext(final ListInfoItem infoItem, List<AlbumInfo> albumInfos) {
        return PlayQueueXmlCreator.createXml4CreateTTPODBackQueue(infoItem, albumInfos);
    }

    public static String getOtherCustomBackupQueueContext(final ListInfoItem infoItem, List<AlbumInfo> albumInfos) {
        return PlayQueueXmlCreator.createXml4CreateOtherCustomBackQueue(infoItem, albumInfos);
    }
}

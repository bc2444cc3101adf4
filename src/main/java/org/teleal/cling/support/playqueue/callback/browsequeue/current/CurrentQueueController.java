/*
 * Converts a current-play-queue XML string into a SourceCurrentQueueItem. A regex picks out the
 * list name, and every <TrackN> wrapper is renamed to <ListRoot>. The body of <Tracks> is then cut
 * into one slice per track. Each slice is parsed into an AlbumInfo either by AlbumHandler or, when
 * the input holds a qplay source, by parseQplayMetaData. Only tracks with a non-empty playUri are
 * kept.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.bravevan.library.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class CurrentQueueController {
	static final String ListRootStart = "<ListRoot>";
	static final String ListRootEnd = "</ListRoot>";
	static final String ListRoot = "ListRoot";

	/**
	 * 把currentPlayQueue xml 串,转成CURRENT list的SourceCurrentQueueItem对象
	 * */

	public static SourceCurrentQueueItem convert2CurrentQueueItem(
			String xml) {

		SourceCurrentQueueItem currentQueueItem = new SourceCurrentQueueItem();

		// 首先拿到外层ListName值
		String namePattern = "<PlayList>\r?\n?<ListName>(.*)</ListName>\r?\n?<ListInfo>"; // \r编码有的没有,而有的却又出现

		Pattern pn = Pattern.compile(namePattern, Pattern.MULTILINE
				| Pattern.DOTALL);
		Matcher mn = pn.matcher(xml);
		// Each match overwrites Name, so the last match is kept.
		while (mn.find()) {
			currentQueueItem.Name = mn.group(1);
		}

		// 把每个<TrackN>标签统一换成<ListRoot>
		String s = xml.replaceAll("<Track[0-9]+>", ListRootStart);
		s = s.replaceAll("</Track[0-9]+>", ListRootEnd);

		// With MULTILINE, <Tracks> must begin a line and </Tracks> must end one; DOTALL lets the
		// capture span the newlines in between.
		String itemPattern = "^<Tracks>(.*)</Tracks>$";

		Pattern p = Pattern.compile(itemPattern, Pattern.MULTILINE
				| Pattern.DOTALL); // ^ $ 匹配Mulitine相当于^\s*\n\z ,单行时只匹配头尾 MULTILINE匹配多行，否则单行头尾\n
		Matcher m = p.matcher(s);

		// Checked once on the whole string, so either every slice takes the qplay path or none
		// does.
		boolean isQplayMetadata=s.contains("<Source>qplay");//如果是qplay,则走另外玩

		while (m.find()) {
			String source = m.group(1);

			// 按</ListRoot>拆成每首歌一段
			String[] sourceAS = source.split(ListRootEnd);
			// For "\n<ListRoot>a</ListRoot>\n<ListRoot>b</ListRoot>\n", split drops the delimiter
			// and gives "\n<ListRoot>a", "\n<ListRoot>b" and "\n". The blank last piece is
			// skipped, and the others get </ListRoot> back so each forms one document.
			int len = sourceAS.length;

			for (int i = 0; i < len; i++) {
				String tmpSource=sourceAS[i];
				if (tmpSource.trim().length() > 0) {
					tmpSource = sourceAS[i] + ListRootEnd;
					if(isQplayMetadata){
						//要对每段Meta数据解析出
						AlbumInfo qplayInfo=parseQplayMetaData(tmpSource);
						if(qplayInfo!=null){
							currentQueueItem.tracksList.add(qplayInfo);
						}
					}else{
						// 解析一段,顺便拿到内部Meta值
						AlbumInfo albumInfo = new AlbumHandler(tmpSource).parse();

						if (albumInfo != null && albumInfo.playUri.length() > 0) {
							// 只有一个解析完,有URI才是正确的,就加入
							currentQueueItem.tracksList.add(albumInfo);
						}
					}
					
				}
			}
		}

		return currentQueueItem;
	}
	/**
	 * 解析单个qplay的Album数据
	 * @param sliceXml 特殊的qplay slice xml数据
	 * */
	public static AlbumInfo parseQplayMetaData(String sliceXml){
		try{
			AlbumInfo info = null;
			// Captures everything between <Metadata> and </Metadata> across lines; the capture is
			// run through Decode before conversion.
			Pattern p = Pattern.compile("<Metadata>\r?\n?(.*)\r?\n?</Metadata>\r?\n?", 
					Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.DOTALL);
			Matcher m = p.matcher(sliceXml);
			String meta = null;
			if (m.find()) {
				meta = m.group(1);				
			}
			
			// If <Source> is absent, indexOf returns -1, so the start becomes 7 and the end -1;
			// substring then throws, and the catch makes the method return null.
			int sourceStartIndex = sliceXml.indexOf("<Source>") + "<Source>".length();
			int sourceLastIndex = sliceXml.indexOf("</Source>");
			String source = sliceXml.substring(sourceStartIndex, sourceLastIndex);
			if (meta != null) {
				info = XmlAlbumInfo.convertQplayMeta2AlbumInfo(PlayQueueXmlCreator.XMLUtil.Decode(meta));
				// A result without playUri is dropped as null, like a slice with no Metadata
				// block.
				if (info != null && info.playUri.length() > 0) {
					info.sourceType = source;
					return info;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}

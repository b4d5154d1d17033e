package kr.co.galmenia.xmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds one logItem per FOLDER element from its NAME and FIRST children.
 */
public class ParserItemLogList {
	public ArrayList <logItem> list;
	
	public ParserItemLogList(byte[] stream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		factory = XmlPullParserFactory.newInstance();
		xpp = factory.newPullParser();
		xpp.setInput(new ByteArrayInputStream(stream), "UTF-8");

		int eventType = xpp.getEventType();
		
		list = new ArrayList <logItem>();
//		Name of the tag currently being read
		String s = null;
//		Log item currently being filled
		logItem i = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				s = xpp.getName();
				// Tag matching here ignores case; a FOLDER start tag begins a new item.
				if (s.equalsIgnoreCase("FOLDER")) {
					i = new logItem();
				}
				break;
				
			case XmlPullParser.TEXT:
				if (s != null) {
					// A NAME or FIRST tag outside any FOLDER leaves i null and throws
					// NullPointerException.
					if (s.equalsIgnoreCase("NAME")) {
						i.folderName = xpp.getText();
					} else if (s.equalsIgnoreCase("FIRST")) {
						i.thumbnailImageName = xpp.getText();
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				s = null;
				if (xpp.getName().equalsIgnoreCase("FOLDER")) {
					// Added only when the folder closes; a missing NAME or FIRST leaves that field
					// null.
					list.add(i);
					i = null;
				}
				break;
			}
			
			eventType = xpp.next();
		}
	}
	
	public class logItem {
		public String folderName;
		public String thumbnailImageName;
	}
}

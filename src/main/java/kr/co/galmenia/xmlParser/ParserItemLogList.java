/*
 * Turns an XML folder listing into logItem entries. A FOLDER start tag opens a new item, NAME and
 * FIRST text fill its folder name and thumbnail name, and the FOLDER end tag appends it to list.
 * Tags match without regard to case, and items are added in the order their folders close.
 */
package kr.co.galmenia.xmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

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
		String tagName = null;
//		Log item currently being filled
		logItem item = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = xpp.getName();
				// An item missing NAME or FIRST keeps null in that field.
				if (tagName.equalsIgnoreCase("FOLDER")) {
					item = new logItem();
				}
				break;
				
			case XmlPullParser.TEXT:
				if (tagName != null) {
					// A NAME or FIRST tag outside any FOLDER leaves item null and throws
					// NullPointerException.
					if (tagName.equalsIgnoreCase("NAME")) {
						item.folderName = xpp.getText();
					} else if (tagName.equalsIgnoreCase("FIRST")) {
						item.thumbnailImageName = xpp.getText();
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				tagName = null;
				// Uses the closing tag's own name, since tagName was just cleared.
				if (xpp.getName().equalsIgnoreCase("FOLDER")) {
					list.add(item);
					item = null;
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

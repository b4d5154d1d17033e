/*
 * Parses an XML listing into list, holding the text of each NAME element in document order, with
 * the tag matched without regard to case. The list is empty, not null, when no NAME element
 * appears.
 */
package kr.co.galmenia.xmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserItemLogDetailList {
	
	public ArrayList <String> list;
	
	public ParserItemLogDetailList(byte[] stream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		factory = XmlPullParserFactory.newInstance();
		xpp = factory.newPullParser();
		xpp.setInput(new ByteArrayInputStream(stream), "UTF-8");

		int eventType = xpp.getEventType();
		
		list = new ArrayList <String>();
//		Name of the tag currently being read
		String tagName = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = xpp.getName();
				break;
				
			case XmlPullParser.TEXT:
				// Only text directly after a NAME start tag is kept. tagName is reset on every end
				// tag, so text following </NAME> is skipped.
				if (tagName != null) {
					if (tagName.equalsIgnoreCase("NAME")) {
						list.add(xpp.getText());
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				tagName = null;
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

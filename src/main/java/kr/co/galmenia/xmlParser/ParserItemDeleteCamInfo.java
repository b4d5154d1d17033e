/*
 * Parses an XML response and keeps the integer text of its result element in resultCode, which
 * stays 0 when no such element appears.
 */
package kr.co.galmenia.xmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserItemDeleteCamInfo {
	
	public int resultCode;
	
	public ParserItemDeleteCamInfo(byte[] stream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		factory = XmlPullParserFactory.newInstance();
		xpp = factory.newPullParser();
		xpp.setInput(new ByteArrayInputStream(stream), "UTF-8");

		int eventType = xpp.getEventType();
		String tagName = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = xpp.getName();
				break;
			case XmlPullParser.TEXT:
				if (tagName != null && tagName.equals("result")) {
					resultCode = Integer.parseInt(xpp.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Clearing the tag on close means text after </result> is ignored. Text inside it
				// must be a bare integer, or parseInt throws NumberFormatException.
				tagName = null;
				break;
			}
			
			eventType = xpp.next();
		}
	}
}

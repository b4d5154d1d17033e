package kr.co.galmenia.xmlParser;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a login response: the overall result code plus one camItem per cam element.
 */
public class ParserItemLogin {
	public int resultCode;
	public ArrayList <camItem> camList;
	
	public ParserItemLogin(byte[] stream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;

		factory = XmlPullParserFactory.newInstance();
		xpp = factory.newPullParser();
		xpp.setInput(new ByteArrayInputStream(stream), "UTF-8");

		int eventType = xpp.getEventType();
		
		camList = new ArrayList <camItem>();
		String s = null;
		camItem i = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				s = xpp.getName();
				
				// Tag names are matched case-sensitively, unlike the log parsers.
				if (s.equals("cam")) {
					i = new camItem();
					// Every camItem starts with useLocal false; nothing in this parser sets it to
					// true.
					i.useLocal = false;
				}
				
				break;
				
			case XmlPullParser.TEXT:
				if (s != null) {
					if (s.equals("result")) {
						resultCode = Integer.parseInt(xpp.getText());
					} else if (s.equals("cntid")) {
						i.cntid = xpp.getText();
					} else if (s.equals("inip")) {
						i.inip = xpp.getText();
					} else if (s.equals("exip")) {
						i.exip = xpp.getText();
					} else if (s.equals("place")) {
						i.place = xpp.getText();
					} else if (s.equals("md")) {
						// md, mov, pic and sens must be integer text, or NumberFormatException
						// aborts the whole parse.
						i.md = Integer.parseInt(xpp.getText());
					} else if (s.equals("cport")) {
						i.cport = xpp.getText();
					} else if (s.equals("mov")) {
						i.mov = Integer.parseInt(xpp.getText());
					} else if (s.equals("pic")) {
						i.pic = Integer.parseInt(xpp.getText());
					} else if (s.equals("sens")) {
						i.sens = Integer.parseInt(xpp.getText());
					} else if (s.equals("mid")) {
						i.mid = xpp.getText();
					}
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				s = null;
				
				if (xpp.getName().equals("cam")) {
					// An item is listed only on </cam>, so a truncated document drops the last
					// camera.
					camList.add(i);
					i = null;
				}
				
				break;
			}
			
			eventType = xpp.next();
		}
	}
	
	public class camItem {
		public boolean useLocal;
		public String cntid;
		public String inip;
		public String exip;
		public String place;
		public int md;
		public String cport;
		public int mov;
		public int pic;
		public int sens;
		public String mid;
		/**
		 * Never filled by the parser; left for the caller to set.
		 */
		public Drawable thumb;
	}
}

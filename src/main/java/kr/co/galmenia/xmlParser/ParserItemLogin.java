/*
 * Parses a login response into resultCode and camList, with one camItem per cam element. A cam
 * start tag creates an item with useLocal false, the text of its child elements fills the matching
 * fields, and the cam end tag appends the item and clears it. Tag names are matched
 * case-sensitively. For example, <cam><cntid>A</cntid><md>1</md></cam> yields one item with cntid
 * "A" and md 1, with the other strings null and the other numbers 0.
 */
package kr.co.galmenia.xmlParser;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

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
		String tagName = null;
		camItem item = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = xpp.getName();
				
				if (tagName.equals("cam")) {
					item = new camItem();
					item.useLocal = false;
				}
				
				break;
				
			case XmlPullParser.TEXT:
				if (tagName != null) {
					// result is read wherever it appears. Any other listed field outside a cam
					// element finds item null and throws NullPointerException.
					if (tagName.equals("result")) {
						resultCode = Integer.parseInt(xpp.getText());
					} else if (tagName.equals("cntid")) {
						item.cntid = xpp.getText();
					} else if (tagName.equals("inip")) {
						item.inip = xpp.getText();
					} else if (tagName.equals("exip")) {
						item.exip = xpp.getText();
					} else if (tagName.equals("place")) {
						item.place = xpp.getText();
					} else if (tagName.equals("md")) {
						// md, mov, pic and sens must each hold a bare integer, or parseInt throws
						// NumberFormatException out of the constructor.
						item.md = Integer.parseInt(xpp.getText());
					} else if (tagName.equals("cport")) {
						item.cport = xpp.getText();
					} else if (tagName.equals("mov")) {
						item.mov = Integer.parseInt(xpp.getText());
					} else if (tagName.equals("pic")) {
						item.pic = Integer.parseInt(xpp.getText());
					} else if (tagName.equals("sens")) {
						item.sens = Integer.parseInt(xpp.getText());
					} else if (tagName.equals("mid")) {
						item.mid = xpp.getText();
					}
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				tagName = null;
				
				if (xpp.getName().equals("cam")) {
					camList.add(item);
					item = null;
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
		 * This parser never sets this field, so it stays null.
		 */
		public Drawable thumb;
	}
}

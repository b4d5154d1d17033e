/*
 * Collects request parameters as name-value pairs in insertion order, optionally replacing a value
 * with its MD5 hex digest.
 */
package kr.co.galmenia.httprequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PLHttpParams {
	ArrayList<NameValuePair> mParames;
	public PLHttpParams() {
		mParames = new ArrayList<NameValuePair>();
	}
	
	/**
	 * Returns the live list, not a copy, so later additions show in it.
	 */
	public ArrayList<NameValuePair> addParam(String key, String value) {
		mParames.add(new BasicNameValuePair(key, value));
		return mParames;
	}
	
	public ArrayList<NameValuePair> addParamWithMD5Value(String key, String value) {
		mParames.add(new BasicNameValuePair(key, getMD5( value )));
		return mParames;
	}
	
	public ArrayList<NameValuePair> getParams() {
		return mParames;
	}
	
	/**
	 * Hashes the input's bytes in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, giving 32 characters; if MD5 is unavailable the result is "".
	 */
	public String getMD5( String input ) {
		String result = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update( input.getBytes() );
			byte[] inputBuffer = md.digest();

			StringBuffer buf = new StringBuffer();
			for( int inx=0; inx<inputBuffer.length; inx++ )
				buf.append( String.format("%02x", 0xff & inputBuffer[inx]) );

			result = buf.toString();
		} catch ( NoSuchAlgorithmException e ){
			e.printStackTrace();
		}
		
		return result;
	}
}

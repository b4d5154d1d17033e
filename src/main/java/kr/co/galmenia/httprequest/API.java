/*
 * Builds PLHttpRequest objects for the camera service without sending them: each public method
 * fills a PLHttpParams, picks a URL and sets an apiTag that tells the replies apart. Login and
 * account-level calls go to the api_server string resource. Per-camera calls either go there with
 * the camera's cntid or go straight to the camera, at an address built from the loginSession entry
 * at the given index. Every per-camera method reads loginSession, so a login reply must be stored
 * there first and index must lie within camList. It also saves bitmaps as JPEG files and exposes
 * an MD5 helper.
 */
package kr.co.galmenia.httprequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.renratec.galmeniaLite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.galmenia.util.Log;
import kr.co.galmenia.xmlParser.ParserItemLogin;

/**
 * Client of the camera service. The account server (login, camera delete and settings) is at the
 * api_server setting; camera requests go to the chosen camera of loginSession.
 */
public class API {

	/** The last login reply; its camList is the camera list of the account. */
	public static ParserItemLogin loginSession;

	/**
	 * Single place where each request gets its tag and context; the tags used below are 0, 1, 3 to
	 * 9 and 16 to 18, each one different.
	 */
	private static PLHttpRequest request(Context context, String url, PLHttpParams params, int apiTag) {
		PLHttpRequest request = new PLHttpRequest(url, params);
		request.apiTag = apiTag;
		request.setreachabilityContext(context);
		return request;
	}

	private static String server(Context context) {
		return context.getString(R.string.api_server);
	}

	/** Camera settings are sent to the account server with the camera's cntid. */
	private static PLHttpRequest setting(Context context, String path, int index, String key, boolean on, int apiTag) {
		PLHttpParams params = new PLHttpParams();
		// Throws when loginSession is null or index is outside camList. Example: settingSound(ctx,
		// 0, true) sends camera 0's cntid and on=1 to the server plus "/siren" with tag 4.
		params.addParam("cntid", loginSession.camList.get(index).cntid);
		params.addParam(key, on ? "1" : "0");
		return request(context, server(context) + path, params, apiTag);
	}

	/** The camera's address: its inner IP when useLocal is set or local is asked for, else its outer IP. */
	private static String camAddress(int index, boolean local) {
		ParserItemLogin.camItem cam = loginSession.camList.get(index);
		// useLocal on the camera wins over local=false. Example: inip "a", exip "b", cport 80,
		// useLocal false, local false gives "b:80"; setting either flag gives "a:80".
		return (local || cam.useLocal ? cam.inip : cam.exip) + ":" + cam.cport;
	}

	private static String camURL(String scheme, int index, boolean local) {
		return scheme + "://" + camAddress(index, local) + "/cam/" + loginSession.camList.get(index).cntid;
	}

	private static String encode(String value) {
		try {
			// Every Java platform supports UTF-8, so the fallback to the unencoded value is not
			// expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static PLHttpRequest login(Context context, String id, String pwd) {
		PLHttpParams params = new PLHttpParams();
		// A null id or pwd leaves that parameter out instead of sending it empty; pwd goes through
		// addParamWithMD5Value instead of being added as given.
		if (id != null) {
			params.addParam("id", encode(id));
		}
		if (pwd != null) {
			params.addParamWithMD5Value("pwd", pwd);
		}
		return request(context, server(context) + "/login", params, 0);
	}

	public static PLHttpRequest deleteCamInfo(Context context, String id, String cntid) {
		PLHttpParams params = new PLHttpParams();
		params.addParam("id", encode(id));
		params.addParam("cntid", cntid);
		return request(context, server(context) + "/deletecam", params, 1);
	}

	public static PLHttpRequest settingMotionAlert(Context context, int index, boolean on) {
		return setting(context, "/setting", index, "md", on, 3);
	}

	public static PLHttpRequest settingSound(Context context, int index, boolean on) {
		return setting(context, "/siren", index, "on", on, 4);
	}

	public static PLHttpRequest settingMovie(Context context, int index, boolean on) {
		return setting(context, "/setting", index, "mov", on, 5);
	}

	public static PLHttpRequest settingPicture(Context context, int index, boolean on) {
		return setting(context, "/setting", index, "pic", on, 6);
	}

	public static PLHttpRequest restartRtsp(Context context, int index, boolean on) {
		return setting(context, "/restart", index, "rtsp", on, 9);
	}

	public static PLHttpRequest settingDeleteLog(Context context, int index, String folderName) {
		PLHttpParams params = new PLHttpParams();
		params.addParam("folder", encode(folderName));
		// Log, delete-log and capture requests go to the camera itself, not the account server,
		// always with local false.
		return request(context, camURL("http", index, false) + "/deletelog", params, 7);
	}

	public static PLHttpRequest settingDeleteLogALL(Context context, int index) {
		return request(context, camURL("http", index, false) + "/deletelogall", new PLHttpParams(), 8);
	}

	public static PLHttpRequest logList(Context context, int index) {
		return request(context, camURL("http", index, false) + "/log", new PLHttpParams(), 16);
	}

	public static PLHttpRequest logDetailList(Context context, int index, String folderName) {
		return request(context, camURL("http", index, false) + "/log/" + encode(folderName), new PLHttpParams(), 17);
	}

	public static PLHttpRequest getImageCapture(Context context, int index) {
		return request(context, getImageCapturUrl(context, index, false), new PLHttpParams(), 18);
	}

	public static String getImageCapturUrl(Context context, int index, boolean local) {
		return camURL("http", index, local) + "/capture";
	}

	public static String getRTSPStreamingURL(int index) {
		return camURL("rtsp", index, false) + "/live";
	}

	/** The address of the camera's motion log: "http://ip:port". */
	public static String getLogIPORT(int index) {
		return "http://" + camAddress(index, false);
	}

	public static String getlogImageURL(String sessIP, String folderName, int index, String imageName) {
		return sessIP + "/cam/" + loginSession.camList.get(index).cntid + "/log/" + encode(folderName) + "/"
				+ encode(imageName);
	}

	/** Saves the bitmap as fileName.jpg in the pictures folder; false when there is none or it can't be written. */
	public static boolean imageSave(Context context, Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		// If the folder cannot be made, opening the stream throws IOException and the method
		// returns false.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName + ".jpg"));
			// Quality 100 is the highest JPEG quality; compress's own boolean is not read, so true
			// means the file was opened and closed without an IOException.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			Log.e("API", "imageSave: " + e);
			return false;
		}
	}

	/**
	 * Borrows the MD5 routine of PLHttpParams through a new instance that holds no parameters.
	 */
	public static String getMd5(String value) {
		return new PLHttpParams().getMD5(value);
	}
}

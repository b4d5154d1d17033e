/*
 * Stand-in for the camera account server and for the cameras themselves, which can't be had
 * here. A small HTTP server on this machine that serves exactly the requests of
 * kr.co.galmenia.httprequest.API (README lists them), computing every reply from the request and
 * its data: accounts.properties and the images under cam/ in its data folder.
 */
package stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class CameraService {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18080;
	static final String[] CAM_FIELDS = { "cntid", "place", "inip", "exip", "cport", "md", "mov", "pic", "sens", "mid" };

	private final Properties data = new Properties();
	private final Map<String, List<String>> accountCams = new HashMap<String, List<String>>();
	private final Map<String, byte[]> captures = new HashMap<String, byte[]>();
	/** Per camera: folder name to its images, name to JPEG bytes, in name order. */
	private final Map<String, TreeMap<String, TreeMap<String, byte[]>>> logs = new HashMap<String, TreeMap<String, TreeMap<String, byte[]>>>();
	private final Map<String, Boolean> sirens = new HashMap<String, Boolean>();
	private HttpServer server;

	public CameraService(File dataDir) throws IOException {
		InputStream in = new FileInputStream(new File(dataDir, "accounts.properties"));
		data.load(in);
		in.close();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("account.") && name.endsWith(".password")) {
				String id = name.substring(8, name.length() - 9);
				List<String> cams = new ArrayList<String>();
				for (String cntid : data.getProperty("account." + id + ".cams", "").split(",")) {
					if (!cntid.trim().isEmpty()) {
						cams.add(cntid.trim());
					}
				}
				accountCams.put(id, cams);
			}
		}
		File[] camDirs = new File(dataDir, "cam").listFiles();
		for (File camDir : camDirs == null ? new File[0] : camDirs) {
			File capture = new File(camDir, "capture.jpg");
			if (capture.exists()) {
				captures.put(camDir.getName(), Files.readAllBytes(capture.toPath()));
			}
			TreeMap<String, TreeMap<String, byte[]>> folders = new TreeMap<String, TreeMap<String, byte[]>>();
			File[] folderDirs = new File(camDir, "log").listFiles();
			for (File folder : folderDirs == null ? new File[0] : folderDirs) {
				TreeMap<String, byte[]> images = new TreeMap<String, byte[]>();
				for (File image : folder.listFiles()) {
					images.put(image.getName(), Files.readAllBytes(image.toPath()));
				}
				folders.put(folder.getName(), images);
			}
			logs.put(camDir.getName(), folders);
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Whether the siren of a camera is on, as the last siren request left it. */
	public boolean isSirenOn(String cntid) {
		return Boolean.TRUE.equals(sirens.get(cntid));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		String cntid = query.get("cntid");
		if (path[0].equals("login")) {
			send(exchange, 200, "text/xml", login(query.get("id"), query.get("pwd")).getBytes("UTF-8"));
		} else if (path[0].equals("deletecam")) {
			List<String> cams = accountCams.get(query.get("id"));
			if (cams != null && cams.remove(cntid)) {
				sendXml(exchange, "<delete><result>1</result></delete>");
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} else if (!path[0].equals("cam") && data.getProperty("cam." + cntid + ".place") == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else if (path[0].equals("setting")) {
			for (String field : new String[] { "md", "mov", "pic" }) {
				if (query.containsKey(field)) {
					data.setProperty("cam." + cntid + "." + field, query.get(field));
				}
			}
			sendXml(exchange, "<setting><result>1</result></setting>");
		} else if (path[0].equals("siren")) {
			sirens.put(cntid, "1".equals(query.get("on")));
			sendXml(exchange, "<siren><result>1</result></siren>");
		} else if (path[0].equals("restart")) {
			sendXml(exchange, "<restart><result>1</result></restart>");
		} else if (path[0].equals("cam") && path.length >= 3) {
			camera(exchange, path, query);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private String login(String id, String pwd) throws IOException {
		int result;
		if (id == null || pwd == null || id.isEmpty() || pwd.isEmpty()) {
			result = -2;
		} else if (!accountCams.containsKey(id)) {
			result = -1;
		} else if (!md5(data.getProperty("account." + id + ".password")).equals(pwd)) {
			result = 0;
		} else {
			result = 1;
		}
		StringBuilder xml = new StringBuilder("<login><result>" + result + "</result>");
		if (result == 1) {
			for (String cntid : accountCams.get(id)) {
				xml.append("<cam>");
				for (String field : CAM_FIELDS) {
					String value = field.equals("cntid") ? cntid : data.getProperty("cam." + cntid + "." + field);
					xml.append("<" + field + ">" + escape(value) + "</" + field + ">");
				}
				xml.append("</cam>");
			}
		}
		return xml.append("</login>").toString();
	}

	/** /cam/{cntid}/capture, /log, /log/{folder}, /log/{folder}/{image}, /deletelog, /deletelogall */
	private void camera(HttpExchange exchange, String[] path, Map<String, String> query) throws IOException {
		TreeMap<String, TreeMap<String, byte[]>> folders = logs.get(path[1]);
		if (folders == null) {
			folders = new TreeMap<String, TreeMap<String, byte[]>>();
			logs.put(path[1], folders);
		}
		String action = path[2];
		if (action.equals("capture") && captures.containsKey(path[1])) {
			send(exchange, 200, "image/jpeg", captures.get(path[1]));
		} else if (action.equals("deletelogall")) {
			folders.clear();
			sendXml(exchange, "<delete><result>1</result></delete>");
		} else if (action.equals("deletelog") && folders.remove(query.get("folder")) != null) {
			sendXml(exchange, "<delete><result>1</result></delete>");
		} else if (action.equals("log") && path.length == 3 && !folders.isEmpty()) {
			StringBuilder xml = new StringBuilder("<loglist>");
			for (Map.Entry<String, TreeMap<String, byte[]>> folder : folders.entrySet()) {
				xml.append("<folder><name>" + escape(folder.getKey()) + "</name><first>"
						+ escape(folder.getValue().firstKey()) + "</first></folder>");
			}
			sendXml(exchange, xml.append("</loglist>").toString());
		} else if (action.equals("log") && path.length == 4 && folders.containsKey(decode(path[3]))) {
			StringBuilder xml = new StringBuilder("<log>");
			for (String image : folders.get(decode(path[3])).keySet()) {
				xml.append("<name>" + escape(image) + "</name>");
			}
			sendXml(exchange, xml.append("</log>").toString());
		} else if (action.equals("log") && path.length == 5 && folders.containsKey(decode(path[3]))
				&& folders.get(decode(path[3])).containsKey(decode(path[4]))) {
			send(exchange, 200, "image/jpeg", folders.get(decode(path[3])).get(decode(path[4])));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The MD5 text of the app's PLHttpParams.getMD5: each byte in hex, without leading zeros. */
	static String md5(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
				hex.append(String.format("%02x", 0xff & b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
		}
		return query;
	}

	private static String decode(String text) throws IOException {
		return URLDecoder.decode(text, "UTF-8");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

/*
 * Tests Downloader against a local HTTP server on port 18082 that serves a 3000-byte patterned
 * body and records each request's Range header. Each download call builds a Downloader with tag 7,
 * an expected total of 3000 bytes per name and a downloads folder under the app's files directory.
 * It runs the Downloader over the given names and drives the looper until a second listener event
 * arrives. The listener methods append started, finished and error events in order and keep the
 * last progress byte count, which the tests compare as strings. Cases cover plain downloads,
 * resuming or restarting existing files depending on the server's reply, and response-code and
 * offline errors.
 */
package kr.co.galmenia.httprequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest implements Downloader.OnDownloadListener {
	/**
	 * Filled in startServer with (i * 7) cut to a byte, so an offset error shows in the content
	 * compare; byte 40 is 280, stored as 24.
	 */
	private static final byte[] BODY = new byte[3000];
	private HttpServer server;
	/**
	 * Entries look like "partial.bin bytes=1000-", or "a.bin null" when no Range was sent.
	 */
	private final List<String> ranges = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();
	private long lastDownloaded;
	private File dir;
	private Application app;

	/**
	 * Serves BODY at /files/{name}: a Range from 0 to its end as 206, "changed" answers 412 to any
	 * Range, "whole" ignores the Range and sends all of BODY as 200.
	 */
	private void serve(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		ranges.add(name + " " + range);
		// whole.bin is served from byte 0 whatever its Range says.
		boolean whole = range == null || name.equals("whole.bin");
		// Dropping every non-digit turns a header "bytes=N-" into N.
		int from = whole ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		if (name.equals("missing.bin")) {
			exchange.sendResponseHeaders(404, -1);
		} else if (range != null && name.equals("changed.bin")) {
			exchange.sendResponseHeaders(412, -1);
		} else if (from >= BODY.length) {
			exchange.sendResponseHeaders(416, -1);
		} else {
			// The length is what is left: a range from 1000 sends the last 2000 bytes with 206.
			exchange.sendResponseHeaders(whole ? 200 : 206, BODY.length - from);
			exchange.getResponseBody().write(BODY, from, BODY.length - from);
		}
		exchange.close();
	}

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < BODY.length; i++) {
			BODY[i] = (byte) (i * 7);
		}
		app = RuntimeEnvironment.getApplication();
		dir = new File(app.getFilesDir(), "downloads");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18082), 0);
		server.createContext("/files/", exchange -> serve(exchange));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void download(String... names) throws Exception {
		// The expected total is 3000 times the number of names, for example 12000 for four files.
		Downloader downloader = new Downloader(app, BODY.length * names.length, dir.getPath(), "http://127.0.0.1:18082/files", 7);
		downloader.setOnDownloadListener(this);
		downloader.execute(names);
		// Two events are a start plus either a finish or an error.
		Host.runUntil(() -> events.size() > 1);
	}

	private void write(String name, byte[] content) throws IOException {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), content);
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	@Test
	public void downloadsTheNamedFilesReportingProgress() throws Exception {
		download("a.bin", "b.bin");

		// 6000 is two files of 3000 bytes each.
		assertEquals("[started 7, finished 7 6000]", events.toString());
		assertArrayEquals(BODY, read("a.bin"));
		assertArrayEquals(BODY, read("b.bin"));
		assertEquals(6000, lastDownloaded);
	}

	@Test
	public void resumesPartialFileStartsOverOn412Or200AndSkipsOn416() throws Exception {
		// The existing files choose the server's reply: partial.bin resumes at 1000 and gets 206,
		// complete.bin asks from 3000 and gets 416, changed.bin gets 412, and whole.bin gets 200
		// with the full body.
		write("partial.bin", Arrays.copyOf(BODY, 1000));
		write("changed.bin", new byte[] { 1, 2, 3 });
		write("complete.bin", BODY);
		write("whole.bin", Arrays.copyOf(BODY, 1000));

		download("partial.bin", "complete.bin", "changed.bin", "whole.bin");

		// 12000 is four names of 3000 bytes each.
		assertEquals("[started 7, finished 7 12000]", events.toString());
		// After a 200 or a 412 the file must be replaced by the body, not appended to what was
		// already there.
		assertArrayEquals(BODY, read("whole.bin"));
		assertTrue(ranges.contains("partial.bin bytes=1000-"));
		assertArrayEquals(BODY, read("partial.bin"));
		assertArrayEquals(BODY, read("changed.bin"));
		assertTrue(ranges.contains("complete.bin bytes=3000-"));
	}

	@Test
	public void reportsResponseCodeAndOfflineErrors() throws Exception {
		download("missing.bin");
		assertEquals("[started 7, error 7 " + Downloader.DOWNLOAD_ERROR_RESPONSECODE + "]", events.toString());

		events.clear();
		// With no active network, the next download must end with the no-connection error.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		download("a.bin");
		assertEquals("[started 7, error 7 " + Downloader.DOWNLOAD_ERROR_NOTCONNECTION_INTERNET + "]", events.toString());
	}

	@Override
	public void onDownloadFinished(Integer tag, long size) {
		events.add("finished " + tag + " " + size);
	}

	@Override
	public void onDownloadStarted(Integer tag) {
		events.add("started " + tag);
	}

	@Override
	public void onDownloadError(Integer tag, int errorType) {
		events.add("error " + tag + " " + errorType);
	}

	@Override
	public void onDownloadingCondition(Integer tag, String fileName, int count, int detailCnt, long totalBytes,
			long downloadedBytes, int percent) {
		lastDownloaded = downloadedBytes;
	}
}

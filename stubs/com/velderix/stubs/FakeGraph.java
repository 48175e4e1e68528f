/*
 * Stand-in for Facebook's Graph servers, which can't be reached here: it takes the https
 * connections that the SDK opens to facebook.com, keeps what each sent, and answers with the JSON
 * that a test set for its path (me, me/photos, ...). Other hosts stay unreachable.
 */
package com.velderix.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class FakeGraph extends URLStreamHandler {
	public static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
	/** "METHOD path" then the request body, one entry a request. */
	public static final List<String> SENT = new CopyOnWriteArrayList<>();

	public static void install() {
		ANSWERS.clear();
		SENT.clear();
		try {
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new FakeGraph() : null);
		} catch (Error alreadyInstalled) {
			// One factory a JVM: the first test installed it.
		}
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		if (!url.getHost().endsWith("facebook.com")) {
			throw new UnknownHostException(url.getHost());
		}
		final String path = url.getPath().replaceFirst("^/v[0-9.]+/", "").replaceFirst("^/", "");
		return new HttpURLConnection(url) {
			private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
			private boolean mAnswered;

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}

			@Override
			public OutputStream getOutputStream() {
				return mBody;
			}

			@Override
			public int getResponseCode() {
				if (!mAnswered) {
					mAnswered = true;
					SENT.add(getRequestMethod() + " " + path + "\n" + body());
				}
				return ANSWERS.containsKey(path) ? HTTP_OK : HTTP_NOT_FOUND;
			}

			/** The request body, unzipped where the SDK compressed it. */
			private String body() {
				try {
					InputStream in = new ByteArrayInputStream(mBody.toByteArray());
					if (mBody.size() > 0 && "gzip".equals(getRequestProperty("Content-Encoding"))) {
						in = new GZIPInputStream(in);
					}
					return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(ANSWERS.get(path).getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public InputStream getErrorStream() {
				String error = "{\"error\":{\"message\":\"Unknown path " + path + "\",\"code\":803}}";
				return new ByteArrayInputStream(error.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}

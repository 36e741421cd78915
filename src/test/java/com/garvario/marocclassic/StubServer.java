package com.garvario.marocclassic;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves stubs/www over loopback on the port the sample playlists name, as the README's static
 * server does when the program is started.
 */
final class StubServer implements AutoCloseable
{
	static final int PORT = 8089;
	static final String BASE = "http://localhost:" + PORT + "/";

	private final HttpServer server;

	StubServer() throws IOException
	{
		final File root = new File("stubs/www");
		server = bind();
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/**
	 * Another test run on this machine may hold the port for a moment: wait for it, up to a minute.
	 */
	private static HttpServer bind() throws IOException
	{
		for (int attempt = 0; ; attempt++) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			}
			catch (BindException e) {
				if (attempt == 600)
					throw e;
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	private static String contentType(String name)
	{
		if (name.endsWith(".html"))
			return "text/html";
		if (name.endsWith(".xml"))
			return "application/rss+xml";
		if (name.endsWith(".wav"))
			return "audio/x-wav";
		return "application/octet-stream";
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}

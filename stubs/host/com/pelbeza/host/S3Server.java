// Stands in for the S3 storage the course zips are downloaded from: path-style GET of objects on loopback, no auth.
package com.pelbeza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * GET /bucket/key answers the file root/bucket/key with its length and a quoted MD5 hex ETag (the
 * client checks the content against it); a missing key gets S3's NoSuchKey error. Signatures are
 * not checked.
 */
public final class S3Server {

	public static final int PORT = 18090;

	private final File root;

	public S3Server(File root) {
		this.root = root;
	}

	/** Starts serving on 127.0.0.1 at the port; a BindException means the port is taken. */
	public void start(int port) throws IOException {
		HttpServer server = Host.server(port);
		server.createContext("/", this::serve);
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		if (!file.isFile()) {
			SyncServer.answer(exchange, 404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("ETag", "\"" + SyncServer.md5(data) + "\"");
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}

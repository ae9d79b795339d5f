// Stands in for the S3 storage the course zips are downloaded from: path-style GET of objects on loopback, no auth.
package com.pelbeza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executors;

/**
 * GET /bucket/key answers the file root/bucket/key with its length and a quoted MD5 hex ETag (the
 * client checks the content against it); a missing key gets S3's NoSuchKey error. Signatures are
 * not checked.
 */
public final class S3Server {

	public static final int PORT = 18090;

	private final File root;
	private HttpServer server;

	public S3Server(File root) {
		this.root = root;
	}

	/** Starts serving on 127.0.0.1 at the port; a BindException means the port is taken. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "s3-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		if (!"GET".equals(exchange.getRequestMethod())) {
			error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
			return;
		}
		if (!file.isFile()) {
			error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("ETag", "\"" + md5(file) + "\"");
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
		byte[] data = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><RequestId>0</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String md5(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Starts the loopback stand-ins of the app's servers (sync server and S3 storage) for tests and the start command.
package com.pelbeza.host;

import com.pelbeza.android.course.CourseManager;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.BindException;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Host.start() starts, once per JVM, the sync server on 127.0.0.1:18089 (accounts from
 * stubs/sync/accounts.txt) and the S3 storage on 127.0.0.1:18090, which serves the course zip
 * downloads.example/mobile/pelbeza_mobile_course_20110713_A1_fr.zip made at start from
 * stubs/course/ and protected with the app key. Paths are relative to the project root, the
 * working directory of the tests.
 */
public final class Host {

	public static final String BUCKET = "downloads.example";
	public static final String COURSE = "pelbeza_mobile_course_20110713_A1_fr";
	public static final String COURSE_KEY = "mobile/" + COURSE + ".zip";

	/** Set once the servers run; seen by every class loader of the JVM. */
	private static final String STARTED = "com.pelbeza.host.started";

	private Host() {
	}

	public static void start() {
		// System.class is the same object for every class loader, unlike Host.class.
		synchronized (System.class) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			try {
				try {
					new SyncServer(new File("stubs/sync/accounts.txt")).start(SyncServer.PORT);
				} catch (BindException e) {
					System.err.println("Host: port " + SyncServer.PORT + " in use, taking the sync server as running");
				}
				File store = Files.createTempDirectory("pelbeza-s3").toFile();
				File zip = new File(store, BUCKET + "/" + COURSE_KEY);
				makeCourseZip(new File("stubs/course/" + COURSE), zip);
				// Removed at exit, the deepest first.
				store.deleteOnExit();
				zip.getParentFile().getParentFile().deleteOnExit();
				zip.getParentFile().deleteOnExit();
				zip.deleteOnExit();
				try {
					new S3Server(store).start(S3Server.PORT);
				} catch (BindException e) {
					System.err.println("Host: port " + S3Server.PORT + " in use, taking the S3 storage as running");
				}
			} catch (Exception e) {
				throw new IllegalStateException("Host: could not start the stand-ins", e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	/** An HTTP server on 127.0.0.1 at the port, answering on daemon threads. */
	static HttpServer server(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "stand-in server");
			thread.setDaemon(true);
			return thread;
		}));
		return server;
	}

	/** Zips the folder (with the folder itself at the top), encrypted with the app key. */
	static void makeCourseZip(File folder, File zip) throws Exception {
		zip.getParentFile().mkdirs();
		zip.delete();
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(CourseManager.getInstance().getAppKey());
		new ZipFile(zip).addFolder(folder, parameters);
	}
}

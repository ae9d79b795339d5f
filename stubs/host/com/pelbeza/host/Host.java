// Starts the loopback stand-ins of the app's servers (sync server and S3 storage) for tests and the start command.
package com.pelbeza.host;

import com.pelbeza.android.course.CourseManager;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Host.start() starts, once per JVM, the sync server on 127.0.0.1:18089 (accounts from
 * stubs/sync/accounts.txt) and, for the S3 storage, S3Proxy (Maven Central's org.gaul:s3proxy, put
 * in target/s3proxy by the build) on 127.0.0.1:18090 in memory, holding the course zip
 * downloads.example/mobile/pelbeza_mobile_course_20110713_A1_fr.zip made at start from stubs/course/
 * and protected with the app key. Paths are relative to the project root, the working directory of
 * the tests.
 */
public final class Host {

	public static final String S3 = "http://127.0.0.1:18090";
	public static final String BUCKET = "downloads.example";
	public static final String COURSE = "pelbeza_mobile_course_20110713_A1_fr";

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
				startS3();
			} catch (Exception e) {
				throw new IllegalStateException("Host: could not start the stand-ins", e);
			}
			// The property is set only after both servers have started, so after a failure a later
			// call tries again.
			System.setProperty(STARTED, "true");
		}
	}

	/** Runs S3Proxy until the JVM ends and stores the course zip in it. */
	private static void startS3() throws Exception {
		File work = Files.createTempDirectory("pelbeza-s3").toFile();
		File settings = new File(work, "s3proxy.conf");
		Files.write(settings.toPath(), ("s3proxy.endpoint=" + S3 + "\ns3proxy.authorization=none\n"
				+ "jclouds.provider=transient\njclouds.identity=local\njclouds.credential=local\n").getBytes());
		Process s3proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				"target/s3proxy/s3proxy.jar", "--properties", settings.getPath())
				.redirectErrorStream(true).redirectOutput(new File(work, "s3proxy.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			s3proxy.destroy();
			for (File file : work.listFiles()) file.delete();
			work.delete();
		}));
		File zip = new File(work, COURSE + ".zip");
		makeCourseZip(new File("stubs/course/" + COURSE), zip);
		// Creating the bucket doubles as the readiness check: put gives 0 until S3Proxy accepts
		// connections, and 300 tries 100 ms apart allow about 30 seconds.
		for (int tries = 0; put(BUCKET, null) != 200; tries++) {
			if (tries == 300) throw new IllegalStateException("S3Proxy did not start, see " + work);
			Thread.sleep(100);
		}
		put(BUCKET + "/mobile/" + zip.getName(), Files.readAllBytes(zip.toPath()));
	}

	/** PUT of a bucket (no data) or an object; the status, or 0 while nothing answers. */
	private static int put(String path, byte[] data) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(S3 + "/" + path).openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			if (data != null) out.write(data);
			return connection.getResponseCode();
		} catch (java.net.ConnectException e) {
			return 0;
		} finally {
			connection.disconnect();
		}
	}

	/** Zips the folder (with the folder itself at the top), encrypted with the app key. */
	static void makeCourseZip(File folder, File zip) throws Exception {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(CourseManager.getInstance().getAppKey());
		new ZipFile(zip).addFolder(folder, parameters);
	}
}

// Stands in for the course's sync and licence server (progress sync and voucher check) on loopback.
package com.pelbeza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * POST /sync: the app's progress request (root sync: berries, lus, email, pw as the MD5 hex of the
 * password). For a known account with the right password the sent progress is merged with what was
 * kept for that account (berries: the larger; learning units: union by luid, each flag the larger)
 * and the merge is kept and answered as a progress. A wrong email or password gets an error answer.
 * POST /voucher: refuses every voucher, as the licence server does for an unknown code.
 * The accounts come from a file, one a line: email, MD5 hex of the password, user name, separated by
 * tabs (stubs/sync/accounts.txt has marie@example.com / secret1 and paul@example.com / secret2).
 */
public final class SyncServer {

	public static final int PORT = 18089;
	/** The shared secret the app holds (CourseManager.getHashSalt()). */
	public static final String SALT = "YOUR_HASH_SALT";

	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final Map<String, Kept> kept = new HashMap<String, Kept>();

	/** Progress kept for one account. */
	private static final class Kept {
		int berries;
		final Map<String, Integer[]> lus = new LinkedHashMap<String, Integer[]>();
	}

	public SyncServer(File accountsFile) throws IOException {
		for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			// Lines that start with # or have fewer than three tab fields are skipped; emails are
			// lowercased so logins match in any case, and a repeated email keeps its last line.
			if (fields.length >= 3 && !line.startsWith("#")) {
				accounts.put(fields[0].trim().toLowerCase(), new String[] { fields[1].trim(), fields[2].trim() });
			}
		}
	}

	/** Starts serving on 127.0.0.1 at the port; a BindException means the port is taken. */
	public void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "sync server");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/sync", this::handleSync);
		server.createContext("/voucher", this::handleVoucher);
		server.start();
	}

	private void handleSync(HttpExchange exchange) throws IOException {
		Document request;
		try {
			request = parse(exchange.getRequestBody());
		} catch (Exception e) {
			answer(exchange, 400, "<error>bad request</error>");
			return;
		}
		Element root = request.getDocumentElement();
		String email = text(root, "email");
		String pw = text(root, "pw");
		String[] account = email == null ? null : accounts.get(email.trim().toLowerCase());
		// Hex digits are compared ignoring case; a failed login still gets status 200, with the
		// error in the body.
		if (account == null || pw == null || !account[0].equalsIgnoreCase(pw.trim())) {
			answer(exchange, 200, "<error>invalid login</error>");
			return;
		}

		String body;
		try {
			body = merge(email.trim().toLowerCase(), root, account[1]);
		} catch (NumberFormatException e) {
			answer(exchange, 400, "<error>bad request</error>");
			return;
		}
		answer(exchange, 200, body);
	}

	/** Merges the sent progress into the one kept for the account and answers the merge. */
	private String merge(String key, Element root, String userName) {
		StringBuilder xml = new StringBuilder();
		// Requests are handled on a cached thread pool, so merges for every account are serialised
		// on kept.
		synchronized (kept) {
			Kept progress = kept.get(key);
			if (progress == null) {
				progress = new Kept();
				kept.put(key, progress);
			}
			String berries = text(root, "berries");
			if (berries != null) {
				progress.berries = Math.max(progress.berries, Integer.parseInt(berries.trim()));
			}
			NodeList lus = root.getElementsByTagName("lu");
			for (int i = 0; i < lus.getLength(); i++) {
				Element lu = (Element) lus.item(i);
				String luid = text(lu, "luid");
				if (luid == null) {
					continue;
				}
				Integer[] flags = progress.lus.get(luid);
				if (flags == null) {
					// The three slots hold reading, dialog and review; a slot stays null until a
					// value is sent, and a null slot is left out of the answer.
					flags = new Integer[3];
					progress.lus.put(luid, flags);
				}
				flags[0] = max(flags[0], text(lu, "reading"));
				flags[1] = max(flags[1], text(lu, "dialog"));
				flags[2] = max(flags[2], text(lu, "review"));
			}

			xml.append("<progress><berries>").append(progress.berries).append("</berries><lus>");
			for (Map.Entry<String, Integer[]> lu : progress.lus.entrySet()) {
				Integer[] flags = lu.getValue();
				xml.append("<lu><luid>").append(escape(lu.getKey())).append("</luid>");
				element(xml, "reading", flags[0]);
				element(xml, "dialog", flags[1]);
				element(xml, "review", flags[2]);
				xml.append("</lu>");
			}
		}
		// The tag is the MD5 of premium, premium end and SALT joined, here "00" plus SALT, which
		// matches the zeros sent just below.
		xml.append("</lus><tag>").append(md5("0" + "0" + SALT)).append("</tag>");
		xml.append("<uname>").append(escape(userName)).append("</uname>");
		xml.append("<premium>0</premium><premium_end>0</premium_end></progress>");
		return xml.toString();
	}

	private void handleVoucher(HttpExchange exchange) throws IOException {
		readAll(exchange.getRequestBody());
		answer(exchange, 200, "<voucher_check><status>invalid</status><feature>none</feature><tag>"
				+ md5("invalid" + "none" + SALT)
				+ "</tag><response_message>This voucher is not valid.</response_message></voucher_check>");
	}

	/**
	 * A missing or blank value keeps the stored one: kept 1 and sent "0" give 1, kept null and
	 * sent "2" give 2; a non-number throws NumberFormatException, which handleSync answers with
	 * 400.
	 */
	private static Integer max(Integer kept, String sent) {
		if (sent == null || sent.trim().isEmpty()) {
			return kept;
		}
		int value = Integer.parseInt(sent.trim());
		return kept == null ? Integer.valueOf(value) : Integer.valueOf(Math.max(kept, value));
	}

	private static void element(StringBuilder xml, String name, Integer value) {
		if (value != null) {
			xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
		}
	}

	/** Text of the first element of that name under the element, or null. */
	private static String text(Element parent, String name) {
		// Only direct children are searched, so a berries element nested inside an lu is not read
		// as the total.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return child.getTextContent();
			}
		}
		return null;
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A request that carries a DOCTYPE fails to parse and gets the 400 answer.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(null);
		return builder.parse(new ByteArrayInputStream(readAll(in)));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * The constructor splits the file into records and binds the socket. start runs the accept loop on
 * a daemon thread, main runs it on the calling thread, and stop ends the loop by closing the
 * socket. An empty query always gets no match.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for a public whois server (RFC 3912: one query line over TCP, the answer, then close),
 * which cannot be reached here. It binds a loopback port and answers each query with the records
 * of a text file (records separated by blank lines) that contain the query, ignoring case.
 * Run: java stubs/server/stubs/WhoisServer.java RECORDS-FILE [PORT]   (port 0 = any free one)
 */
public final class WhoisServer implements Runnable {

	private final ServerSocket socket;
	private final String[] records;

	private WhoisServer(File file, int port) throws IOException {
		records = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\\r?\\n\\s*\\r?\\n");
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts a server on a loopback port (0 = any free one) answering from the records file. */
	public static WhoisServer start(File records, int port) throws IOException {
		WhoisServer server = new WhoisServer(records, port);
		Thread t = new Thread(server, "whois-stand-in");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				String query = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				out.write(answer(query == null ? "" : query.trim()));
				out.flush();
			} catch (IOException e) {
				// closed by stop(), or the client went away
			}
		}
	}

	private String answer(String query) {
		StringBuilder sb = new StringBuilder();
		String q = query.toLowerCase(Locale.ROOT);
		for (String r : records)
			if (!q.isEmpty() && r.toLowerCase(Locale.ROOT).contains(q))
				sb.append(r.trim()).append("\r\n\r\n");
		return sb.length() > 0 ? sb.toString() : "No match for \"" + query + "\".\r\n";
	}

	public static void main(String[] args) throws IOException {
		WhoisServer server = new WhoisServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 43);
		System.out.println("whois stand-in on " + server.socket.getInetAddress().getHostAddress() + " port " + server.getPort());
		server.run();
	}
}

/*
 * start wires one handler that maps the Host header, minus its port, and the request path onto a
 * file through findFile, which rejects canonical paths outside root. Requests run on a cached
 * thread pool, and stop halts the server before shutting that pool down.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's web server (battle.net API and pages, and the image host): a plain file
 * server on port 80 of the address us.battle.net resolves to, serving root/(host)/(path); the query
 * string is ignored, a path ending in '/' serves the folder's index.json or index.html, a last
 * segment without extension serves that name plus .json, .html or .png; missing files answer 404.
 */
public class GameWebServer
{
	private static final String[] Extensions = { ".json", ".html", ".png" };

	private final HttpServer server;
	private final ExecutorService executor;

	private GameWebServer(HttpServer server, ExecutorService executor)
	{
		this.server = server;
		this.executor = executor;
	}

	public static GameWebServer start(final File root) throws IOException
	{
		final File rootDir = root.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("us.battle.net"), 80), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				String host = exchange.getRequestHeaders().getFirst("Host");
				File file = host == null ? null : findFile(rootDir, host.replaceFirst(":\\d+$", "").toLowerCase(), exchange.getRequestURI().getPath());
				if (file == null)
				{
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] content = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				exchange.sendResponseHeaders(200, content.length);
				OutputStream os = exchange.getResponseBody();
				os.write(content);
				os.close();
			}
		});
		ExecutorService executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return new GameWebServer(server, executor);
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	private static File findFile(File root, String host, String path) throws IOException
	{
		File file = new File(new File(root, host), path).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath() + File.separator))
			return null;
		if (path.endsWith("/"))
			return firstExisting(new File(file, "index.json"), new File(file, "index.html"));
		if (file.isFile())
			return file;
		if (file.getName().indexOf('.') < 0)
		{
			for (String extension : Extensions)
			{
				File candidate = new File(file.getPath() + extension);
				if (candidate.isFile())
					return candidate;
			}
		}
		return null;
	}

	private static File firstExisting(File... files)
	{
		for (File file : files)
		{
			if (file.isFile())
				return file;
		}
		return null;
	}

	private static String contentType(String fileName)
	{
		if (fileName.endsWith(".json"))
			return "application/json";
		if (fileName.endsWith(".html"))
			return "text/html";
		if (fileName.endsWith(".png"))
			return "image/png";
		return "application/octet-stream";
	}

	public static void main(String[] args) throws IOException
	{
		start(new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("Serving " + (args.length > 0 ? args[0] : "stubs/data") + " on port 80 of " + InetAddress.getByName("us.battle.net").getHostAddress());
	}
}

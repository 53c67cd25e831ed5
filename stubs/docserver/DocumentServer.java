/*
 * Stand-in for the document server that starts the reader (not part of this project): a small
 * HTTP server on this machine that serves a folder's files by path, stores the PDF that the reader
 * uploads to its cache (uploadCache.do) and records each print the reader reports
 * (updateImpresionAjax.do) in impresiones.txt and on its console.
 *
 * Usage: java -cp target/qwebreader.jar docserver.DocumentServer <folder> <port>
 */
package docserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class DocumentServer {

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Servidor de documentos en http://localhost:" + args[1] + "/ sirviendo "
				+ new File(args[0]).getAbsolutePath());
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(folder, exchange);
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				throw e;
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(File folder, HttpExchange exchange) throws IOException {
		// Repeated slashes are one, as on any web server (a URI would read "//x/" as a host); the
		// query is not part of the file.
		String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/").substring(1);
		String idVersion = param(exchange.getRequestURI().getQuery(), "idVersion");
		File cached = new File(folder, "cache" + File.separator + idVersion + ".pdf");
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.endsWith("uploadCache.do")) {
				cached.getParentFile().mkdirs();
				Files.write(cached.toPath(), part(body, exchange.getRequestHeaders().getFirst("Content-Type"), "nameCache"));
				System.out.println("Cache guardada: " + cached);
			} else if (path.endsWith("updateImpresionAjax.do")) {
				String line = new String(body, StandardCharsets.UTF_8) + System.lineSeparator();
				Files.write(new File(folder, "impresiones.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				System.out.print("Impresion registrada: " + line);
			} else {
				send(exchange, 404, new byte[0]);
				return;
			}
			send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// A document whose version has a cached PDF is served from the cache.
		File file = idVersion != null && cached.isFile() ? cached : new File(folder, path);
		if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** The content of the multipart/form-data part with the given name. */
	private static byte[] part(byte[] body, String contentType, String name) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
		int header = text.indexOf("name=\"" + name + "\"");
		if (header < 0) {
			throw new IOException("Falta la parte " + name);
		}
		int start = text.indexOf("\r\n\r\n", header) + 4;
		return Arrays.copyOfRange(body, start, text.indexOf(boundary, start));
	}

	private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		if (content.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content);
			}
		}
	}
}

package org.brivolia.pink.m;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A local HTTP server that answers 200 and keeps each request as "path body" */
public class Tracker implements HttpHandler {
	public final Vector requests = new Vector();
	public final int port;
	private HttpServer server;

	public Tracker() throws IOException {
		up(0);
		port = server.getAddress().getPort();
	}

	public void up() throws IOException {
		up(port);
	}

	private void up(int p) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Stops, once the exchanges under way are answered (stop(0) can drop or leave one open) */
	public void down() {
		server.stop(1);
	}

	public void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		for (int b = in.read(); b >= 0; b = in.read())
			body.write(b);
		requests.addElement(ex.getRequestURI().getPath() + " " + body.toString());
		ex.sendResponseHeaders(200, -1);
		ex.close();
	}

	/** Waits up to twenty seconds for a request of that path and body */
	public void await(String request) throws InterruptedException {
		for (int i = 0; i < 200 && !requests.contains(request); i++)
			Thread.sleep(100);
		if (!requests.contains(request))
			throw new AssertionError("no " + request + " in " + requests);
	}
}

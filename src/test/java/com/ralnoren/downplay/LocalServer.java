/*
 * Backs the tests' HTTP with a JDK HttpServer on a free loopback port. answer sets a status and
 * body for an exact path, handle serves them, and url builds addresses with the chosen port.
 * clearInstance resets static singletons between tests.
 */
package com.ralnoren.downplay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A small HTTP server on 127.0.0.1 for the tests: answers each path as set, and records what was asked. */
public class LocalServer implements HttpHandler
{
	private final HttpServer server;
	private final Map<String, Integer> statuses = new HashMap<String, Integer>();
	private final Map<String, String> bodies = new HashMap<String, String>();
	public final List<String> requests = new ArrayList<String>();

	public LocalServer() throws IOException
	{
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void answer(String path, int status, String body)
	{
		statuses.put(path, status);
		bodies.put(path, body);
	}

	public void stop()
	{
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		// The path includes the query, so answers are keyed like /watch?v=abc.
		String path = exchange.getRequestURI().toString();
		requests.add(path);
		byte[] body = bodies.containsKey(path) ? bodies.get(path).getBytes("UTF-8") : new byte[0];
		// Paths with no answer set get a 404 with an empty body.
		exchange.sendResponseHeaders(statuses.containsKey(path) ? statuses.get(path) : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Forgets a singleton that an earlier test in this sandbox made, as a new process would. */
	public static void clearInstance(Class<?> type) throws Exception
	{
		// The field must be static and named instance; set(null, null) clears it.
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}

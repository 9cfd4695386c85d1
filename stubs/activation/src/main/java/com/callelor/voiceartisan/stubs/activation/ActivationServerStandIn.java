/*
 * Stand-in for Callelor's licence activation server (the server that
 * licensing.ActivationFormWizardPage contacts), which no registry serves. It ALWAYS REFUSES:
 * the ticket request POST {base}/accounts/{licenseNumber}/IDE_users/ is answered with
 * 403 Forbidden (a 4xx ends the plug-in's activation at once, with no retry); every other
 * request gets 404. It never hands out a ticket, an update site or an activation.
 * Plain JDK only (com.sun.net.httpserver), listens on 127.0.0.1.
 */
package com.callelor.voiceartisan.stubs.activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An activation server on this machine that refuses every activation. Start it and set the
 * system property {@code com.callelor.voiceartisan.activationServer} to {@link #getUrl()}.
 */
public class ActivationServerStandIn {

    private static final Pattern TICKET_PATH = Pattern.compile("/accounts/([^/]+)/IDE_users/?");

    private HttpServer server;

    private final List<String> requests = new ArrayList<String>();

    /**
     * Starts listening on 127.0.0.1.
     * @param port the port, 0 for any free one
     * @throws IOException if the port cannot be bound
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
    }

    /** @return the base URL, e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** @return the requests received so far, as "METHOD path" */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(method + " " + path);
        }
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        Matcher ticket = TICKET_PATH.matcher(path);
        if ("POST".equals(method) && ticket.matches()) {
            reply(exchange, 403, "Activation refused for license " + ticket.group(1) + ".");
        } else {
            reply(exchange, 404, "Not found: " + method + " " + path);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the stand-in until killed.
     * @param args optional port (default: any free port)
     * @throws IOException if the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        ActivationServerStandIn standIn = new ActivationServerStandIn();
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Activation server stand-in (always refuses) at " + standIn.getUrl());
    }
}

/*
 * start fills ROUTES from the three services and binds both servers to dispatch, which looks up
 * the path (404 in the envelope shape if unknown), wraps the exchange in a Call and runs its route
 * while holding the StubServer class lock, so the services' plain HashMaps are touched by one
 * request at a time. A Refusal is written in the shape the route set on the Call, any other
 * runtime failure becomes a 400 envelope, and the exchange is always closed.
 */
package com.baidu.iot.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the SDK calls at fixed URLs, run on this machine: sign-in
 * ({@link SignIn}), the device cloud ({@link DeviceCloud}) and audio and music content
 * ({@link Content}). HTTP listens on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the self-signed
 * certificate in stubs.p12; stubs/hosts maps the SDK's host names to 127.0.0.1. Every route is
 * served on both ports. Its state lives in memory, loaded from the data files beside this class.
 */
public class StubServer {

    private static final String STARTED = "iot.stubs.started";

    private static final char[] PASSWORD = "stubpass".toCharArray();

    /** The routes of every service, by path. */
    static final Map<String, Route> ROUTES = new HashMap<>();

    /** Answers one call; a refusal is thrown as {@link Refusal}. */
    interface Route {
        void handle(Call call) throws IOException;
    }

    /** An error status with its message, written in the shape of the service that refused. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stubs listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        Thread.currentThread().join();
    }

    /**
     * Starts both servers once per JVM; a JVM in which they already run, or a second class loader,
     * leaves them as they are.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        SignIn.register();
        DeviceCloud.register();
        Content.register();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stubs");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        System.setProperty(STARTED, "true");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Route route = ROUTES.get(exchange.getRequestURI().getPath());
            if (route == null) {
                send(exchange, 404, envelope(404, "no such path"));
                return;
            }
            Call call = new Call(exchange);
            try {
                synchronized (StubServer.class) {
                    route.handle(call);
                }
            } catch (Refusal refusal) {
                call.refused(refusal);
            } catch (RuntimeException e) {
                send(exchange, 400, envelope(400, "bad request: " + e));
            }
        } finally {
            exchange.close();
        }
    }

    /** The device cloud's answer: a code and a message (0 and "ok" for success). */
    static JsonObject envelope(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", message);
        return body;
    }

    static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads a JSON data file that ships beside this class. */
    static JsonObject load(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null
                : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The items from {@code from}, at most {@code count} of them. */
    static JsonArray slice(JsonArray items, int from, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < items.size() && page.size() < count; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    static int number(String value, int orElse) {
        try {
            return value == null ? orElse : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    /** One request: its query parameters, its JSON body and the way its service refuses. */
    static class Call {
        final HttpExchange exchange;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        /** Paging fields that the answer carries beside its data. */
        final JsonObject paging = new JsonObject();
        /** Writes a refusal; each service sets its own shape. */
        ErrorShape shape = StubServer::envelope;

        interface ErrorShape {
            JsonObject body(int status, String message);
        }

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        /** A query parameter, else a field of the JSON body. */
        String param(String name) {
            String value = query.get(name);
            return value != null ? value : text(body, name);
        }

        /** A parameter that must be given. */
        String required(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal(406, name + " is required");
            }
            return value;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        void reply(int status, JsonElement json) throws IOException {
            send(exchange, status, json);
        }

        void refused(Refusal refusal) throws IOException {
            send(exchange, refusal.status, shape.body(refusal.status, refusal.getMessage()));
        }
    }
}

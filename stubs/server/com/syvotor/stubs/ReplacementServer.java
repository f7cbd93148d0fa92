// Replacement server (stubs/server, tests only): stands in for the servers the app talks to.
package com.syvotor.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test replacement for the servers the app talks to: its own API (/api, /apiuat, /apidev), the
 * NextBus XML feed (/nextbus/publicXMLFeed), Google's web services (/maps/api/...) and the pages
 * its web views show (/offers/..., /pages/...). Every answer is computed from the data set in
 * stubs/server/data, found relative to the working directory.
 */
public class ReplacementServer {

    public static final int DEFAULT_PORT = 8089;

    /** Test hook: vehicle positions are those this many minutes after the real time (0: now). */
    public static volatile long vehicleMinutesAhead;

    private static HttpServer server;
    private static ExecutorService executor;

    /** Starts the server on 127.0.0.1; does nothing when it already runs. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        TransitData data = new TransitData(new File("stubs/server/data"));
        // Plain HTTP bound only to the loopback address, whereas the Google web services answered
        // under /maps/api are served over HTTPS.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiHandler api = new ApiHandler(data);
        s.createContext("/api", api);
        s.createContext("/apiuat", api);
        s.createContext("/apidev", api);
        s.createContext("/nextbus/publicXMLFeed", new NextBusHandler(data));
        s.createContext("/maps/api", new GoogleHandler(data));
        PageHandler pages = new PageHandler(data);
        s.createContext("/offers", pages);
        s.createContext("/pages", pages);
        executor = Executors.newCachedThreadPool();
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Replacement server on http://127.0.0.1:" + port + " (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    /** A parsed request: path below the context, decoded query (repeated keys kept) and body. */
    static class Req {
        final String method, context, path, rawQuery, body, base;
        final Map<String, List<String>> query = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            context = ex.getHttpContext().getPath();
            path = ex.getRequestURI().getPath().substring(context.length());
            rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = Handler.decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : Handler.decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
        }

        /** First value of the key; an empty value or the text "null" counts as absent. */
        String get(String key) {
            List<String> values = query.get(key);
            String v = values == null ? null : values.get(0);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        List<String> all(String key) {
            return query.getOrDefault(key, new ArrayList<>());
        }

        /** An absolute URL on this server for a data path starting with "/". */
        String url(String path) {
            return path != null && path.startsWith("/") ? base + path : path;
        }
    }

    static class Reply {
        final int status;
        final String type, body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Base of the handlers: parses the request and writes the reply; a failure answers 500. */
    abstract static class Handler implements HttpHandler {
        static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
        final TransitData data;

        Handler(TransitData data) {
            this.data = data;
        }

        abstract Reply handle(Req req) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply reply;
            try {
                reply = handle(new Req(ex));
            } catch (Exception e) {
                reply = json(500, map("Error", String.valueOf(e)));
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(body));
        }

        static Reply json(Object body) {
            return json(200, body);
        }

        static Reply html(int status, String title, String body) {
            return new Reply(status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
        }

        static Map<String, Object> map(Object... keysAndValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return m;
        }

        /** "lat,lng" as two doubles, or null. */
        static double[] point(String text) {
            if (text == null) {
                return null;
            }
            String[] p = text.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        static String encode(String s) {
            return URLEncoder.encode(s, StandardCharsets.UTF_8);
        }
    }

    /** The offers page (light and dark), its promo pages, and the plain pages of pages.json. */
    static class PageHandler extends Handler {
        PageHandler(TransitData data) {
            super(data);
        }

        @Override
        Reply handle(Req req) {
            String[] parts = req.path.replaceAll("^/+|/+$", "").split("/");
            if (req.context.equals("/offers")) {
                if (parts[0].isEmpty() || parts[0].equals("dark")) {
                    return offersPage(req, parts[0].equals("dark"));
                }
                for (TransitData.Campaign c : data.campaigns) {
                    if (parts[0].equals("promo") && parts.length == 2 && c.ID.equals(parts[1])) {
                        return html(200, c.Title, "<p>" + c.Message + "</p><p><a href=\"promo://share\">Share</a> "
                                + "<a href=\"promo://close\">Close</a></p>");
                    }
                }
            } else if (parts.length == 1 && data.pages.containsKey(parts[0])) {
                TransitData.Page page = data.pages.get(parts[0]);
                return html(200, page.title, page.body);
            }
            return html(404, "Not found", "<p>No page at this address.</p>");
        }

        private Reply offersPage(Req req, boolean dark) {
            double[] at = point(req.get("point"));
            StringBuilder sb = new StringBuilder("<style>body{background:" + (dark ? "#121212;color:#eee}a{color:#8ab4f8" : "#fff;color:#222")
                    + "}</style><ul>");
            int count = 0;
            for (TransitData.Campaign c : data.campaigns) {
                if (c.Link == null || !c.Link.startsWith("/offers/promo/")
                        || at != null && TransitData.distanceKm(at[0], at[1], c.Lat, c.Lng) > c.RadiusKm) {
                    continue;
                }
                sb.append("<li><a href=\"").append(req.url(c.Link)).append("\">").append(c.Title).append("</a> ")
                        .append(c.Message).append("</li>");
                count++;
            }
            sb.append("</ul><p>").append(count).append(" offers</p><p><a href=\"offers://refresh?\">Refresh</a></p>");
            return html(200, "Offers", sb.toString());
        }
    }
}

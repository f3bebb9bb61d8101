package com.norvinor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the share server behind https://api.example (Get.aspx, Count.aspx), serving the saves of
 * one folder. For a save id N the folder holds N.sav or N.zip, optionally N.png (the cover) and N.txt
 * (first line the name, the rest the content).
 * <ul>
 * <li>GET /Get.aspx?Act=getSaveShare&amp;Id=N: {"code":0,"message":"","data":{id,name,content,cover,fileLink,md5,fileTime}},
 * md5 computed from the file, links pointing at this server; code 1 and no data when there is no file for N.</li>
 * <li>GET /Count.aspx: {"code":0}; hits are counted per SaveId ({@link #getCount(int)}).</li>
 * <li>GET /files/NAME: the file NAME of the folder, with Content-Length. Query strings are ignored.</li>
 * </ul>
 * Start: {@code java -cp target/classes com.norvinor.stub.ShareServer <folder> [port]} (port 8765 by default,
 * 0 for any free one); then run the app with {@code -Dnorvinor.hosts=http://127.0.0.1:<port>}.
 */
public class ShareServer {
    private final File folder;
    private final int requestedPort;
    private final Map<Integer, AtomicInteger> counts = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public ShareServer(File folder, int port) {
        this.folder = folder;
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/Get.aspx", this::handleGet);
        server.createContext("/Count.aspx", this::handleCount);
        server.createContext("/files/", this::handleFile);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ShareServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port the server listens on (the free port chosen when started with 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8765, the value for -Dnorvinor.hosts. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** How often Count.aspx was called with this SaveId. */
    public int getCount(int saveId) {
        AtomicInteger count = counts.get(saveId);
        return count == null ? 0 : count.get();
    }

    private void handleGet(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange);
        String json;
        try {
            if (!"getSaveShare".equals(query.get("Act"))) {
                throw new IllegalArgumentException("unknown Act " + query.get("Act"));
            }
            json = "{\"code\":0,\"message\":\"\",\"data\":" + info(Integer.parseInt(query.get("Id"))) + "}";
        } catch (IllegalArgumentException | IOException e) {
            json = "{\"code\":1,\"message\":" + quote(String.valueOf(e.getMessage())) + ",\"data\":null}";
        }
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private String info(int id) throws IOException {
        File file = new File(folder, id + ".sav");
        if (!file.isFile()) {
            file = new File(folder, id + ".zip");
        }
        if (!file.isFile()) {
            throw new IllegalArgumentException("no save " + id);
        }
        File cover = new File(folder, id + ".png");
        File text = new File(folder, id + ".txt");
        String name = file.getName();
        String content = "";
        if (text.isFile()) {
            List<String> lines = Files.readAllLines(text.toPath(), StandardCharsets.UTF_8);
            if (!lines.isEmpty()) {
                name = lines.get(0);
                content = String.join("\n", lines.subList(1, lines.size()));
            }
        }
        String base = getBaseUrl() + "/files/";
        return "{\"id\":" + id
                + ",\"name\":" + quote(name)
                + ",\"content\":" + quote(content)
                + ",\"cover\":" + quote(cover.isFile() ? base + cover.getName() : "")
                + ",\"fileLink\":" + quote(base + file.getName())
                + ",\"md5\":" + quote(md5(file))
                + ",\"fileTime\":" + quote(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())))
                + "}";
    }

    private void handleCount(HttpExchange exchange) throws IOException {
        String saveId = parseQuery(exchange).get("SaveId");
        if (saveId != null) {
            try {
                counts.computeIfAbsent(Integer.parseInt(saveId), k -> new AtomicInteger()).incrementAndGet();
            } catch (NumberFormatException ignored) {
                // not a save's count
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, name);
        // Only files directly in the folder.
        if (name.isEmpty() || !name.equals(file.getName()) || !file.isFile()) {
            send(exchange, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq == -1 ? pair : pair.substring(0, eq);
                String value = eq == -1 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            switch (ch) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (ch < 0x20) {
                        out.append(String.format("\\u%04x", (int) ch));
                    } else {
                        out.append(ch);
                    }
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ShareServer <folder of saves> [port, default 8765, 0 = any free]");
            System.exit(2);
        }
        ShareServer server = new ShareServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        server.start();
        System.out.println("ShareServer serving " + new File(args[0]).getAbsolutePath() + " at " + server.getBaseUrl());
        System.out.println("Point the app at it with -Dnorvinor.hosts=" + server.getBaseUrl());
    }
}

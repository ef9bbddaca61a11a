/*
 * Stand-in for the game's servers, which are not rebuilt: a plain HTTP/1.1 server on 127.0.0.1.
 * It answers a request path /a/b (query ignored) from stubs/server/files/a/b.json (200, Content-Type
 * application/json) plus the header lines of a/b.headers ("Name: value", written in exact case);
 * 404 when there is no file. Tests may set one path's answer in memory. Every request line is logged.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private final ServerSocket socket;
    private final File root;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    // Each whole request: request line, header lines, blank line, body.
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port, File root) throws IOException {
        this.root = root;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "stand-in-server");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on a free port, serving stubs/server/files. */
    public static StandInServer start() throws IOException {
        return start(0, new File("stubs/server/files"));
    }

    public static StandInServer start(int port, File root) throws IOException {
        return new StandInServer(port, root);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Answers the request path with this status, these headers (exact case) and body. */
    public void answer(String path, int status, Map<String, String> headers, String body) {
        answers.put(path, new Object[]{status, headers == null ? new LinkedHashMap<String, String>() : headers, body});
    }

    /** The request lines received, oldest first. */
    public List<String> requests() {
        List<String> lines = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) lines.add(r.substring(0, r.indexOf("\r\n")));
        }
        return lines;
    }

    /** The whole last request to this path (query ignored) as text: request line, header lines, blank line, body. */
    public String lastRequest(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (path.equals(path(requests.get(i)))) return requests.get(i);
            }
        }
        return null;
    }

    /** The path of a request (line), without its query. */
    private static String path(String request) {
        String[] parts = request.split(" ", 3);
        String path = parts.length > 1 ? parts[1] : "/";
        int q = path.indexOf('?');
        return q >= 0 ? path.substring(0, q) : path;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> handle(s), "stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            StringBuilder head = new StringBuilder(line).append("\r\n");
            int length = 0;
            String h;
            // Only Content-Length sizes the body; unlike a full HTTP/1.1 server, a chunked request
            // body is not read, so it is recorded as empty.
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                head.append(h).append("\r\n");
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) break;
                n += r;
            }
            requests.add(head + "\r\n" + new String(body, StandardCharsets.UTF_8));
            System.out.println("[stand-in] " + line);
            // The method is never looked at, so GET, POST and even HEAD on one path get the same
            // answer with its body.
            respond(c.getOutputStream(), path(line));
        } catch (IOException e) {
            System.out.println("[stand-in] " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void respond(OutputStream out, String path) throws IOException {
        int status = 404;
        Map<String, String> headers = new LinkedHashMap<>();
        String body = "";
        Object[] given = answers.get(path);
        File file = new File(root, path + ".json");
        if (given != null) {
            status = (Integer) given[0];
            headers.putAll((Map<String, String>) given[1]);
            body = given[2] == null ? "" : (String) given[2];
        } else if (file.isFile()) {
            status = 200;
            body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            File extra = new File(root, path + ".headers");
            if (extra.isFile()) {
                for (String l : Files.readAllLines(extra.toPath(), StandardCharsets.UTF_8)) {
                    int colon = l.indexOf(':');
                    if (colon > 0) headers.put(l.substring(0, colon).trim(), l.substring(colon + 1).trim());
                }
            }
        }
        if (status == 200 && !headers.containsKey("Content-Type")) headers.put("Content-Type", "application/json");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        // Each connection serves one request and then closes, with none of the keep-alive that
        // HTTP/1.1 servers usually offer.
        sb.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 304: return "Not Modified";
            case 404: return "Not Found";
            // Statuses other than 200, 304 and 404 get no standard reason phrase, only OK below
            // 400 and Error from 400 up.
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    /** Runs the stand-in on the port given as first argument (files folder as optional second). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/server/files"));
        System.out.println("[stand-in] listening on http://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}

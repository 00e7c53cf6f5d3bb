// Stand-in for the app's poetry server (http://poetry.example:10321/), which can't be had here.
// It answers the API that com.jwenfeng.xreader.net.ApiService declares, from poems.json beside it:
// a day's poem is picked by the day asked for, search pages through name, content, author and tags,
// and feedback is kept in memory and printed. It also serves /image/... from image/ beside it.
// Its HTTP is a plain socket loop, as the JDK's HttpServer refuses the app's //image/... requests.
// Start it from the project's top folder (the README gives the command):
//   java -cp <gson jar> stubs/server/standin/PoetryServer.java [port] [folder of poems.json]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryServer {
    private final ServerSocket server;
    private final Path folder;
    private final List<JsonObject> poems = new ArrayList<>();
    /** Each piece of feedback received, as name and content. */
    public final List<String[]> advice = new ArrayList<>();

    public PoetryServer(int port, Path folder) throws IOException {
        this.folder = folder;
        JsonObject data = new JsonParser().parse(
                new String(Files.readAllBytes(folder.resolve("poems.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<Long, JsonElement> authors = new HashMap<>();
        for (JsonElement author : data.getAsJsonArray("authors")) {
            authors.put(author.getAsJsonObject().get("id").getAsLong(), author);
        }
        for (JsonElement element : data.getAsJsonArray("poems")) {
            JsonObject poem = element.getAsJsonObject();
            poem.add("author", authors.getOrDefault(poem.get("authorId").getAsLong(), JsonNull.INSTANCE));
            poems.add(poem);
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket)).start();
                } catch (IOException closed) {
                    // stop() closed the server socket
                }
            }
        }).start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads one request (request line, headers, a Content-Length body), answers it and closes. */
    private void answer(Socket socket) {
        try (Socket closing = socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            handle(request[0], request[1], new String(in.readNBytes(length), StandardCharsets.UTF_8), socket.getOutputStream());
        } catch (IOException | RuntimeException e) {
            System.out.println("stand-in: bad request: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private void handle(String method, String target, String body, OutputStream out) throws IOException {
        // The app asks for images as //image/...: repeated slashes count as one.
        String[] pathAndQuery = target.split("\\?", 2);
        String path = pathAndQuery[0].replaceAll("/+", "/");
        Map<String, String> query = parse(pathAndQuery.length > 1 ? pathAndQuery[1] : null);
        if ("POST".equals(method)) {
            query.putAll(parse(body));
        }
        try {
            if (path.startsWith("/image/")) {
                Path file = folder.resolve("image").resolve(path.substring("/image/".length())).normalize();
                if (file.startsWith(folder.resolve("image")) && Files.isRegularFile(file)) {
                    send(out, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            switch (path) {
                case "/poetry/recommend":
                    reply(out, result(dayPoem(LocalDate.now())));
                    return;
                case "/poetry/recommend/day":
                    long day = Long.parseLong(query.get("day"));
                    reply(out, result(dayPoem(Instant.ofEpochMilli(day).atZone(ZoneId.systemDefault()).toLocalDate())));
                    return;
                case "/poetry/info":
                    long id = Long.parseLong(query.get("id"));
                    reply(out, result(poems.stream().filter(p -> p.get("id").getAsLong() == id).findFirst().orElse(null)));
                    return;
                case "/poetry/search":
                    reply(out, search(query.getOrDefault("keywords", ""),
                            Integer.parseInt(query.get("page")), Integer.parseInt(query.get("size"))));
                    return;
                case "/advice/add":
                    reply(out, advise(query.get("name"), query.get("content")));
                    return;
                default:
                    send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 2);
            error.addProperty("msg", "参数错误：" + e.getMessage());
            reply(out, error);
        }
    }

    private JsonObject dayPoem(LocalDate day) {
        return poems.get((int) Math.floorMod(day.toEpochDay(), (long) poems.size()));
    }

    private JsonObject result(JsonObject poem) {
        JsonObject result = new JsonObject();
        result.addProperty("code", poem == null ? 1 : 0);
        result.addProperty("msg", poem == null ? "没有这首诗" : "ok");
        result.add("data", poem);
        return result;
    }

    private JsonObject search(String keywords, int page, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poem : poems) {
            JsonElement author = poem.get("author");
            String authorName = author.isJsonNull() ? "" : author.getAsJsonObject().get("name").getAsString();
            for (String text : new String[]{poem.get("name").getAsString(), poem.get("content").getAsString(),
                    authorName, poem.get("tag").getAsString()}) {
                if (!keywords.isEmpty() && text.contains(keywords)) {
                    found.add(poem);
                    break;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) {
            list.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.add("list", list);
        result.addProperty("current", page);
        result.addProperty("totalPage", (found.size() + size - 1) / size);
        return result;
    }

    private JsonObject advise(String name, String content) {
        JsonObject result = new JsonObject();
        if (content == null || content.isEmpty()) {
            result.addProperty("code", 1);
            result.addProperty("msg", "意见不能为空");
            return result;
        }
        synchronized (advice) {
            advice.add(new String[]{name, content});
        }
        System.out.println("advice from " + name + ": " + content);
        result.addProperty("code", 0);
        result.addProperty("msg", "ok");
        return result;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void reply(OutputStream out, JsonObject body) throws IOException {
        send(out, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10321;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        new PoetryServer(port, folder).start();
        System.out.println("Poetry stand-in server on http://127.0.0.1:" + port + "/");
    }
}

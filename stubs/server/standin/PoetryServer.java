// Stand-in for the app's poetry server (http://poetry.example:10321/), which can't be had here.
// It answers the API that com.jwenfeng.xreader.net.ApiService declares, from poems.json beside it:
// a day's poem is picked by the day asked for, search pages through name, content, author and tags,
// and feedback is kept in memory and printed. It also serves /image/... from image/ beside it.
// Start it from the project's top folder (the README gives the command):
//   java -cp <gson jar> stubs/server/standin/PoetryServer.java [port] [folder of poems.json]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
    private final HttpServer server;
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app asks for images as //image/...: read as a URI, that would name a host.
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        try {
            if (path.startsWith("/image/")) {
                Path file = folder.resolve("image").resolve(path.substring("/image/".length())).normalize();
                if (file.startsWith(folder.resolve("image")) && Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            switch (path) {
                case "/poetry/recommend":
                    reply(exchange, result(dayPoem(LocalDate.now())));
                    return;
                case "/poetry/recommend/day":
                    long day = Long.parseLong(query.get("day"));
                    reply(exchange, result(dayPoem(Instant.ofEpochMilli(day).atZone(ZoneId.systemDefault()).toLocalDate())));
                    return;
                case "/poetry/info":
                    long id = Long.parseLong(query.get("id"));
                    reply(exchange, result(poems.stream().filter(p -> p.get("id").getAsLong() == id).findFirst().orElse(null)));
                    return;
                case "/poetry/search":
                    reply(exchange, search(query.getOrDefault("keywords", ""),
                            Integer.parseInt(query.get("page")), Integer.parseInt(query.get("size"))));
                    return;
                case "/advice/add":
                    reply(exchange, advise(query.get("name"), query.get("content")));
                    return;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 2);
            error.addProperty("msg", "参数错误：" + e.getMessage());
            reply(exchange, error);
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

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10321;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        new PoetryServer(port, folder).start();
        System.out.println("Poetry stand-in server on http://127.0.0.1:" + port + "/");
    }
}

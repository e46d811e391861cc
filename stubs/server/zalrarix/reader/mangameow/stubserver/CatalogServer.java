/*
 * Stand-in for the app's catalog server, made for this project. It serves the data in
 * stubs/server/data (catalog.json, img/*.png and about.html) over HTTP.
 */
package zalrarix.reader.mangameow.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server that answers the app's catalog requests from one data file, catalog.json,
 * which holds the sources and their mangas. The data folder is the system property
 * "mangameow.stubdata" (default "stubs/server/data", relative to the working directory).
 * <p>
 * Routes (GET): /source.json (the sources), /catalog/&lt;sid&gt;an.json (a source's mangas by name),
 * /catalog/&lt;sid&gt;ar.json (by rank), /catalog/&lt;sid&gt;a.json (by modified date, newest first,
 * wrapped in "update"), /source&lt;sid&gt;/manga&lt;mid&gt;.json (a manga's details),
 * /source&lt;sid&gt;/chapter&lt;cid&gt;.json (a chapter's pages), /img/&lt;file&gt; and /about.html.
 * Anything else gets 404. Cover and page URLs are built from the request's Host header; a manga's
 * cover is img/cover&lt;mid&gt;.png and a chapter of p pages shows img/page1.png to page&lt;p&gt;.png.
 */
public class CatalogServer {
    private static final Pattern CATALOG = Pattern.compile("/catalog/(\\d+)(an|ar|a)\\.json");
    private static final Pattern MANGA = Pattern.compile("/source(\\d+)/manga(\\d+)\\.json");
    private static final Pattern CHAPTER = Pattern.compile("/source(\\d+)/chapter(\\d+)\\.json");
    private static final Pattern IMAGE = Pattern.compile("/img/([\\w-]+\\.png)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Path dataDir = Paths.get(System.getProperty("mangameow.stubdata", "stubs/server/data"));
    private final List<JsonObject> sources = new ArrayList<>();
    private final List<JsonObject> mangas = new ArrayList<>();
    private final HttpServer server;

    private CatalogServer(int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataDir.resolve("catalog.json"))).getAsJsonObject();
        data.getAsJsonArray("sources").forEach(s -> sources.add(s.getAsJsonObject()));
        data.getAsJsonArray("mangas").forEach(m -> mangas.add(m.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0 = any free port) of the loopback address. */
    public static CatalogServer start(int port) throws IOException {
        CatalogServer catalogServer = new CatalogServer(port);
        catalogServer.server.start();
        return catalogServer;
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/about.html")) {
            send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(dataDir.resolve("about.html")));
        } else if (image.matches() && Files.exists(dataDir.resolve("img").resolve(image.group(1)))) {
            send(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve("img").resolve(image.group(1))));
        } else {
            JsonElement json = json(path, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            if (json == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The JSON answer for the path, or null when there is none. */
    private JsonElement json(String path, String host) {
        Matcher m;
        if (path.equals("/source.json")) {
            return wrap("source", gson.toJsonTree(sources));
        } else if ((m = CATALOG.matcher(path)).matches()) {
            return catalog(Integer.parseInt(m.group(1)), m.group(2), host);
        } else if ((m = MANGA.matcher(path)).matches()) {
            return detail(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), host);
        } else if ((m = CHAPTER.matcher(path)).matches()) {
            return chapter(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), host);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The catalog of one source: kind "an" by name, "ar" by rank, "a" by modified date (newest first). */
    private JsonElement catalog(int sourceId, String kind, String host) {
        if (source(sourceId) == null) {
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject manga : mangas) {
            if (manga.get("source").getAsInt() == sourceId) {
                list.add(manga);
            }
        }
        if (kind.equals("an")) {
            list.sort(Comparator.comparing(manga -> manga.get("name").getAsString(), String.CASE_INSENSITIVE_ORDER));
        } else if (kind.equals("ar")) {
            list.sort(Comparator.comparingInt(manga -> manga.get("rank").getAsInt()));
        } else {
            list.sort(Comparator.comparing((JsonObject manga) -> manga.get("modified").getAsString()).reversed());
        }
        JsonArray entries = new JsonArray();
        for (JsonObject manga : list) {
            JsonObject entry = new JsonObject();
            entry.add("i", manga.get("id"));
            entry.add("r", manga.get("rank"));
            entry.add("n", manga.get("name"));
            entry.add("o", manga.get("status"));
            entry.addProperty("t", manga.getAsJsonArray("chapters").size());
            entry.add("l", manga.get("licensed"));
            entry.addProperty("c", host + "/img/cover" + manga.get("id").getAsInt() + ".png");
            entry.add("a", manga.get("authors"));
            entry.add("g", genres(manga, false));
            entry.add("modified", manga.get("modified"));
            entries.add(entry);
        }
        if (!kind.equals("a")) {
            return wrap("mangas", entries);
        }
        JsonObject response = wrap("update", wrap("mangas", entries));
        response.addProperty("modified", list.isEmpty() ? "" : list.get(0).get("modified").getAsString());
        response.addProperty("id", sourceId);
        return response;
    }

    /** The details of a manga of the source, with its chapters by number; null when it is not that source's. */
    private JsonElement detail(int sourceId, int mangaId, String host) {
        JsonObject manga = manga(mangaId);
        if (manga == null || manga.get("source").getAsInt() != sourceId) {
            return null;
        }
        List<JsonObject> chapters = new ArrayList<>();
        manga.getAsJsonArray("chapters").forEach(c -> chapters.add(c.getAsJsonObject()));
        chapters.sort(Comparator.comparingInt(c -> c.get("n").getAsInt()));
        JsonArray chapterArray = new JsonArray();
        for (JsonObject c : chapters) {
            JsonObject entry = new JsonObject();
            entry.add("i", c.get("i"));
            entry.add("n", c.get("n"));
            entry.add("name", c.get("name"));
            chapterArray.add(entry);
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[] {"id", "rank", "rate", "summary", "name", "modified", "source", "views", "released"}) {
            detail.add(key, manga.get(key));
        }
        detail.addProperty("cover", host + "/img/cover" + mangaId + ".png");
        detail.add("author", manga.get("authors"));
        detail.add("genre", genres(manga, true));
        detail.add("chapters", chapterArray);
        detail.addProperty("url", "http://" + source(sourceId).get("url").getAsString() + "/manga/" + mangaId);
        detail.addProperty("num_chapter", chapters.size());
        return wrap("manga-detail", detail);
    }

    /** The pages of a chapter of one of the source's mangas; null when there is no such chapter. */
    private JsonElement chapter(int sourceId, int chapterId, String host) {
        for (JsonObject manga : mangas) {
            for (JsonElement c : manga.getAsJsonArray("chapters")) {
                JsonObject chapter = c.getAsJsonObject();
                if (manga.get("source").getAsInt() == sourceId && chapter.get("i").getAsInt() == chapterId) {
                    JsonArray pages = new JsonArray();
                    for (int n = 0; n < chapter.get("p").getAsInt(); n++) {
                        JsonObject page = new JsonObject();
                        page.addProperty("n", n);
                        page.addProperty("u", host + "/img/page" + (n + 1) + ".png");
                        pages.add(page);
                    }
                    return wrap("chapter", wrap("page", pages));
                }
            }
        }
        return null;
    }

    /** The manga's genre ids with their names from its source's categories, as {i, name} (and id when withId). */
    private JsonArray genres(JsonObject manga, boolean withId) {
        JsonArray genres = new JsonArray();
        for (JsonElement genreId : manga.getAsJsonArray("genres")) {
            for (JsonElement category : source(manga.get("source").getAsInt()).getAsJsonArray("categories")) {
                if (category.getAsJsonObject().get("id").getAsInt() == genreId.getAsInt()) {
                    JsonObject genre = new JsonObject();
                    genre.add("i", genreId);
                    if (withId) {
                        genre.add("id", genreId);
                    }
                    genre.add("name", category.getAsJsonObject().get("name"));
                    genres.add(genre);
                }
            }
        }
        return genres;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private JsonObject source(int id) {
        for (JsonObject source : sources) {
            if (source.get("id").getAsInt() == id) {
                return source;
            }
        }
        return null;
    }

    private JsonObject manga(int id) {
        for (JsonObject manga : mangas) {
            if (manga.get("id").getAsInt() == id) {
                return manga;
            }
        }
        return null;
    }
}

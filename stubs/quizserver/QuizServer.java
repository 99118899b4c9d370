// Stand-in for the app's API server (IChargeApi's hosts can't be reached): serves IChargeApi's three
// POST paths on 127.0.0.1 from the question bank questions.json beside it, in the envelope
// {"code":200,"msg":...,"data":...}. Progress is kept per "token" header; no token is one anonymous player.
package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QuizServer {

    static class Answer {
        String id;
        String answer;
        int is_right;
    }

    static class Item {
        String id;
        String title;
        List<Answer> answer_list;
    }

    static class Player {
        int play_num;
        int game_level;
    }

    private final Gson gson = new Gson();
    private final List<Item> bank;
    private final Map<String, Player> players = new HashMap<>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port; 0 takes a free one (see getPort). */
    public QuizServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(QuizServer.class.getResourceAsStream("questions.json"),
                StandardCharsets.UTF_8)) {
            bank = gson.fromJson(in, new TypeToken<List<Item>>() {}.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("token");
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "");
        } else if (path.equals("/api/v1/user/login")) {
            String newToken = UUID.randomUUID().toString();
            players.put(newToken, new Player());
            send(exchange, 200, envelope(200, "ok", Map.of("token", newToken)));
        } else if (path.equals("/api/v2/answer/question")) {
            Player player = player(token);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("question", bank.get(player.play_num % bank.size()));
            data.put("play_num", player.play_num);
            data.put("game_level", player.game_level);
            send(exchange, 200, envelope(200, "ok", data));
        } else if (path.equals("/api/v2/answer/submit")) {
            JsonObject request;
            try {
                request = gson.fromJson(body, JsonObject.class);
            } catch (RuntimeException e) {
                request = null;
            }
            if (request == null || !request.has("question_id") || !request.has("answer_id")) {
                send(exchange, 400, "");
                return;
            }
            submit(exchange, player(token), request.get("question_id").getAsString(),
                    request.get("answer_id").getAsString());
        } else {
            send(exchange, 404, "");
        }
    }

    private void submit(HttpExchange exchange, Player player, String questionId, String answerId)
            throws IOException {
        for (Item item : bank) {
            if (!item.id.equals(questionId))
                continue;
            for (Answer answer : item.answer_list) {
                if (answer.id.equals(answerId)) {
                    player.play_num++;
                    player.game_level += answer.is_right;
                    send(exchange, 200, envelope(200, "ok", Map.of("is_right", answer.is_right)));
                    return;
                }
            }
            send(exchange, 200, envelope(404, "unknown answer " + answerId, null));
            return;
        }
        send(exchange, 200, envelope(404, "unknown question " + questionId, null));
    }

    private Player player(String token) {
        return players.computeIfAbsent(token == null ? "" : token, t -> new Player());
    }

    private String envelope(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return gson.toJson(map);
    }

    private void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// File store of the replacement server, the server side of the UpYun upload stand-in
// (stubs/com/upyun/api): pictures kept in memory and served back over http.
//   POST /files/<original name>  (body = the file)  -> 200 {url:"http://<host>/files/<id><.ext>"}
//   GET  /files/<id><.ext>[_small|_avatar|_artical]  -> the file (the app asks for those suffixed
//                                                      versions; they are served as the original)
package com.peltenia.replacement;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileStore implements HttpHandler {

    private static final int MAX_FILE = 20 << 20;
    private static final String[] SUFFIXES = { "_small", "_avatar", "_artical" };

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    public static void register(HttpServer http) {
        http.createContext("/files/", new FileStore());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] data = ChatRelay.readBody(exchange, MAX_FILE);
                int dot = name.lastIndexOf('.');
                String extension = dot >= 0 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}") ? name.substring(dot) : "";
                // The file is kept under a random id that keeps only a short extension of the
                // uploaded name. UpYun stores a file under the path the uploader chose.
                String id = UUID.randomUUID().toString().replace("-", "") + extension;
                files.put(id, data);
                JSONObject reply = new JSONObject();
                reply.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + id);
                ChatRelay.respond(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes("UTF-8"));
                return;
            }
            for (String suffix : SUFFIXES) {
                if (name.endsWith(suffix)) {
                    name = name.substring(0, name.length() - suffix.length());
                }
            }
            byte[] data = files.get(name);
            if (data == null) {
                throw new ChatRelay.Refusal(404, "no file " + name);
            }
            String type = URLConnection.guessContentTypeFromName(name);
            ChatRelay.respond(exchange, 200, type != null ? type : "application/octet-stream", data);
        } catch (ChatRelay.Refusal e) {
            ChatRelay.respond(exchange, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes("UTF-8"));
        }
    }
}

// Object store of the replacement server, the server side of the AVOS Cloud stand-in
// (stubs/com/avos/avoscloud): objects kept in memory by class name, each with objectId and
// createdAt/updatedAt (milliseconds). All requests are POSTs of JSON:
//   /avos/classes/<Class>       {fields...}  -> 200 {objectId,createdAt,updatedAt}   (create)
//   /avos/classes/<Class>/<id>  {fields...}  -> the same, after updating the object  (404 if none)
//   /avos/query/<Class>   {where:{key:value...}, order:"key"|"-key", skip, limit}  -> {results:[objects]}
//   /avos/count/<Class>   {where}                                                  -> {count}
//   /avos/delete/<Class>  the query of /avos/query; deletes what it would return    -> {deleted}
// Errors answer with a plain-text reason.
package com.peltenia.replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectStore implements HttpHandler {

    private static final int MAX_REQUEST = 1 << 20;
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 1000;

    private final Map<String, List<JSONObject>> classes = new HashMap<String, List<JSONObject>>();
    private long lastId;

    public static void register(HttpServer http) {
        http.createContext("/avos/", new ObjectStore());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = JSON.parseObject(new String(ChatRelay.readBody(exchange, MAX_REQUEST), "UTF-8"));
            String[] path = exchange.getRequestURI().getPath().substring("/avos/".length()).split("/");
            if (path.length < 2 || path.length > 3 || (path.length == 3 && !path[0].equals("classes"))) {
                throw new ChatRelay.Refusal(404, "no such path");
            }
            JSONObject reply;
            synchronized (this) {
                reply = answer(path, request == null ? new JSONObject() : request);
            }
            ChatRelay.respond(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes("UTF-8"));
        } catch (ChatRelay.Refusal e) {
            ChatRelay.respond(exchange, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            ChatRelay.respond(exchange, 400, "text/plain; charset=utf-8", ("bad request: " + e).getBytes("UTF-8"));
        }
    }

    private JSONObject answer(String[] path, JSONObject request) {
        String op = path[0];
        List<JSONObject> objects = classes.get(path[1]);
        if (objects == null) {
            objects = new ArrayList<JSONObject>();
            classes.put(path[1], objects);
        }
        JSONObject reply = new JSONObject();
        if (op.equals("classes")) {
            long now = System.currentTimeMillis();
            JSONObject object = null;
            if (path.length == 3) {
                for (JSONObject o : objects) {
                    if (path[2].equals(o.getString("objectId"))) {
                        object = o;
                    }
                }
                if (object == null) {
                    throw new ChatRelay.Refusal(404, "no " + path[1] + " " + path[2]);
                }
            } else {
                object = new JSONObject();
                object.put("objectId", Long.toHexString(++lastId));
                // Times are epoch milliseconds here, unlike the AVOS Cloud REST API, which gives
                // createdAt and updatedAt as ISO 8601 strings.
                object.put("createdAt", now);
                objects.add(object);
            }
            request.remove("objectId");
            request.remove("createdAt");
            object.putAll(request);
            object.put("updatedAt", now);
            reply.put("objectId", object.get("objectId"));
            reply.put("createdAt", object.get("createdAt"));
            reply.put("updatedAt", now);
        } else if (op.equals("query")) {
            reply.put("results", new JSONArray(new ArrayList<Object>(select(objects, request))));
        } else if (op.equals("count")) {
            reply.put("count", matching(objects, request.getJSONObject("where")).size());
        } else if (op.equals("delete")) {
            List<JSONObject> selected = select(objects, request);
            objects.removeAll(selected);
            reply.put("deleted", selected.size());
        } else {
            throw new ChatRelay.Refusal(404, "no such operation: " + op);
        }
        return reply;
    }

    private static List<JSONObject> matching(List<JSONObject> objects, JSONObject where) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject object : objects) {
            boolean match = true;
            if (where != null) {
                // Each condition matches only when the whole value is equal. AVOS Cloud also takes
                // operators such as $gt or $in inside where; here such an operator object is
                // compared as a literal value.
                for (Map.Entry<String, Object> condition : where.entrySet()) {
                    match &= same(object.get(condition.getKey()), condition.getValue());
                }
            }
            if (match) {
                found.add(object);
            }
        }
        return found;
    }

    /** The matching objects in the query's order (insertion order for equal keys), after skip, at most limit. */
    private static List<JSONObject> select(List<JSONObject> objects, JSONObject query) {
        List<JSONObject> found = matching(objects, query.getJSONObject("where"));
        String order = query.getString("order");
        if (order != null) {
            // The whole string after an optional leading "-" is one key. AVOS Cloud also accepts a
            // comma-separated list such as "a,-b", which here would be taken as a single key name.
            final boolean descending = order.startsWith("-");
            final String key = descending ? order.substring(1) : order;
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int c = compareValues(a.get(key), b.get(key));
                    return descending ? -c : c;
                }
            });
        }
        int skip = Math.min(Math.max(query.getIntValue("skip"), 0), found.size());
        int limit = query.containsKey("limit") ? Math.min(Math.max(query.getIntValue("limit"), 0), MAX_LIMIT) : DEFAULT_LIMIT;
        return new ArrayList<JSONObject>(found.subList(skip, Math.min(found.size(), skip + limit)));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Missing values first, then numbers by value, anything else by its text. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }
}

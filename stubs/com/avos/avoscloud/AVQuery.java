// Stand-in for the AVOS Cloud SDK's AVQuery: a query on one class of the object store of the
// replacement server (equality conditions, one sort key, skip, limit), run there. Written for this
// project from its callers.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {

    private final String className;
    private final JSONObject query = new JSONObject();
    private final JSONObject where = new JSONObject();

    public AVQuery(String className) {
        this.className = className;
        query.put("where", where);
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        query.put("order", key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        query.put("order", "-" + key);
        return this;
    }

    public AVQuery<T> skip(int skip) {
        query.put("skip", skip);
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        query.put("limit", limit);
        return this;
    }

    /** The matching objects, sorted, after skip, at most limit (100 when not set). Blocking. */
    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        JSONArray results = AVOSCloud.post("/avos/query/" + className, query).getJSONArray("results");
        List<T> objects = new ArrayList<T>();
        for (int i = 0; i < results.size(); i++) {
            objects.add((T) AVObject.fromJson(className, results.getJSONObject(i)));
        }
        return objects;
    }

    /** How many objects match, whatever skip and limit. Blocking. */
    public int count() throws AVException {
        return AVOSCloud.post("/avos/count/" + className, query).getIntValue("count");
    }

    /** Deletes the objects find would return. Blocking. */
    public void deleteAll() throws AVException {
        AVOSCloud.post("/avos/delete/" + className, query);
    }
}

// Stand-in for the AVOS Cloud SDK's AVObject: an object of a class (a table) in the object store of
// the replacement server. Written for this project from its callers.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class AVObject {

    private final String className;
    private final JSONObject data;
    private String objectId;
    private Date createdAt;

    public AVObject(String className) {
        this(className, new JSONObject());
    }

    private AVObject(String className, JSONObject data) {
        this.className = className;
        this.data = data;
    }

    /** An object as the store answered it, with its id and creation time (milliseconds). */
    static AVObject fromJson(String className, JSONObject json) {
        AVObject object = new AVObject(className, json);
        object.objectId = json.getString("objectId");
        object.createdAt = new Date(json.getLongValue("createdAt"));
        return object;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    /** Creates the object in the store, or updates it when it has an id already. Blocking. */
    public void save() throws AVException {
        JSONObject reply = AVOSCloud.post("/avos/classes/" + className + (objectId == null ? "" : "/" + objectId), data);
        objectId = reply.getString("objectId");
        createdAt = new Date(reply.getLongValue("createdAt"));
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public int getInt(String key) {
        return data.getIntValue(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}

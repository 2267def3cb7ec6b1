// Stand-in for Umeng update's UpdateResponse: a newer version on offer, as the update dialog shows
// it. Written for this project from its callers.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
}

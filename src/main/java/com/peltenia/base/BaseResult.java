/*
 * Holds the outcome of a request: a success flag, false until set, and the parsed JSON.
 */
package com.peltenia.base;

import org.json.JSONObject;

public class BaseResult
{
    public boolean isSuc = false;
    public JSONObject jsonResult;
}

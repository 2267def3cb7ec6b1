/*
 * Request whose data goes in the query rather than a body; subclasses supply it both as name/value
 * pairs and as RequestParams.
 */
package com.peltenia.base;

import android.content.Context;
import android.util.Pair;

import com.peltenia.network.loopj.RequestParams;

import java.util.List;

import org.apache.http.Header;

public abstract class GetRequest extends BaseRequest {

	public GetRequest(Context contect, String header, String content_type,
			Header[] headers, int type,String command) {
		super(contect, header, content_type, headers, type,command);
	}

	/**
	 * Ordered name/value pairs; a List of pairs allows repeated names.
	 */
	public abstract List<Pair<String, String>> getQueryString();

	public abstract RequestParams getRequestParams();

}

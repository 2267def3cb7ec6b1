/*
 * Request that sends a body; subclasses build it as an HttpEntity, and BaseRequest supplies the
 * URL and headers.
 */
package com.peltenia.base;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class PostRequest extends BaseRequest {

	public PostRequest(Context contect, String header, String content_type,
			Header[] headers, int type, String command) {
		super(contect, header, content_type, headers, type, command);
	}

	public abstract HttpEntity getHttpEntity();

}

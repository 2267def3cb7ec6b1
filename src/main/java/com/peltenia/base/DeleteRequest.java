/*
 * A GET-shaped request for DELETE calls: it keeps GET's query and params contract and passes every
 * constructor argument straight through.
 */
package com.peltenia.base;

import android.content.Context;

import org.apache.http.Header;

public abstract class DeleteRequest extends GetRequest {
	
	public DeleteRequest(Context contect, String header,
			String content_type, Header[] headers, int type, String command) {
		super(contect, header, content_type, headers, type, command);
	}
	
	
}

/*
 * Sign-up response body that adds the user record in data to the fields inherited from
 * BaseResponseData.
 */
package com.peltenia.passwd.model;

import com.peltenia.business.request.BaseResponseData;

public class SignUpModel extends BaseResponseData {

	public UserModel data;

}

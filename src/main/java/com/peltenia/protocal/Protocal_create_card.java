package com.peltenia.protocal;

import com.peltenia.business.request.BaseResponseData;

/**
 * Reply of ZOZOAPI.creatCard; only the envelope is read.
 */
public class Protocal_create_card {

    public static class Protocal_create_card_cb extends BaseResponseData {
    }
}

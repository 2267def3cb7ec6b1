package com.peltenia.base;

/**
 * 记录各种Key值
 *
 */
public interface ZozoKey
{
    /** 以下为Activity之间传递的对象Key值 **/
    public static final String	PHONENUM				= "phone_num";		    // 手机号

}

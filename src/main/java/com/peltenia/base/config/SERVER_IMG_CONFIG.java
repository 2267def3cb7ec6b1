/*
 * Fixed image URLs used as fallbacks for a missing avatar and for a missing picture.
 */
package com.peltenia.base.config;

public class SERVER_IMG_CONFIG
{
    public static final String DEFAULT_AVATAR = "http://cdn.example/images/avatar_deault.jpg";

    public static final String NO_PIC_DEFAUTL = "http://cdn.example/images/no_pic.png_small";
}

/*
 * Holds a like count, starting at zero, and whether liking is allowed, initially true.
 */
package com.peltenia.business;

/**
 * 点赞
 */
public class LikeHelper
{
    public int count = 0;
    public boolean canLike = true;
}

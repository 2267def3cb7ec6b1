/*
 * Keeps the in-memory list of comments for one card, whose id is given at construction. Adding
 * skips any entry that is already present by equals, and the list can be read, cleared or counted.
 */
package com.peltenia.business;

import com.peltenia.business.model.CommentWebsite;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言板
 */
public class CardCommentHelper
{
    public List<CommentWebsite> comments = new ArrayList<CommentWebsite>();
    public String currentCardID;

    public CardCommentHelper(String card_id)
    {
        this.currentCardID = card_id;
    }

    /**
     * 获取所有留言
     *
     */
    public List<CommentWebsite> getCardComments()
    {

        if (comments.size() == 0)
        {
        }
        return comments;
    }

    public void removeAllCardComment()
    {
        comments.clear();
    }

    public void addCardCommentEnd(CommentWebsite entity)
    {
        // Duplicates are judged by CommentWebsite.equals, so an entry equal to one already held is
        // silently dropped.
        if (!comments.contains(entity))
        {
            comments.add(entity);
        }
    }

    public void addCardComment(CommentWebsite entity)
    {
        if (!comments.contains(entity))
        {
            // Appends at the end, exactly as addCardCommentEnd does.
            comments.add(entity);
        }
    }

    public int getNowSize()
    {

        // Size of the list; the list starts non-null, so this is the number of comments held.
        return comments != null ? comments.size() : 0;
    }

}

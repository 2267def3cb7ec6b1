/*
 * Process-wide holder of the card list, created lazily under a class lock. Server cards are
 * appended at the end, and local cards are inserted at the front and counted separately, so
 * getNowSize reports only the server cards.
 */
package com.peltenia.business;

import com.peltenia.business.model.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardService
{

    private static CardService cardService;

    public static CardService g()
    {
        if (cardService != null) return cardService;
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        synchronized (CardService.class)
        {
            if (cardService != null) return cardService;
            cardService = new CardService();
            return cardService;
        }
    }

    public List<CardInfo> Cards = new ArrayList<CardInfo>();
    /**
     * Counts the cards inserted at the front by addLocalAD; removeAllAD resets it to zero.
     */
    public int localCardSize = 0;

    /**
     * 获取所有广告
     *
     */
    public List<CardInfo> getADs()
    {

        if (Cards.size() == 0)
        {
        }
        return Cards;
    }

    public void removeAllAD()
    {
        Cards.clear();
        localCardSize = 0;
    }

    public void addAD(CardInfo entity)
    {
        if (!Cards.contains(entity))
        {
            Cards.add(entity);
        }
    }

    public void addLocalAD(CardInfo entity)
    {
        if (!Cards.contains(entity))
        {
            // Index 0 puts local cards ahead of the server ones, and the counter grows only when a
            // card is really added.
            Cards.add(0, entity);
            localCardSize++;
        }
    }

    public int getNowSize()
    {

        // Example: 3 local cards and 10 server cards give 13 - 3 = 10.
        return Cards != null ? Cards.size() - localCardSize : 0;
    }

}

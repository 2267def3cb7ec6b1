/*
 * Card model sent between components as a Parcelable, rebuilt by CREATOR through the private
 * Parcel constructor, with equals and hashCode keyed on card_id for hash-based collections.
 */
package com.peltenia.business.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article card of the discover feed, also sent in chat as JSON. Cards are equal when they
 * have the same card_id; a card without one (a local card) equals only itself.
 */
public class CardInfo implements Parcelable {
    public String card_id;
    public String title;
    public String content;
    public String imageURL;
    public String jumpURL;
    public int userCount;

    public CardInfo() {
    }

    /**
     * Reads fields in the exact order and types writeToParcel writes them, so a new field must go
     * at the same place in both.
     */
    private CardInfo(Parcel in) {
        card_id = in.readString();
        title = in.readString();
        content = in.readString();
        imageURL = in.readString();
        jumpURL = in.readString();
        userCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(card_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageURL);
        dest.writeString(jumpURL);
        dest.writeInt(userCount);
    }

    @Override
    public int describeContents() {
        // Zero because the card holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // With a null card_id only the identity check above can succeed, so two local cards never
        // match; instanceof also makes a null argument false.
        return card_id != null && o instanceof CardInfo && card_id.equals(((CardInfo) o).card_id);
    }

    @Override
    public int hashCode() {
        // The identity hash matches equals for local cards; card_id must not change while the card
        // is in a hash set or map key.
        return card_id != null ? card_id.hashCode() : System.identityHashCode(this);
    }
}

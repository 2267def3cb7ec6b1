package com.peltenia.protocal;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit interface for the commands that go through CommonService's RestAdapter.
 */
public interface ZOZOAPI {

    /** One page of other users, those in the same residence first; start_id 0 is the first page. */
    @GET("/service/user/friends/")
    void findFriend(@Query("user_id") String user_id, @Query("residence") String residence, @Query("start_id") int start_id,
            @Query("size") int size, @Query("token") String token, Callback<Protocal_homepage_v2.Protocal_homepage_v2_cb> callback);

    /** Publishes the user's card, which puts the user among the homepage recommendations. */
    @FormUrlEncoded
    @POST("/service/user/card/")
    void creatCard(@Field("user_id") String user_id, @Query("token") String token, Callback<Protocal_create_card.Protocal_create_card_cb> callback);
}

/*
 * Stores brief user profiles as JSON strings in a local table keyed by user_id, with an in-memory
 * map in front. getUser tries the map first, then reads the row and parses its JSON into a
 * CommonUser, caching the result. saveUser runs on the database thread: it updates the map, writes
 * the row, and posts an EventUserProfile with type 1. The database methods are synchronized on the
 * instance, but the map itself is not.
 */
package com.peltenia.passwd.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.business.model.UserBriefEntity;
import com.peltenia.mobile.persistence.Entity;
import com.peltenia.mobile.persistence.EntityManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class UserBriefService {

	/**
	 * Size is bounded only in getUser, which empties the map once it exceeds 50 entries; saveUser
	 * adds without checking.
	 */
	public HashMap<String, CommonUser> cacheUsers = new HashMap<>();

	public static UserBriefService g() {
		return ZOZOBusinessService.getInstance().getUserBriefService();
	}

	public boolean isNeedGetUserInfo(String user_id) {
		return getUser(user_id) == null;
	}

	/**
	 * Returns a fresh empty entity instead of null when no row matches or the query throws, so
	 * callers can fill it and save it.
	 */
	public synchronized UserBriefEntity getUserEntity(final String user_id) {

		UserBriefEntity user = new UserBriefEntity();
		EntityManager em = App.getInstance().getEntityManagerFactory()
				.createEntityManager();
		try {
			List<? extends Entity> dataList = em.query(
					UserBriefEntity.class,
					true,
					"user_id=?",
					new String[] { String.valueOf(user_id) }, null, null, null,
					"1");

			if (dataList != null && dataList.size() > 0) {
				user = (UserBriefEntity) dataList.get(0);
				LogUtil.onTest("great");
			} else {
				LogUtil.onTest("not great");
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("sql", e.getMessage());
		} finally {
			em.close();
		}

		if (user == null) {
			user = new UserBriefEntity();
		}
		return user;
	}

	public synchronized void saveUserEntity(final UserBriefEntity entity) {
		EntityManager em = App.getInstance().getEntityManagerFactory()
				.createEntityManager();
		if (entity != null) {
			// 1000: entity not yet stored
			if (entity.getStatus() == 1000) {
				em.persist(entity);
			} else {
				em.update(entity);
			}

			em.close();
		}
	}

	public void saveUser(final String user_id, final String jsonString,
			final CommonUser model) {

		ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {
			@Override
			public void run() {
				// An empty id returns before any caching, saving or event.
				if (TextUtils.isEmpty(user_id)) {
					return;
				} else {

					if (model != null && !TextUtils.isEmpty(user_id)
							&& cacheUsers != null) {
						cacheUsers.put(user_id, model);
					}
					UserBriefEntity entity = getUserEntity(user_id);

					if (entity != null) {
						entity.user_id = user_id;

						entity.jsonString = jsonString;
					}
					saveUserEntity(entity);

					final UserHomeActivity.EventUserProfile eventuser = new UserHomeActivity.EventUserProfile();
					eventuser.type = 1;
					// The entity is never null here, because getUserEntity always returns an
					// object.
					eventuser.userid = entity.user_id;
					eventuser.object = model;

					EventBus.getDefault().post(eventuser);
				}
			}
		});

	}

	public CommonUser getUser(String user_id) {
		if (TextUtils.isEmpty(user_id)) {
			return null;
		}
		CommonUser model = null;
		if (cacheUsers != null) {
			model = cacheUsers.get(user_id);
			if (model != null) {
				return model;
			}
		}
		UserBriefEntity entity = getUserEntity(user_id);
		if (entity != null) {
			if (!TextUtils.isEmpty(entity.jsonString)) {
				model = new CommonUser();
				try {
					model = JSON.parseObject(entity.jsonString,
							CommonUser.class);
					// With 51 entries the map is cleared, and after the put below it holds 1.
					if (cacheUsers.size() > 50) {
						cacheUsers.clear();
					}

					cacheUsers.put(user_id, model);

				} catch (Exception e) {
					LogUtil.d("wtf", "error");
					e.printStackTrace();
					// A parse failure yields null, so isNeedGetUserInfo reports that the user must
					// be fetched.
					model = null;
				}
			}
		}
		return model;
	}
}

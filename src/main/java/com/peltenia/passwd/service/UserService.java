/*
 * Stores detailed user profiles as JSON strings in a local table keyed by user_id, with an
 * in-memory map of parsed UserDetailInfo in front. getUser checks the map first, then falls back
 * to the row, parsing and caching its JSON. saveUser runs on the business thread: it updates the
 * map, writes the row through getUserEntity and saveUserEntity, then posts an EventUserProfile
 * with type 0. Only the two database methods are synchronized; the map is shared without a lock.
 */
package com.peltenia.passwd.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.model.UserDetailEntity;
import com.peltenia.business.request.service_user_profile;
import com.peltenia.mobile.persistence.Entity;
import com.peltenia.mobile.persistence.EntityManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class UserService {

	/**
	 * Entries are dropped all at once in getUser after the map passes 50 entries; saveUser adds
	 * without that check.
	 */
	public HashMap<String, service_user_profile.UserDetailInfo> cacheUsers = new HashMap<>();

	public static UserService g() {
		return ZOZOBusinessService.getInstance().getUserService();
	}

	public boolean isNeedGetUserInfo(String user_id) {
		return getUser(user_id) == null;
	}

	/**
	 * A missing row or a failed query yields a new empty entity, never null, so saveUser can fill
	 * it in.
	 */
	public synchronized UserDetailEntity getUserEntity(final String user_id) {

		UserDetailEntity user = new UserDetailEntity();
		EntityManager em = App.getInstance().getEntityManagerFactory()
				.createEntityManager();
		try {
			List<? extends Entity> dataList = em.query(
					UserDetailEntity.class,
					true,
					"user_id=?",
					new String[] { String.valueOf(user_id) }, null, null, null,
					"1");

			if (dataList != null && dataList.size() > 0) {
				user = (UserDetailEntity) dataList.get(0);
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
			user = new UserDetailEntity();
		}
		return user;
	}

	public synchronized void saveUserEntity(final UserDetailEntity entity) {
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
			final service_user_profile.UserDetailInfo model) {

		ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
			@Override
			public void run() {
				// An empty id means nothing is cached, stored or posted.
				if (TextUtils.isEmpty(user_id)) {
					return;
				} else {
					if (model != null && !TextUtils.isEmpty(user_id)
							&& cacheUsers != null) {
						UserService.this.cacheUsers.put(user_id, model);
					}

					UserDetailEntity entity = getUserEntity(user_id);

					if (entity != null) {
						entity.user_id = user_id;

						entity.jsonString = jsonString;
					}
					saveUserEntity(entity);

					UserHomeActivity.EventUserProfile eventuser = new UserHomeActivity.EventUserProfile();
					eventuser.type = 0;
					// Safe to dereference because getUserEntity never returns null.
					eventuser.userid = entity.user_id;
					eventuser.object = model;

					EventBus.getDefault().post(eventuser);
				}
			}
		});

	}

	public service_user_profile.UserDetailInfo getUser(String user_id) {
		if (TextUtils.isEmpty(user_id)) {
			return null;
		}
		service_user_profile.UserDetailInfo model = null;
		if (cacheUsers != null) {
			model = cacheUsers.get(user_id);
			if (model != null) {
				return model;
			}

		}

		UserDetailEntity entity = getUserEntity(user_id);
		if (entity != null) {
			if (!TextUtils.isEmpty(entity.jsonString)) {
				model = new service_user_profile.UserDetailInfo();
				try {
					model = JSON.parseObject(entity.jsonString,
							service_user_profile.UserDetailInfo.class);

					// For example, at 51 cached users the map is emptied and then holds only this
					// one.
					if (cacheUsers.size() > 50) {
						cacheUsers.clear();
					}

					cacheUsers.put(user_id, model);

				} catch (Exception e) {
					LogUtil.d("wtf", "error");
					e.printStackTrace();
					// A failed parse returns null, which isNeedGetUserInfo treats as needing a
					// fetch.
					model = null;
				}
			}
		}

		return model;
	}
}

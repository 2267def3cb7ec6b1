/*
 * Answers whether a user id has membership by checking an in-memory map, then the VipEntity table,
 * and reports the answer through OnVipGetted. saveUserVip posts the write to the database thread,
 * which loads or creates the row, stores it and puts it in the map.
 */
package com.peltenia.business;

import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.model.VipEntity;
import com.peltenia.mobile.persistence.Entity;
import com.peltenia.mobile.persistence.EntityManager;

import java.util.HashMap;
import java.util.List;

public class VipService {

    /**
     * The single instance is created lazily by g(); volatile lets other threads see it once set.
     */
    private static volatile VipService vipService;

    public interface OnVipGetted {
        public void onVipGeted(String user_id, boolean isVip);
    }

    public static VipService g() {
        if (vipService == null) {
            synchronized (VipService.class) {
                if (vipService == null) {
                    vipService = new VipService();
                }
            }
        }
        return vipService;
    }

    /**
     * Cache keyed by user id. It grows until the next database hit after it passes 550 entries,
     * when it is emptied as a whole.
     */
    public HashMap<String, VipEntity> cacheUsers = new HashMap<String, VipEntity>();

    /**
     * The callback runs on the caller's thread. A user with no cached entry and no row is reported
     * as not VIP.
     */
    public void isVip(String user_id, OnVipGetted onVipGetted) {
        if (cacheUsers != null) {
            VipEntity data = cacheUsers.get(user_id);
            if (data != null) {
                if (onVipGetted != null) {
                    onVipGetted.onVipGeted(user_id, data.vip_status > 0);
                    return;
                }
            }
        }
        VipEntity dbData = getVipEntity(user_id);
        if (dbData != null) {
            // Once the map holds more than 550 entries it is cleared completely rather than
            // evicting single entries.
            if (cacheUsers.size() > 550) {
                cacheUsers.clear();
            }
            cacheUsers.put(user_id, dbData);
            if (onVipGetted != null) {
                onVipGetted.onVipGeted(user_id, dbData.vip_status > 0);
                return;
            }
        }

        if (onVipGetted != null) {
            onVipGetted.onVipGeted(user_id, false);
        }

    }

    /**
     * The write runs on the database thread, which then puts the saved entity in cacheUsers.
     */
    public void saveUserVip(final String user_id, final int vip_status) {
        ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {

            @Override
            public void run() {
                // Returns the existing row or a new entity, so saveVipEntity picks update or
                // persist accordingly.
                VipEntity tosave = ensureVipEntity(user_id);
                tosave.user_id = user_id;
                tosave.vip_status = vip_status;
                saveVipEntity(tosave);
                cacheUsers.put(user_id, tosave);
            }
        });
    }

    /**
     * Synchronized on the same instance as getVipEntity, so reads and writes of the table run one
     * at a time.
     */
    public synchronized void saveVipEntity(VipEntity entity) {
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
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

    public VipEntity ensureVipEntity(String user_id) {
        VipEntity vipEntity = getVipEntity(user_id);
        return vipEntity == null ? new VipEntity() : vipEntity;
    }

    public synchronized VipEntity getVipEntity(String user_id) {

        VipEntity user = null;
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        try {
            // Limited to one row. String.valueOf turns a null id into the text "null". Query
            // errors are logged and give null.
            List<? extends Entity> dataList = em.query(VipEntity.class, true, "user_id=?",
                    new String[] { String.valueOf(user_id) }, null, null, null, "1");
            if (dataList != null && dataList.size() > 0) {
                user = (VipEntity) dataList.get(0);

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
        return user;
    }

}

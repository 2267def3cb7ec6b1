/*
 * Caches the home page recommendations in memory and in one stored HomePageEntity row. That row
 * holds the data as JSON, the server recommendation time, the local fetch time and the user's
 * current index. Readers go through ensureHomePageData, which loads the row and parses its JSON on
 * first use. With nothing cached, getHomePageData returns null and schedules doUpdte, which
 * requests fresh data on the business thread unless some was fetched today. Data handed to
 * setHomePageData is stored and announced with CommonEvent 144, and clearCache drops the table and
 * forgets both cached values.
 */
package com.peltenia.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.model.HomePageEntity;
import com.peltenia.business.request.service_user_homepage.ResponseInerData;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.persistence.Entity;
import com.peltenia.mobile.persistence.EntityManager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomePageService
{

    /**
     * 600000 ms; ADAY below is 86400000 ms.
     */
    public static final long TENMIN = 1000 * 60 * 10;

    public static final long ADAY = 1000 * 60 * 60 * 24;

    public static HomePageService getInsetense()
    {
        // The instance is owned by ZOZOBusinessService rather than created here.
        return ZOZOBusinessService.getInstance().getHomePageService();
    }

    public void setHomePageData(ResponseInerData homepagedata)
    {
        saveHomePageData(homepagedata);
    }

    public synchronized HomePageEntity getHomePageDataEntity()
    {
        // Pre-filled so the result is an empty entity, not null, when there is no row or the query
        // throws.
        HomePageEntity user = new HomePageEntity();
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        try
        {
            List<? extends Entity> dataList = em.query(HomePageEntity.class, true, null, null, null, null, null,"1");
            if (dataList != null && dataList.size() > 0)
            {
                user = (HomePageEntity) dataList.get(0);
                LogUtil.onTest("great");
            }
            else
            {
                LogUtil.onTest("not great");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e("sql", e.getMessage());
        }
        finally
        {
            // Closed in finally, so the manager is released whether or not the query fails.
            em.close();
        }
        if (user == null)
        {
            user = new HomePageEntity();
        }
        return user;
    }

    public synchronized void saveFindFriendEntity(HomePageEntity entity)
    {
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        if (entity != null)
        {
            // An entity whose status equals 1000 is inserted as new; any other status updates the
            // existing row.
            if (entity.getStatus() == 1000)
            {
                em.persist(entity);
            }
            else
            {
                em.update(entity);
            }
            em.close();
        }
    }

    /**
     * In-memory copy of the stored row; loaded lazily and set to null by clearCache.
     */
    public HomePageEntity mHomePageEntity;

    public ResponseInerData homepagedata;


    public void saveHomePageData(ResponseInerData data)
    {
        ensureHomePageData();
        if (mHomePageEntity != null)
        {
            // With no data yet, or data whose count is 0, the incoming data is adopted even when
            // it has no users.
            if (homepagedata == null || homepagedata.count == 0)
            {
                homepagedata = data;
            }
            if (data.users != null && data.users.size() > 0)
            {
                // A new recommendation batch restarts browsing: example, stored severtime 500 and
                // incoming recommended_at 600 reset curentIndex to 0, while an equal value keeps
                // the index.
                if (mHomePageEntity.severtime != data.users.get(0).recommended_at)
                {
                    mHomePageEntity.curentIndex = 0;
                }
                homepagedata = data;
                mHomePageEntity.severtime = data.users.get(0).recommended_at;
                mHomePageEntity.user_id = "1";
                mHomePageEntity.jsonString = JSON.toJSONString(data);
                // Local fetch time; isTodayInfoGetted compares it with today's date.
                mHomePageEntity.systemtime = DateUtil.currentTimeMillis();
                saveFindFriendEntity(mHomePageEntity);
                CommonEvent ev = new CommonEvent(144);
                ev.isSuc = true;
                // Posted after the row is saved, so subscribers that reload see the new data.
                EventBus.getDefault().post(ev);
            }
        }
    }

    public int getCurrentIndex()
    {
        ensureHomePageData();
        return mHomePageEntity != null ? mHomePageEntity.curentIndex : 0;
    }

    public void loadMoreData(){
        // Only VIP users load extra pages, and the work runs on the business thread instead of the
        // caller's.
        if (LoginService.getInsetense().isVip())
        {
            ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ResponseInerData homepageData =   getHomePageData();
                    // Requests more only when fewer than 8 users are left; a null result, which
                    // means a refresh was just scheduled, requests nothing.
                    if(homepageData!=null&&homepageData.users!=null&&homepageData.users.size()<8){
                        LogUtil.onTest("start load more");
                        CommonService.getInsetense().getHomepageInfo(LoginService.getInsetense().getUserID());
                    }
                }
            });
        }
    }

    public void updateCurrentIndex(int currentIndex)
    {
        ensureHomePageData();
        // Saved immediately, so the position survives a restart.
        mHomePageEntity.curentIndex = currentIndex;
        saveFindFriendEntity(mHomePageEntity);
    }

    public ResponseInerData getHomePageData()
    {
        ensureHomePageData();
        ResponseInerData homepageData = null;
        if (homepagedata != null)
        {
            homepageData = homepagedata;
        }
        else
        {
            // Nothing is cached yet, so a refresh is queued in the background and this call still
            // returns null.
            doUpdte();
            homepageData = null;
        }
        return homepageData;
    }


    public void ensureHomePageData()
    {
        if (mHomePageEntity == null)
        {
            // First load from the database; getHomePageDataEntity never returns null.
            mHomePageEntity = getHomePageDataEntity();
        }
        if (homepagedata == null&&mHomePageEntity!=null&&!TextUtils.isEmpty(mHomePageEntity.jsonString))
        {
            // Parsed only once, while homepagedata is still null; stored rows with empty JSON
            // leave it null.
            homepagedata = JSON.parseObject(mHomePageEntity.jsonString, ResponseInerData.class);
        }
    }

    public void doUpdte()
    {
        ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable()
        {
            @Override
            public void run()
            {
                ensureHomePageData();
                // A zero time means nothing was ever fetched, so the request is made; otherwise it
                // is made only if the last fetch was on an earlier day.
                if (mHomePageEntity.severtime != 0 && mHomePageEntity.systemtime != 0)
                {
                    if (isTodayInfoGetted())
                    {
                        return;
                    }
                    else
                    {
                        CommonService.getInsetense().getHomepageInfo(LoginService.getInsetense().getUserID());
                    }
                }
                else
                {
                    CommonService.getInsetense().getHomepageInfo(LoginService.getInsetense().getUserID());
                }
            }
        });
    }

    /**
     * Compares year, month and day of the last fetch with now, in the default time zone: a fetch
     * at 23:50 read at 00:10 the next day gives false.
     */
    public boolean isTodayInfoGetted()
    {
        ensureHomePageData();
        Date d1 = new Date(mHomePageEntity.systemtime);
        Date d2 = new Date(DateUtil.currentTimeMillis());

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

    }

    public void clearCache()
    {
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        // Both caches are cleared, so the next ensureHomePageData reloads from the now-empty
        // table.
        homepagedata=null;
        mHomePageEntity=null;
        em.drop(HomePageEntity.class);
        em.close();
    }
}

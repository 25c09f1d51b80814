/*
 * Wraps the greenDAO BaituFm DAO behind a lazily created shared instance. The first getIntance
 * call stores the application context and takes the DAO session from MyApplication. Later calls
 * return the same instance and ignore their context. Every load, query, save and delete method
 * forwards to that single DAO.
 */
package com.valrorio.baitu.db;

import android.content.Context;

import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.db.bean.BaituFm;
import com.valrorio.baitu.db.dao.BaituFmDao;
import com.valrorio.baitu.db.dao.DaoSession;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class DBManager {

    private static Context appContext;
	private static DBManager mManager;
	private BaituFmDao mBaituFmDao;
	private DaoSession mDaoSession;

    /**
     * 获得DBManager的实例对象
     */
    public static DBManager getIntance(Context ctx) {
    	if (mManager == null) {
    		mManager = new DBManager();
            // Only the application context is kept, so the static field does not hold on to an
            // Activity.
            if (appContext == null){
                appContext = ctx.getApplicationContext();
            }
    		mManager.mDaoSession = MyApplication.getDaoSession(ctx);
    		mManager.mBaituFmDao = mManager.mDaoSession.getBaituFmDao();
    	} 
        return mManager;
    }
    
    /**
     * 按照ID加载数据
     */
    public BaituFm loadData(long id) {
    	return mBaituFmDao.load(id);
    }

    /**
     * 加载所有数据
     */
    public List<BaituFm> loadAllData() {
    	return mBaituFmDao.loadAll();
    }
    
    /**
     * 按照条件查询数据
     */
    public List<BaituFm> queryData(WhereCondition condition) {
    	// Builds and runs a fresh query on each call, returning every row that matches the single
    	// condition.
    	return mBaituFmDao.queryBuilder().where(condition).build().list();
    }
    
    /**
     * 存储数据
     */
    public long saveData(BaituFm data) {
    	// An existing row with the same key is overwritten rather than duplicated; the returned
    	// value is the row id from the DAO.
    	return mBaituFmDao.insertOrReplace(data);
    }
    
    /**
     * 在一个事务中存储数据列表
     */
    public void saveDataList(final List<BaituFm> data) { 
    	// A null or empty list returns before any transaction is opened.
    	if (data == null || data.isEmpty()) return;
    	// All inserts share one transaction, so an exception in any insert rolls back the whole
    	// list instead of leaving it partly saved.
    	mBaituFmDao.getSession().runInTx(new Runnable() {
    	    @Override
    	    public void run() {
    	      for (int i = 0; i < data.size(); i++) {
    	    	  BaituFm baitu = data.get(i);
    	    	  mBaituFmDao.insertOrReplace(baitu);
    	      }
    	    } 
    	});
    }
    
    /**
     * 删除所有数据
     */
    public void deleteAllData() {
    	mBaituFmDao.deleteAll();
    }
    
    /**
     * 按照ID删除数据
     */
    public void deleteDataById(long id) {
    	mBaituFmDao.deleteByKey(id);
    }

    /**
     * 删除指定数据
     */
    public void deleteData(BaituFm data) {
    	mBaituFmDao.delete(data);
    }
}

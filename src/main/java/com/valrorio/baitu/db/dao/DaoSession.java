/*
 * Builds the DAO session for the BaituFm table. The constructor clones the shared BaituFmDao
 * config, gives the copy an identity scope of the requested type, creates BaituFmDao from it and
 * registers it for BaituFm entities. clear() empties that scope's cached objects.
 */
package com.valrorio.baitu.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.valrorio.baitu.db.bean.BaituFm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig baituFmDaoConfig;
    private final BaituFmDao baituFmDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of the one on the shared map
        // entry; get() yields null and this line throws if the map has no BaituFmDao entry.
        baituFmDaoConfig = daoConfigMap.get(BaituFmDao.class).clone();
        baituFmDaoConfig.initIdentityScope(type);

        baituFmDao = new BaituFmDao(baituFmDaoConfig, this);

        registerDao(BaituFm.class, baituFmDao);
    }
    
    public void clear() {
        baituFmDaoConfig.getIdentityScope().clear();
    }

    public BaituFmDao getBaituFmDao() {
        return baituFmDao;
    }

}

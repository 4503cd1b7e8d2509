/*
 * Builds the greenDAO session that owns the ChatInfoDao and registers it for ChatInfo.
 */
package com.renvovel.graceconsultant.player.module;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatInfoDaoConfig;

    private final ChatInfoDao chatInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope is attached to this session's copy rather
        // than to the shared map entry. If the map has no ChatInfoDao entry, get returns null and
        // clone throws.
        chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).clone();
        chatInfoDaoConfig.initIdentityScope(type);

        chatInfoDao = new ChatInfoDao(chatInfoDaoConfig, this);

        registerDao(ChatInfo.class, chatInfoDao);
    }

    public void clear() {
        // Empties only the cached entity instances; database rows are left untouched.
        chatInfoDaoConfig.getIdentityScope().clear();
    }

    public ChatInfoDao getChatInfoDao() {
        return chatInfoDao;
    }

}

package com.renvovel.graceconsultant.player.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvovel.graceconsultant.player.module.ChatInfo;
import com.renvovel.graceconsultant.player.module.ChatInfoDao;
import com.renvovel.graceconsultant.player.module.DaoMaster;
import com.renvovel.graceconsultant.player.module.DaoSession;
import com.renvovel.graceconsultant.player.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 对ChatInfo进行增删改查
 *
 */
public class DBManager {

    private static final String dbName = "chat_db";
    private Context context;
    private DaoMaster.DevOpenHelper openHelper;
    private static DBManager mInstance;

    public DBManager(Context context){
        this.context = context;
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }
        return mInstance;
    }
    /**
     * 获取可读数据库
     */
    private SQLiteDatabase getReadableDatabase(){
        if(openHelper == null){
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getReadableDatabase();
    }

    /**
     * 获取可写数据库
     */
    private SQLiteDatabase getWritableDatabase(){
        if(openHelper == null){
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 添加数据
     */
    public void insertChatInfo(ChatInfo chatInfo) {
        if (FileUtils.getShareLong("message_id") == -1) {
            FileUtils.setShareLong("message_id", 0);
        }
        long temp_id = FileUtils.getShareLong("message_id");
        chatInfo.setId(temp_id);
        FileUtils.setShareLong("message_id", temp_id + 1);
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        chatInfoDao.insert(chatInfo);
    }

    /**
     * 批量插入数据
     */
    public void insertChatInfoList(List<ChatInfo> chatInfos){
        if (chatInfos == null || chatInfos.isEmpty()){
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        chatInfoDao.insertInTx(chatInfos);
    }
    /**
     * 删除数据
     */
    public void deleteChatInfo(ChatInfo chatInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        chatInfoDao.delete(chatInfo);
    }

    /**
     * 删除所有数据
     */
    public void deleteAll(){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        chatInfoDao.deleteAll();
    }
    /**
     * 更新数据
     */
    public void updateChatInfo(ChatInfo chatInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        chatInfoDao.update(chatInfo);
    }

    /**
     * 查询所有数据
     */
    public List<ChatInfo> queryChatInfoList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        return qb.list();
    }
    /**
     * 查询小于等于sns_id的部分数据
     */
    public List<ChatInfo> queryChatInfoList(String user_id,long sns_id) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.limit(10);
        qb.where(ChatInfoDao.Properties.User_id.eq(user_id),ChatInfoDao.Properties.Sns_id.le(sns_id)).orderDesc(ChatInfoDao.Properties.Sns_id).orderDesc(ChatInfoDao.Properties.Local_id);
        List<ChatInfo> list = qb.list();
        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "qb.limit:"+list.get(i).getSns_id()+"--sns_id:"+sns_id);
        }
        List<ChatInfo> listArsc = new ArrayList<ChatInfo>();
        for(int i=0; i<list.size(); i++){
            list.get(i).setIsShowTime(false);
            listArsc.add(0,list.get(i));
        }
        return listArsc;
    }

    /**
     * 标记未读为已读
     */
    public void markRead(String user_id){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.where(ChatInfoDao.Properties.User_id.eq(user_id),ChatInfoDao.Properties.Isread.eq(1)).orderDesc(ChatInfoDao.Properties.Sns_id);
        List<ChatInfo> list = qb.list();
        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "qb.limit:"+list.get(i).getSns_id());
        }
        for(int i=0; i<list.size(); i++){
            list.get(i).setIsread(0);
            updateChatInfo(list.get(i));
        }
    }
    /**
     * 查询单条数据数据
     */
    public ChatInfo queryChatBySnsId(long sns_id) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.where(ChatInfoDao.Properties.Sns_id.eq(sns_id));
        List<ChatInfo> list = qb.list();
        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "qb.limit:"+list.get(i).getSns_id());
        }
        if (list.size()==0){
            return null;
        }
        list.get(0).setIsShowTime(false);
        return list.get(0);
    }


    /**
     * 获取该用户from为"0"的聊天记录最大的sns_id,如果未获取到则返回初始sns_id
     */
    public long getMaxSnsIdFrom(String user_id) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.limit(10);
        qb.where(ChatInfoDao.Properties.User_id.eq(user_id),ChatInfoDao.Properties.Sns_id.isNotNull(),ChatInfoDao.Properties.From.eq("0")).orderDesc(ChatInfoDao.Properties.Sns_id);
        List<ChatInfo> list = qb.list();

        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "getMaxSnsIdFrom:"+list.get(i).getSns_id());
        }

        if (list.size() == 0) {
            return FileUtils.getShareLong("original_sns_id") == -1 ? 0 : FileUtils.getShareLong("original_sns_id");
        } else {
            return list.get(0).getSns_id();
        }

    }
    /**
     * 获取所有聊天记录最大的sns_id,如果未获取到则返回初始sns_id
     */
    public long getMaxSnsId() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.limit(10);
        qb.where(ChatInfoDao.Properties.Sns_id.isNotNull()).orderDesc(ChatInfoDao.Properties.Sns_id);
        List<ChatInfo> list = qb.list();

        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "getMaxSnsId:"+list.get(i).getSns_id());
        }

        if (list.size() == 0) {
            return FileUtils.getShareLong("original_sns_id") == -1 ? 0 : FileUtils.getShareLong("original_sns_id");
        } else {
            return list.get(0).getSns_id();
        }

    }

    /**
     * 获取该用户本地聊天记录最大的sns_id
     */
    public long getMaxSnsIdAll(String user_id) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.limit(10);
        qb.where(ChatInfoDao.Properties.User_id.eq(user_id),ChatInfoDao.Properties.Sns_id.isNotNull()).orderDesc(ChatInfoDao.Properties.Sns_id);
        List<ChatInfo> list = qb.list();

        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "qb.limit:"+list.get(i).getSns_id());
        }

        if (list.size() == 0) {
            return FileUtils.getShareLong("original_sns_id") == -1 ? 0 : FileUtils.getShareLong("original_sns_id");
        } else {
            return list.get(0).getSns_id();
        }

    }

    /**
     * 获取该用户聊天记录最小的sns_id,如果未获取到则返回初始sns_id加1
     */
    public long getMinSnsIdByUser(String user_id) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.limit(10);
        qb.where(ChatInfoDao.Properties.User_id.eq(user_id), ChatInfoDao.Properties.Sns_id.isNotNull()).orderAsc(ChatInfoDao.Properties.Sns_id);
        List<ChatInfo> list = qb.list();

        for (int i=0; i<list.size(); i++){
            Log.d("wsy", "getMinSnsIdByUser:"+list.get(i).getSns_id());
        }

        if (list.size() == 0) {
            return FileUtils.getShareLong("original_sns_id") == -1 ? 0 : FileUtils.getShareLong("original_sns_id") + 1;
        } else {
            return list.get(0).getSns_id();
        }

    }

    /**
     * 获取未读数量
     */
    public HashMap<String, Integer> getCountUnreadMsg(List<String> user_ids) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession newSession = daoMaster.newSession();
        ChatInfoDao chatInfoDao = newSession.getChatInfoDao();
        QueryBuilder<ChatInfo> qb = chatInfoDao.queryBuilder();
        qb.where(ChatInfoDao.Properties.Isread.eq(1));
        if (user_ids != null) {
            qb.where(ChatInfoDao.Properties.User_id.in(user_ids));
        }

        List<ChatInfo> list = qb.list();
        for (ChatInfo chatInfo : list) {

            if (hashMap.containsKey(chatInfo.getUser_id())) {
                hashMap.put(chatInfo.getUser_id(), hashMap.get(chatInfo.getUser_id()) + 1);
            } else {
                hashMap.put(chatInfo.getUser_id(), chatInfo.getIsread());
            }
        }
        return hashMap;
    }
}

/*
 * Maps ChatInfo entities to the CHAT_INFO table for greenDAO. Properties fixes each field's column
 * ordinal; createTable builds the columns in that order, bindValues writes them at ordinal plus
 * one, and readEntity reads them at offset plus ordinal, so all four must change together.
 * Primitive fields become NOT NULL columns, and String fields are nullable. bindString and
 * readString carry null in both directions. The key is the primitive id, which is written back
 * after each insert.
 */
package com.renvovel.graceconsultant.player.module;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_INFO" (entity ChatInfo, primary key id).
 */
public class ChatInfoDao extends AbstractDao<ChatInfo, Long> {

    public static final String TABLENAME = "CHAT_INFO";

    /**
     * Properties of entity ChatInfo; the ordinal is the column position.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor column relative to the read offset. The statement bind index
         * is this ordinal plus one, because SQLite bindings count from 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Local_id = new Property(1, long.class, "local_id", false, "LOCAL_ID");
        public final static Property Sns_id = new Property(2, long.class, "sns_id", false, "SNS_ID");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        public final static Property Counselor_id = new Property(4, String.class, "counselor_id", false, "COUNSELOR_ID");
        public final static Property From = new Property(5, String.class, "from", false, "FROM");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Created_at = new Property(8, long.class, "created_at", false, "CREATED_AT");
        public final static Property Isread = new Property(9, int.class, "isread", false, "ISREAD");
        public final static Property Status = new Property(10, String.class, "status", false, "STATUS");
        public final static Property Width = new Property(11, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(12, int.class, "height", false, "HEIGHT");
        /**
         * The boolean is stored as INTEGER: it is written as 1 or 0 and read back as non-zero or
         * zero.
         */
        public final static Property IsShowTime = new Property(13, boolean.class, "isShowTime", false, "IS_SHOW_TIME");
    }

    public ChatInfoDao(DaoConfig config) {
        super(config);
    }

    public ChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. Column names are quoted: FROM is an SQL keyword. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if CHAT_INFO already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"LOCAL_ID\" INTEGER NOT NULL ," +
                "\"SNS_ID\" INTEGER NOT NULL ," +
                "\"USER_ID\" TEXT," +
                "\"COUNSELOR_ID\" TEXT," +
                "\"FROM\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"CREATED_AT\" INTEGER NOT NULL ," +
                "\"ISREAD\" INTEGER NOT NULL ," +
                "\"STATUS\" TEXT," +
                "\"WIDTH\" INTEGER NOT NULL ," +
                "\"HEIGHT\" INTEGER NOT NULL ," +
                "\"IS_SHOW_TIME\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatInfo entity) {
        // bindString skips null values, so without clearing first a value bound for an earlier
        // entity would stay in that slot instead of becoming NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getLocal_id());
        stmt.bindLong(3, entity.getSns_id());
        bindString(stmt, 4, entity.getUser_id());
        bindString(stmt, 5, entity.getCounselor_id());
        bindString(stmt, 6, entity.getFrom());
        bindString(stmt, 7, entity.getType());
        bindString(stmt, 8, entity.getContent());
        stmt.bindLong(9, entity.getCreated_at());
        stmt.bindLong(10, entity.getIsread());
        bindString(stmt, 11, entity.getStatus());
        stmt.bindLong(12, entity.getWidth());
        stmt.bindLong(13, entity.getHeight());
        // true is stored as 1L and false as 0L, which readEntity turns back with getShort != 0.
        stmt.bindLong(14, entity.getIsShowTime() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatInfo entity) {
        // The raw SQLite statement is wrapped and passed to the other overload, so both paths bind
        // the same columns in the same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** A null value is left unbound (SQL NULL). */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the offset itself, the first column of this entity's block.
        return cursor.getLong(offset + 0);
    }

    @Override
    public ChatInfo readEntity(Cursor cursor, int offset) {
        ChatInfo entity = new ChatInfo();
        // Creates an empty entity and fills every field from the cursor with the overload below.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatInfo entity, int offset) {
        // offset is the cursor column where this entity's 14 columns begin. With offset 14 (for
        // example, after another entity's columns in a join), id is read from column 14 and
        // IS_SHOW_TIME from column 27.
        entity.setId(cursor.getLong(offset + 0));
        entity.setLocal_id(cursor.getLong(offset + 1));
        entity.setSns_id(cursor.getLong(offset + 2));
        entity.setUser_id(readString(cursor, offset + 3));
        entity.setCounselor_id(readString(cursor, offset + 4));
        entity.setFrom(readString(cursor, offset + 5));
        entity.setType(readString(cursor, offset + 6));
        entity.setContent(readString(cursor, offset + 7));
        entity.setCreated_at(cursor.getLong(offset + 8));
        entity.setIsread(cursor.getInt(offset + 9));
        entity.setStatus(readString(cursor, offset + 10));
        entity.setWidth(cursor.getInt(offset + 11));
        entity.setHeight(cursor.getInt(offset + 12));
        entity.setIsShowTime(cursor.getShort(offset + 13) != 0);
    }

    private static String readString(Cursor cursor, int index) {
        // NULL columns yield null rather than whatever getString would give.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatInfo entity, long rowId) {
        // The SQLite row id becomes the entity's id, so the in-memory object matches its stored
        // row after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatInfo entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatInfo entity) {
        // ChatInfo's id is a primitive long (DBManager gives each row one), so every entity holds its key.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for existing ChatInfo rows.
        return true;
    }
}

/*
 * Defines the local SQLite store with three tables: messages, conversations and name/value
 * configs. They are created with their indexes on first open and rebuilt from scratch whenever the
 * stored schema version is older than DATABASE_VERSION. addMessage records a message and replaces
 * its partner's conversation row with one stamped at the current time. Each partner touched by
 * addMessage therefore keeps a single conversation row.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SimpleSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_MESSAGES = "messages";
    public static final String MESSAGE_ID = "_id";
    public static final String MESSAGE_FROM_USER = "from_user";
    public static final String MESSAGE_TEXT = "text";
    public static final String MESSAGE_CONVERSATION_WITH = "conversation_with";
    public static final String MESSAGE_UNIX_TIME = "unix_time";
    public static final String MESSAGE_CONVERSATION_ID = "conversation_id";
    public static final String MESSAGE_UUID = "uuid";
    public static final String MESSAGE_IS_SEEN_BY_SERVER = "is_seen_by_server";
    public static final String MESSAGE_IS_SEEN_BY_PERSON = "is_seen_by_person";


    public static final String TABLE_CONVERSATIONS = "conversations";
    public static final String CONVERSATION_ID = "_id";
    public static final String CONVERSATION_WITH_USER = "with_user";
    public static final String CONVERSATION_UPDATED_AT = "updated_at";
    public static final String CONVERSATION_IS_SEEN = "is_seen";

    public static final String TABLE_CONFIGS = "configs";
    public static final String CONFIG_ID = "_id";
    public static final String CONFIG_NAME = "name";
    public static final String CONFIG_VALUE = "value";


    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which erases
     * all stored messages, conversations and configs.
     */
    private static final int DATABASE_VERSION = 2;

    // Database creation sql statement
    private static final String TABLE_CREATE_MESSAGES = "create table "
             +TABLE_MESSAGES +"(" + MESSAGE_ID
             +" integer primary key autoincrement, " +MESSAGE_FROM_USER +" text,"
             +MESSAGE_TEXT + " text not null,"
             +MESSAGE_CONVERSATION_WITH +" text,"
             +MESSAGE_UNIX_TIME + " timestamp default (strftime('%s', 'now')),"
             +MESSAGE_CONVERSATION_ID + " integer,"
             + MESSAGE_UUID + " text,"
             + MESSAGE_IS_SEEN_BY_SERVER + " text,"
             + MESSAGE_IS_SEEN_BY_PERSON + " text"
            + " );";

    /**
     * is_seen defaults to 0, so every row inserted by addMessage starts with is_seen 0.
     */
    private static final String TABLE_CREATE_CONVERSATIONS = "create table "
            +TABLE_CONVERSATIONS +"(" + CONVERSATION_ID
            +" integer primary key autoincrement, " +CONVERSATION_WITH_USER +" text,"
            +CONVERSATION_UPDATED_AT + " integer, "
            +CONVERSATION_IS_SEEN + " integer default 0 "
            + " );";

    private static final String TABLE_CREATE_CONFIGS = "create table "
            +TABLE_CONFIGS +"(" + CONFIG_ID
            +" integer primary key autoincrement, " +CONFIG_NAME +" text not null,"
            +CONFIG_VALUE + " text "
            + " );";

    public SimpleSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_MESSAGES);
        database.execSQL(TABLE_CREATE_CONVERSATIONS);
        database.execSQL(TABLE_CREATE_CONFIGS);
        // The unique index on name means a plain insert of a second config row with an existing
        // name fails.
        database.execSQL("CREATE UNIQUE INDEX index_config  on configs (name);");
        // The composite index on partner and then time suits reading one conversation's messages
        // in time order.
        database.execSQL("CREATE INDEX common_index_on_messages  on messages (conversation_with,unix_time);");
        database.execSQL("CREATE INDEX uuid_index_on_messages  on messages (uuid);");
        database.execSQL("CREATE INDEX common_index_on_conversations  on conversations (with_user,updated_at);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SimpleSqliteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");


        // IF EXISTS stops the upgrade from failing when a table is absent. onCreate then rebuilds
        // the tables and indexes, since dropping a table also drops its indexes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGS);

        onCreate(db);
    }

    public void addMessage(String fromUser, String text, String conversationWith, String uuid) {
        // SQLiteOpenHelper caches the writable database after the first open, so repeated calls
        // reuse it.
        SQLiteDatabase db = getWritableDatabase();
        // unix_time is omitted, so SQLite fills its default: the current time in whole seconds
        // since the Unix epoch, from strftime('%s','now'). conversation_id and both is_seen
        // columns are left null.
        db.execSQL("insert into messages (from_user, text, conversation_with, uuid) values (?, ?, ?, ?)",
                new Object[]{fromUser, text, conversationWith, uuid});
        // Deleting and then reinserting leaves one row per partner. For example, a row with _id 3
        // and is_seen 1 is replaced by a row with a new, higher _id and is_seen 0.
        db.execSQL("delete from conversations where with_user = ?", new Object[]{conversationWith});
        db.execSQL("insert into conversations (with_user, updated_at) values (?, strftime('%s', 'now'))", new Object[]{conversationWith});
    }

}

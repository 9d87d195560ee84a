/*
 * Shows the stored messages exchanged with the user named by the talking_to extra, and sends new
 * ones. send writes each message to the database, then broadcasts it for MelonClientWrapper to put
 * on the socket. Incoming messages are stored by that wrapper, and its MELON_MESSAGE_TO_CLIENT
 * broadcast makes this screen run its query again. Each reload replaces the whole cursor.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.*;
import android.os.*;
import android.preference.*;
import android.support.v4.content.*;
import android.support.v7.app.*;
import android.view.*;
import android.widget.*;

import java.util.*;

public class ConversationActivity extends ActionBarActivity {

    private SimpleSqliteHelper mSqliteHelper;
    private SimpleCursorAdapter mAdapter;
    private String talkingTo;

    /**
     * Any incoming message reloads the list, even one from another user; the query's filter keeps
     * the list to this conversation.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        talkingTo = getIntent().getStringExtra("talking_to");
        mSqliteHelper = new SimpleSqliteHelper(this);
        // The cursor starts as null and is set by loadMessages. from_user and text fill the two
        // lines of each row.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.listViewMessages)).setAdapter(mAdapter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));
        loadMessages();
    }

    public void send(View v) {
        EditText messageEditText = (EditText) findViewById(R.id.editTextMessage);
        String text = messageEditText.getText().toString();
        // Empty input sends nothing, but text made only of spaces is still sent.
        if (!text.isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            // The own username comes from preferences and is empty if none was stored.
            // conversation_with is talkingTo, so the row shows in this list at once, before the
            // server has it.
            mSqliteHelper.addMessage(PreferenceManager.getDefaultSharedPreferences(this).getString("username", ""), text, talkingTo, uuid);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER)
                    .putExtra("to", talkingTo).putExtra("text", text).putExtra("uuid", uuid));
            messageEditText.setText("");
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops broadcasts from reloading a screen that is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mSqliteHelper.close();
        super.onDestroy();
    }

    private void loadMessages() {
        // changeCursor closes the old cursor, and the adapter needs the _id column. Ordering by
        // _id after unix_time keeps messages with the same time in the order they were inserted.
        mAdapter.changeCursor(mSqliteHelper.getReadableDatabase().rawQuery("select _id, from_user, text from messages"
                + " where conversation_with = ? order by unix_time, _id", new String[]{talkingTo}));
    }

}

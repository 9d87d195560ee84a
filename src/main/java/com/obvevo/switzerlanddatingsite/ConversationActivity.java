package com.obvevo.switzerlanddatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.UUID;

public class ConversationActivity extends ActionBarActivity implements View.OnClickListener {

    private SimpleSqliteHelper mSqliteHelper;
    private SimpleCursorAdapter mAdapter;
    private String talkingTo;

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
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.listViewMessages)).setAdapter(mAdapter);
        findViewById(R.id.buttonSend).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));
        loadMessages();
    }

    @Override
    public void onClick(View v) {
        EditText messageEditText = (EditText) findViewById(R.id.editTextMessage);
        String text = messageEditText.getText().toString();
        if (!text.isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            mSqliteHelper.addMessage(PreferenceManager.getDefaultSharedPreferences(this).getString("username", ""), text, talkingTo, uuid);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER)
                    .putExtra("to", talkingTo).putExtra("text", text).putExtra("uuid", uuid));
            messageEditText.setText("");
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mSqliteHelper.close();
        super.onDestroy();
    }

    private void loadMessages() {
        mAdapter.changeCursor(mSqliteHelper.getReadableDatabase().rawQuery("select _id, from_user, text from messages"
                + " where conversation_with = ? order by unix_time, _id", new String[]{talkingTo}));
    }

}

package com.obvevo.switzerlanddatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;

public class MelonClientWrapper extends WebSocketClient {

    protected final Context mContext;

    public MelonClientWrapper(Context context) {
        this(context, "", SimpleConstants.MELON_MESSAGE_TO_SERVER);
    }

    protected MelonClientWrapper(Context context, String query, String toServerAction) {
        super(URI.create(SimpleConstants.MELON_WS_URL + "?token="
                + PreferenceManager.getDefaultSharedPreferences(context).getString("simple_token", "") + query));
        mContext = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    send(toServer(intent).toString());
                } catch (Exception e) {
                    Log.w("melon", e);
                }
            }
        }, new IntentFilter(toServerAction));
    }

    /** Opens the socket once, and again after it has closed. */
    public void onStart() {
        if (getReadyState() == ReadyState.NOT_YET_CONNECTED) {
            connect();
        } else if (isClosed()) {
            reconnect();
        }
    }

    protected JSONObject toServer(Intent intent) throws Exception {
        return new JSONObject().put("to", intent.getStringExtra("to")).put("text", intent.getStringExtra("text"))
                .put("uuid", intent.getStringExtra("uuid"));
    }

    @Override
    public void onMessage(String message) {
        try {
            onServerMessage(new JSONObject(message));
        } catch (Exception e) {
            Log.w("melon", message, e);
        }
    }

    protected void onServerMessage(JSONObject json) throws Exception {
        String from = json.getString("from");
        SimpleSqliteHelper sqliteHelper = new SimpleSqliteHelper(mContext);
        sqliteHelper.addMessage(from, json.getString("text"), from, json.optString("uuid"));
        sqliteHelper.close();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(SimpleConstants.MELON_MESSAGE_TO_CLIENT));
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
        Log.w("melon", e);
    }

}

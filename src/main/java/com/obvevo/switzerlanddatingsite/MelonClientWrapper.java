/*
 * Carries direct messages between local broadcasts and the chat WebSocket. The constructor builds
 * the socket URL from the stored token and registers a receiver that turns each outgoing broadcast
 * into a JSON frame. onMessage parses incoming frames, and onServerMessage stores them and
 * announces them with MELON_MESSAGE_TO_CLIENT. Subclasses pass a room and another action and
 * replace onServerMessage. Nothing connects until onStart is called.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.*;
import android.preference.*;
import android.support.v4.content.*;
import android.util.*;

import org.java_websocket.client.*;
import org.java_websocket.handshake.*;
import org.json.*;

import java.net.*;

public class MelonClientWrapper extends WebSocketClient {

    protected final Context mContext;

    public MelonClientWrapper(Context context) {
        this(context, null, SimpleConstants.MELON_MESSAGE_TO_SERVER);
    }

    // sends each toServerAction broadcast's extras, in the room when there is one
    protected MelonClientWrapper(Context context, final String room, String toServerAction) {
        // The token is read once, here, so a later sign-in needs a new wrapper. With token abc and
        // room R the query is ?token=abc&room=R.
        super(URI.create(SimpleConstants.MELON_WS_URL + "?token="
                + PreferenceManager.getDefaultSharedPreferences(context).getString("simple_token", "") + (room == null ? "" : "&room=" + room)));
        mContext = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // With room null, org.json's put removes the key, so direct messages carry no
                    // room.
                    JSONObject json = new JSONObject().put("room", room);
                    for (String key : intent.getExtras().keySet()) {
                        // Only String extras survive, because getStringExtra gives null for other
                        // types and putting null drops the key. ConversationActivity's to, text
                        // and uuid become one flat object.
                        json.put(key, intent.getStringExtra(key));
                    }
                    // If the socket is not open, send throws, and the message is only logged, not
                    // queued.
                    send(json.toString());
                } catch (Exception e) {
                    Log.w("melon", e);
                }
            }
        }, new IntentFilter(toServerAction));
    }

    // the first start connects; later ones only reopen a closed socket
    public void onStart() {
        try {
            // A second connect on the same client throws IllegalStateException. A socket that is
            // still connecting or already open is then left as it is.
            connect();
        } catch (IllegalStateException e) {
            if (isClosed()) {
                reconnect();
            }
        }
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
        // A helper is opened and closed for each message, so the row is written before the
        // broadcast below.
        SimpleSqliteHelper sqliteHelper = new SimpleSqliteHelper(mContext);
        // The sender is also the conversation partner, so the row lands in the conversation with
        // them. A missing uuid is stored as an empty string.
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

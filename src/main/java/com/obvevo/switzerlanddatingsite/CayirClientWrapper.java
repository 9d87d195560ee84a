/*
 * Opens the chat socket in the room CAYIR_ROOM and sends CAYIR_MESSAGE_TO_SERVER broadcasts there.
 * Server messages are not stored; each is passed on as a CAYIR_MESSAGE_TO_CLIENT broadcast with
 * from and text, and one that lacks either key throws for onMessage to log.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.*;
import android.support.v4.content.*;

import org.json.*;

public class CayirClientWrapper extends MelonClientWrapper {

    public CayirClientWrapper(Context context) {
        super(context, SimpleConstants.CAYIR_ROOM, SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
    }

    @Override
    protected void onServerMessage(JSONObject json) throws Exception {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT)
                .putExtra("from", json.getString("from")).putExtra("text", json.getString("text")));
    }

}

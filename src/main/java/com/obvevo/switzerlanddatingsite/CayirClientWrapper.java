package com.obvevo.switzerlanddatingsite;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

/** The chat socket in the app's room: CAYIR_MESSAGE_TO_SERVER goes to the room, its messages come back as CAYIR_MESSAGE_TO_CLIENT. */
public class CayirClientWrapper extends MelonClientWrapper {

    public CayirClientWrapper(Context context) {
        super(context, "&room=" + SimpleConstants.CAYIR_ROOM, SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
    }

    @Override
    protected JSONObject toServer(Intent intent) throws Exception {
        return new JSONObject().put("room", SimpleConstants.CAYIR_ROOM).put("text", intent.getStringExtra("text"));
    }

    @Override
    protected void onServerMessage(JSONObject json) throws Exception {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT)
                .putExtra("from", json.getString("from")).putExtra("text", json.getString("text")));
    }

}

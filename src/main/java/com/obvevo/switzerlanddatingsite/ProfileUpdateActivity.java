package com.obvevo.switzerlanddatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public class ProfileUpdateActivity extends ActionBarActivity implements View.OnClickListener, APIHelper.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        findViewById(R.id.buttonSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        APIHelper.post(this, SimpleConstants.SIMPLE_API_PROFILE_UPDATE, this,
                "token", PreferenceManager.getDefaultSharedPreferences(this).getString("simple_token", ""),
                "bio", ((EditText) findViewById(R.id.editTextBio)).getText().toString(),
                "description", ((EditText) findViewById(R.id.editTextDescription)).getText().toString());
    }

    @Override
    public void onResult(JSONObject json) {
        if (json != null) {
            finish();
        }
    }

}

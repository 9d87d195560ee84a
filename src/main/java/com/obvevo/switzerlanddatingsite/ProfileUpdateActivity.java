/*
 * Posts the bio and description fields, with the stored token, to the profile update endpoint. The
 * screen closes only when the reply succeeds; on a failure APIHelper shows the error and the form
 * stays open. Empty fields are sent as they are, and a missing token is sent as an empty string.
 */
package com.obvevo.switzerlanddatingsite;

import android.os.*;
import android.preference.*;
import android.support.v7.app.*;
import android.view.*;
import android.widget.*;

import org.json.*;

public class ProfileUpdateActivity extends ActionBarActivity implements APIHelper.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
    }

    public void save(View v) {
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

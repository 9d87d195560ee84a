/*
 * Shows the sign-in form until a token is stored under simple_token, and the home screen once one
 * is. signIn checks both fields locally, then posts them. The reply arrives in onResult, which
 * saves the username and token and calls showMain; showMain sets the home layout and starts
 * WSService.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.*;
import android.os.*;
import android.preference.*;
import android.support.v7.app.*;
import android.view.*;
import android.widget.*;

import org.json.*;

public class MainActivity extends ActionBarActivity implements APIHelper.Callback {

    private SharedPreferences mSharedPreferences;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!mSharedPreferences.contains("simple_token")) {
            setContentView(R.layout.activity_main);
        } else {
            showMain();
        }
    }

    public void signIn(View v) {
        // Kept in a field because onResult, which runs later, saves it.
        username = ((EditText) findViewById(R.id.editTextUsername)).getText().toString();
        String password = ((EditText) findViewById(R.id.editTextPassword)).getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter a username and a password", Toast.LENGTH_LONG).show();
        } else {
            APIHelper.post(this, SimpleConstants.SIMPLE_API_MELON_SIGNIN, this, "username", username, "password", password);
        }
    }

    @Override
    public void onResult(JSONObject json) {
        // A null reply means APIHelper has already shown the error, so the form stays up for
        // another try.
        if (json != null) {
            // commit writes the values before showMain runs, so code started from there reads the
            // new token.
            mSharedPreferences.edit().putString("username", username).putString("simple_token", json.optString("token")).commit();
            showMain();
        }
    }

    private void showMain() {
        setContentView(R.layout.activity_home);
        startService(new Intent(this, WSService.class));
    }

}

/*
 * Collects feedback text, possibly prefilled from the text extra, and posts it with the stored
 * token. Empty text is refused with a toast before any request is made. Otherwise the screen
 * closes only on a successful reply, and a failure leaves the text in place for another try.
 */
package com.obvevo.switzerlanddatingsite;

import android.os.*;
import android.preference.*;
import android.support.v7.app.*;
import android.view.*;
import android.widget.*;

import org.json.*;

public class SendFeedbackActivity extends ActionBarActivity implements APIHelper.Callback {

    EditText feedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        // A missing extra gives null, which shows an empty field.
        feedbackEditText.setText(getIntent().getStringExtra("text"));
    }

    public void send(View v) {
        String text = feedbackEditText.getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please write your feedback", Toast.LENGTH_LONG).show();
        } else {
            APIHelper.post(this, SimpleConstants.SIMPLE_API_FEEDBACK_ADD, this,
                    "token", PreferenceManager.getDefaultSharedPreferences(this).getString("simple_token", ""), "text", text);
        }
    }

    @Override
    public void onResult(JSONObject json) {
        if (json != null) {
            finish();
        }
    }

}

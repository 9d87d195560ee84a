package com.obvevo.switzerlanddatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

public class SendFeedbackActivity extends ActionBarActivity implements View.OnClickListener, APIHelper.Callback {

    EditText feedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        feedbackEditText.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.buttonSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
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

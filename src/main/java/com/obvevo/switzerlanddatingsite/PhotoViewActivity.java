/*
 * Shows one ImageView filling the window, loaded from the image_url extra; a failed download
 * leaves it without a picture.
 */
package com.obvevo.switzerlanddatingsite;

import android.os.*;
import android.support.v7.app.*;
import android.widget.*;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        APIHelper.loadImage(imageView, getIntent().getStringExtra("image_url"));
    }

}

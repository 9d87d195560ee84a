/*
 * Runs the app's HTTP calls on AsyncTasks, so network work stays off the UI thread and results
 * come back on it. post sends a form or a plain GET and hands its callback a JSON reply or null.
 * loadImage fills an ImageView with a downloaded bitmap. showProfile and the favorite methods only
 * pick an endpoint and write the reply into the views they are given, so those views must still be
 * usable when the reply arrives.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.json.*;

import java.net.*;
import java.util.*;

public class APIHelper {

    public interface Callback {
        /**
         * Runs on the UI thread once for each post, with null after any failure.
         */
        void onResult(JSONObject json);
    }

    // posts the fields (name, value, ...) or, with none, gets the url; an error is shown and gives null
    public static void post(final Context context, final String url, final Callback callback, final String... fields) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // With fields username, ann, password, pw the body is
                    // username=ann&password=pw. Writing output makes HttpURLConnection send a
                    // POST, and no fields leaves it a GET. An odd count of fields throws on the
                    // missing value and ends as an error toast.
                    if (fields.length > 0) {
                        Uri.Builder form = new Uri.Builder();
                        for (int i = 0; i < fields.length; i += 2) {
                            form.appendQueryParameter(fields[i], fields[i + 1]);
                        }
                        connection.setDoOutput(true);
                        connection.getOutputStream().write(form.build().getEncodedQuery().getBytes());
                    }
                    // A status of 400 or more reads the error stream, whose JSON must hold an
                    // error string, so a 400 reply with error wrong password becomes the toast
                    // wrong password. The \\A delimiter makes next() return the whole body. An
                    // empty body, a body that is not JSON or a missing error key throws and is
                    // reported by its exception text.
                    boolean ok = connection.getResponseCode() < 400;
                    JSONObject json = new JSONObject(new Scanner(ok ? connection.getInputStream() : connection.getErrorStream()).useDelimiter("\\A").next());
                    return ok ? json : json.getString("error");
                } catch (Exception e) {
                    return e.toString();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only failures arrive as strings, so each failure shows a toast and the callback
                // still runs, with null.
                if (result instanceof String) {
                    Toast.makeText(context, (String) result, Toast.LENGTH_LONG).show();
                }
                callback.onResult(result instanceof JSONObject ? (JSONObject) result : null);
            }
        }.execute();
    }

    public static void loadImage(final ImageView imageView, final String url) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Any failure gives a null bitmap, which onPostExecute still sets on the view.
                    return BitmapFactory.decodeStream(new URL(url).openStream());
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    public static void showProfile(Context context, String username, ImageView imageView, final TextView usernameTextView, final TextView bioTextView, final TextView descriptionTextView) {
        // The picture and the text are two separate requests, so either may finish first.
        loadImage(imageView, SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
        post(context, SimpleConstants.SIMPLE_API_GET_PROFILE_INFO + username, new Callback() {
            @Override
            public void onResult(JSONObject json) {
                if (json != null) {
                    // optString gives an empty string for a missing key, so a profile without a
                    // bio clears that field.
                    usernameTextView.setText(json.optString("username"));
                    bioTextView.setText(json.optString("bio"));
                    descriptionTextView.setText(json.optString("description"));
                }
            }
        });
    }

    public static void isFavorited(Context context, String token, String username, Button addButton, Button deleteButton) {
        favorite(context, SimpleConstants.SIMPLE_API_IS_FAVORITED, token, username, addButton, deleteButton);
    }

    public static void addToFavorites(Context context, String token, String username, Button addButton, Button deleteButton) {
        favorite(context, SimpleConstants.SIMPLE_API_FAVORITE_ADD, token, username, addButton, deleteButton);
    }

    public static void deleteFromFavorites(Context context, String token, String username, Button addButton, Button deleteButton) {
        favorite(context, SimpleConstants.SIMPLE_API_FAVORITE_DELETE, token, username, addButton, deleteButton);
    }

    private static void favorite(Context context, final String url, String token, String username, final Button addButton, final Button deleteButton) {
        post(context, url, new Callback() {
            @Override
            public void onResult(JSONObject json) {
                // on a failure the pressed button comes back
                boolean favorited = json == null ? url.equals(SimpleConstants.SIMPLE_API_FAVORITE_DELETE) : json.optBoolean("favorited");
                // After every reply exactly one of the two buttons is visible. A failed
                // isFavorited check shows the add button, because its url is not the delete one.
                addButton.setVisibility(favorited ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(favorited ? View.VISIBLE : View.GONE);
            }
        }, "token", token, "username", username);
    }

}

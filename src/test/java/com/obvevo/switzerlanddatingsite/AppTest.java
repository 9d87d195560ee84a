package com.obvevo.switzerlanddatingsite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric, which stands in for the device, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final String me = "ann" + System.nanoTime();
    private String roomMessage;

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue(i < 200);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void enter(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    private static <T extends Activity> T click(Activity activity, int id, Class<T> next) {
        activity.findViewById(id).performClick();
        return Robolectric.buildActivity(next, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    // signs in through MainActivity and creates the WSService that it started, as the device would
    private static MainActivity signIn(String username, String password) throws Exception {
        StubServer.serve();
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.editTextUsername)).setText(username);
        enter(main, R.id.editTextPassword, password, R.id.buttonSignIn);
        idleUntil(() -> main.findViewById(R.id.buttonSignIn) == null || ShadowToast.getLatestToast() != null);
        Intent service = shadowOf(main).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(WSService.class, service).create().startCommand(0, 1);
        }
        return main;
    }

    // the start: prints what the first screen shows
    @Test
    public void start() throws Exception {
        StubServer.serve();
        System.out.println(ShadowView.innerText(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView()));
    }

    @Test
    public void signInSettingsAndLogOut() throws Exception {
        signIn(me, "");
        assertEquals("Please enter a username and a password", ShadowToast.getTextOfLatestToast());
        MainActivity main = signIn(me, "secret");
        main.findViewById(R.id.buttonOpenMelonChat).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.button, MainActivity.class);
        signIn(me, "guess");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profilesFavoritesReportAndChat() throws Exception {
        StubServer.answer("melon_signin", null, Uri.parse("?username=ben&password=pw"));
        ProfileUpdateActivity update = click(signIn(me, "secret"), R.id.buttonUpdate, ProfileUpdateActivity.class);
        enter(update, R.id.editTextBio, "Hiker", R.id.buttonSave);
        idleUntil(update::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> text(main, R.id.textViewBio).equals("Hiker"));

        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class, new Intent().putExtra("username", "ben")).setup().get();
        View add = profile.findViewById(R.id.buttonAddToFavorites);
        View delete = profile.findViewById(R.id.buttonDeleteFromFavorites);
        idleUntil(() -> add.isShown() && !delete.isShown() && text(profile, R.id.textViewUsername).equals("ben"));
        add.performClick();
        idleUntil(delete::isShown);
        delete.performClick();
        idleUntil(add::isShown);
        assertEquals("/profile_show/ben", ShadowLog.getLogsForTag("analytics").get(2).msg);

        Activity photo = click(profile, R.id.buttonBigPicture, PhotoViewActivity.class);
        ImageView image = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> image.getDrawable() != null);

        SendFeedbackActivity feedback = click(profile, R.id.buttonReportUser, SendFeedbackActivity.class);
        feedback.findViewById(R.id.buttonSend).performClick();
        idleUntil(() -> feedback.isFinishing() && StubServer.feedback.contains(me + ": ben"));
        click(main, R.id.buttonSendFeedback, SendFeedbackActivity.class).findViewById(R.id.buttonSend).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());

        ConversationActivity conversation = click(profile, R.id.buttonSendMessage, ConversationActivity.class);
        ListView messages = (ListView) conversation.findViewById(R.id.listViewMessages);
        JSONObject reply = new JSONObject().put("to", me).put("text", "Hi");
        idleUntil(() -> StubServer.relay("ben", reply) > 0);
        idleUntil(() -> messages.getCount() == 1);
        enter(conversation, R.id.editTextMessage, "Hello", R.id.buttonSend);
        idleUntil(() -> StubServer.relayed.contains(me + " to ben: Hello"));
        Cursor first = (Cursor) messages.getItemAtPosition(0);
        assertEquals("ben: Hi 2", first.getString(1) + ": " + first.getString(2) + " " + messages.getCount());

        LocalBroadcastManager local = LocalBroadcastManager.getInstance(conversation);
        local.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                roomMessage = intent.getStringExtra("from") + ": " + intent.getStringExtra("text");
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        // the room socket opens in its own time: the message goes again until it has been sent
        Intent hiRoom = new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "Hi room");
        idleUntil(() -> StubServer.relayed.contains(me + " to " + SimpleConstants.CAYIR_ROOM + ": Hi room") || !local.sendBroadcast(hiRoom));
        StubServer.relay("ben", new JSONObject().put("room", SimpleConstants.CAYIR_ROOM).put("text", "Hi all"));
        idleUntil(() -> "ben: Hi all".equals(roomMessage));
    }

}

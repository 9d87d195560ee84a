package com.obvevo.switzerlanddatingsite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.Start;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final String me = "ann" + System.nanoTime();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T click(Activity activity, int id, Class<T> next) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    @Test
    public void signInSettingsAndLogOut() throws Exception {
        Start.signIn(me, "");
        assertEquals("Please enter a username and a password", ShadowToast.getTextOfLatestToast());
        MainActivity main = Start.signIn(me, "secret");
        click(main, R.id.buttonSendFeedback, SendFeedbackActivity.class);
        main.findViewById(R.id.buttonOpenMelonChat).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.button, MainActivity.class);
        Start.signIn(me, "guess");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profilesFavoritesReportAndChat() throws Exception {
        StubServer.signIn("ben", "pw");
        MainActivity main = Start.signIn(me, "secret");
        ProfileUpdateActivity update = click(main, R.id.buttonUpdate, ProfileUpdateActivity.class);
        Start.enter(update, R.id.editTextBio, "Hiker", R.id.buttonSave);
        Start.idleUntil(update::isFinishing);
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.idleUntil(() -> text(back, R.id.textViewBio).equals("Hiker"));

        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class, new Intent().putExtra("username", "ben")).setup().get();
        View add = profile.findViewById(R.id.buttonAddToFavorites);
        View delete = profile.findViewById(R.id.buttonDeleteFromFavorites);
        Start.idleUntil(() -> add.isShown() && !delete.isShown() && text(profile, R.id.textViewUsername).equals("ben"));
        add.performClick();
        Start.idleUntil(delete::isShown);
        delete.performClick();
        Start.idleUntil(add::isShown);
        assertEquals("/profile_show/ben", ShadowLog.getLogsForTag("analytics").get(2).msg);

        Activity photo = click(profile, R.id.buttonBigPicture, PhotoViewActivity.class);
        ImageView image = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        Start.idleUntil(() -> image.getDrawable() != null);

        SendFeedbackActivity feedback = click(profile, R.id.buttonReportUser, SendFeedbackActivity.class);
        assertEquals("ben", text(feedback, R.id.editTextFeedback));
        Start.enter(feedback, R.id.editTextFeedback, "", R.id.buttonSend);
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        Start.enter(feedback, R.id.editTextFeedback, "spam", R.id.buttonSend);
        Start.idleUntil(() -> feedback.isFinishing() && StubServer.feedback.contains(me + ": spam"));

        ConversationActivity conversation = click(profile, R.id.buttonSendMessage, ConversationActivity.class);
        ListView messages = (ListView) conversation.findViewById(R.id.listViewMessages);
        JSONObject reply = new JSONObject().put("to", me).put("text", "Hi");
        Start.idleUntil(() -> StubServer.relay("ben", reply) > 0);
        Start.idleUntil(() -> messages.getCount() == 1);
        Start.enter(conversation, R.id.editTextMessage, "Hello", R.id.buttonSend);
        Start.idleUntil(() -> StubServer.relayed.contains(me + " to ben: Hello"));
        Cursor first = (Cursor) messages.getItemAtPosition(0);
        assertEquals("ben: Hi 2", first.getString(1) + ": " + first.getString(2) + " " + messages.getCount());

        List<String> broadcasts = new CopyOnWriteArrayList<>();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(conversation);
        local.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("from") + ": " + intent.getStringExtra("text"));
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        // the room socket opens in its own time: the message goes again until it has been sent
        Intent hiRoom = new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "Hi room");
        Start.idleUntil(() -> StubServer.relayed.contains(me + " to " + SimpleConstants.CAYIR_ROOM + ": Hi room") || !local.sendBroadcast(hiRoom));
        StubServer.relay("ben", new JSONObject().put("room", SimpleConstants.CAYIR_ROOM).put("text", "Hi all"));
        Start.idleUntil(() -> broadcasts.contains("ben: Hi all"));
    }

}

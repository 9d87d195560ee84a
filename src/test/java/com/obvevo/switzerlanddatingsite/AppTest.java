package com.obvevo.switzerlanddatingsite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import stubs.Start;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final String me = "ann" + System.nanoTime();
    private final String other = "ben" + System.nanoTime();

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
    public void signInLeadsToTheMainScreenWhoseSettingsWork() throws Exception {
        MainActivity main = Start.signIn(me, "secret");
        click(main, R.id.buttonSendFeedback, SendFeedbackActivity.class);
        main.findViewById(R.id.buttonOpenMelonChat).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Sign in", text(click(main, R.id.button, MainActivity.class), R.id.buttonSignIn));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        Start.signIn(me, "");
        assertEquals("Please enter a username and a password", ShadowToast.getTextOfLatestToast());
        StubServer.signIn(me, "secret");
        assertEquals("Sign in", text(Start.signIn(me, "guess"), R.id.buttonSignIn));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownProfileShowsAnUpdate() throws Exception {
        final MainActivity main = Start.signIn(me, "secret");
        Start.idleUntil(() -> text(main, R.id.textViewUsername).equals(me));
        ProfileUpdateActivity update = click(main, R.id.buttonUpdate, ProfileUpdateActivity.class);
        ((TextView) update.findViewById(R.id.editTextBio)).setText("Hiker");
        update.findViewById(R.id.buttonSave).performClick();
        Start.idleUntil(update::isFinishing);
        final MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.idleUntil(() -> text(back, R.id.textViewBio).equals("Hiker"));
    }

    @Test
    public void otherUsersProfileWithFavoritesPictureAndReport() throws Exception {
        File picture = new File(StubServer.PICTURES, "profile/" + other + ".jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        StubServer.signIn(other, "pw");
        Start.signIn(me, "secret");
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class, new Intent().putExtra("username", other)).setup().get();
        final View add = profile.findViewById(R.id.buttonAddToFavorites);
        final View delete = profile.findViewById(R.id.buttonDeleteFromFavorites);
        Start.idleUntil(() -> add.isShown() && !delete.isShown() && text(profile, R.id.textViewUsername).equals(other));
        add.performClick();
        Start.idleUntil(() -> delete.isShown() && !add.isShown());
        delete.performClick();
        Start.idleUntil(() -> add.isShown() && !delete.isShown());
        assertEquals("/profile_show/" + other, ShadowLog.getLogsForTag("analytics").get(1).msg);

        Activity photo = click(profile, R.id.buttonBigPicture, PhotoViewActivity.class);
        final ImageView image = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        Start.idleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 40);

        final SendFeedbackActivity feedback = click(profile, R.id.buttonReportUser, SendFeedbackActivity.class);
        assertEquals(other, text(feedback, R.id.editTextFeedback));
        ((TextView) feedback.findViewById(R.id.editTextFeedback)).setText("");
        feedback.findViewById(R.id.buttonSend).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.editTextFeedback)).setText("spam");
        feedback.findViewById(R.id.buttonSend).performClick();
        Start.idleUntil(() -> feedback.isFinishing() && StubServer.feedback.contains(me + ": spam"));
    }

    /** The other user's socket; it keeps what comes from me, as earlier tests' sockets stay open. */
    private WebSocketClient connect(String query, final BlockingQueue<String> received) throws Exception {
        WebSocketClient client = new WebSocketClient(URI.create(SimpleConstants.MELON_WS_URL + "?token=" + StubServer.signIn(other, "pw") + query)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                if (message.contains(me)) {
                    received.add(message);
                }
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        client.connectBlocking();
        return client;
    }

    @Test
    public void messagesAndRoomMessagesGoBothWaysThroughWSService() throws Exception {
        Start.signIn(me, "secret");
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final BlockingQueue<String> broadcasts = new LinkedBlockingQueue<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("from") + ": " + intent.getStringExtra("text"));
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        WebSocketClient client = connect("", received);
        WebSocketClient room = connect("&room=" + SimpleConstants.CAYIR_ROOM, received);
        Start.idleUntil(() -> StubServer.isOnline(me, null) && StubServer.isOnline(me, SimpleConstants.CAYIR_ROOM));

        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("talking_to", other)).setup().get();
        ((TextView) conversation.findViewById(R.id.editTextMessage)).setText("Hello");
        conversation.findViewById(R.id.buttonSend).performClick();
        Start.idleUntil(() -> received.size() == 1);
        assertEquals("Hello", new JSONObject(received.take()).getString("text"));
        LocalBroadcastManager.getInstance(conversation).sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "Hi room"));
        Start.idleUntil(() -> received.size() == 1);
        assertEquals(SimpleConstants.CAYIR_ROOM, new JSONObject(received.take()).getString("room"));

        client.send(new JSONObject().put("to", me).put("text", "Hi").toString());
        final ListView messages = (ListView) conversation.findViewById(R.id.listViewMessages);
        Start.idleUntil(() -> messages.getCount() == 2);
        Cursor reply = (Cursor) messages.getItemAtPosition(1);
        assertEquals(other + ": Hi", reply.getString(1) + ": " + reply.getString(2));
        room.send(new JSONObject().put("room", SimpleConstants.CAYIR_ROOM).put("text", "Hi all").toString());
        Start.idleUntil(() -> broadcasts.contains(other + ": Hi all"));
    }

    @Test
    public void upgradeLeavesEmptyUsableTables() {
        SimpleSqliteHelper helper = new SimpleSqliteHelper(RuntimeEnvironment.getApplication());
        helper.addMessage(me, "Hello", me, "u1");
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.addMessage(other, "Hi", other, "u2");
        helper.addMessage(me, "Hey", other, "u3");
        assertEquals(2, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), SimpleSqliteHelper.TABLE_MESSAGES));
        assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), SimpleSqliteHelper.TABLE_CONVERSATIONS));
        helper.close();
    }

}

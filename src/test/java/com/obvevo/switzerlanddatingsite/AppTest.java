/*
 * Drives one user through the app from start to end: a refused and a real sign-in, profile update,
 * favorites, photo, feedback, direct and room chat, and a wrong password. Requests and sockets run
 * on real threads against StubServer. Each step therefore waits with idleUntil, which polls a
 * condition while running the main looper so AsyncTask results and local broadcasts get delivered.
 * click builds the next activity from the intent that the click started.
 */
package com.obvevo.switzerlanddatingsite;

import android.app.*;
import android.content.*;
import android.net.*;
import android.support.v4.content.*;
import android.view.*;
import android.widget.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.*;

import stubs.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

/** Runs the app under Robolectric, which stands in for the device, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Set by the room receiver on the main looper and read by idleUntil.
     */
    private String roomMessage;

    /**
     * The condition is tested before each pause. After 200 pauses of 50 ms, about ten seconds, the
     * assertion fails the test.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue(i < 200);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void enter(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    private static <T extends Activity> T click(Activity activity, int id, Class<T> next) {
        activity.findViewById(id).performClick();
        // Robolectric records started activities instead of launching them, so the next one is
        // built from the recorded intent.
        return Robolectric.buildActivity(next, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static MainActivity signIn(String username, String password) throws Exception {
        StubServer.serve();
        // Resetting toasts keeps an earlier toast from ending the wait. Success shows as the
        // sign-in button no longer being found, and failure shows as a toast.
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.editTextUsername)).setText(username);
        enter(main, R.id.editTextPassword, password, R.id.buttonSignIn);
        idleUntil(() -> main.findViewById(R.id.buttonSignIn) == null || ShadowToast.getLatestToast() != null);
        return main;
    }

    @Test
    public void start() throws Exception {
        StubServer.serve();
        // Prints the visible text of the first screen and asserts nothing.
        System.out.println(ShadowView.innerText(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView()));
    }

    @Test
    public void aUsersDay() throws Exception {
        signIn("ann", "");
        // An empty password is refused before any request, so the toast is already there.
        assertEquals("Please enter a username and a password", ShadowToast.getTextOfLatestToast());
        // Calling answer directly registers ben with password pw and a profile, so his profile
        // exists later.
        StubServer.answer("melon_signin", null, Uri.parse("?username=ben&password=pw"));
        // ann is new, so secret becomes her password.
        MainActivity main = signIn("ann", "secret");
        // the device starts the WSService that MainActivity asked for
        Robolectric.buildService(WSService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        ProfileUpdateActivity update = click(main, R.id.buttonUpdate, ProfileUpdateActivity.class);
        enter(update, R.id.editTextBio, "Hiker", R.id.buttonSave);
        idleUntil(update::isFinishing);
        // A new MainActivity finds the stored token and opens the home screen, whose bio must come
        // back from the server as Hiker.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ((TextView) back.findViewById(R.id.textViewBio)).getText().toString().equals("Hiker"));

        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class, new Intent().putExtra("username", "ben")).setup().get();
        View add = profile.findViewById(R.id.buttonAddToFavorites);
        View delete = profile.findViewById(R.id.buttonDeleteFromFavorites);
        // Waits for both the favorite check, still false, and the profile text before clicking.
        idleUntil(() -> add.isShown() && !delete.isShown() && ((TextView) profile.findViewById(R.id.textViewUsername)).getText().toString().equals("ben"));
        // Each click waits for the reply to swap the buttons: add brings up delete, and delete
        // brings add back.
        add.performClick();
        idleUntil(delete::isShown);
        delete.performClick();
        idleUntil(add::isShown);

        Activity photo = click(profile, R.id.buttonBigPicture, PhotoViewActivity.class);
        ImageView image = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> image.getDrawable() != null);

        SendFeedbackActivity feedback = click(profile, R.id.buttonReportUser, SendFeedbackActivity.class);
        // The report screen arrives with its text already filled in, so pressing send without
        // typing posts it, and the server records it as ann: ben.
        feedback.findViewById(R.id.buttonSend).performClick();
        idleUntil(() -> feedback.isFinishing() && StubServer.feedback.contains("ann: ben"));
        click(main, R.id.buttonSendFeedback, SendFeedbackActivity.class).findViewById(R.id.buttonSend).performClick();
        // With no text the send is refused at once, so the toast can be checked without waiting.
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());

        ConversationActivity conversation = click(profile, R.id.buttonSendMessage, ConversationActivity.class);
        ListView messages = (ListView) conversation.findViewById(R.id.listViewMessages);
        JSONObject reply = new JSONObject().put("to", "ann").put("text", "Hi");
        // ben's message reaches ann only once her direct socket is open. relay returns how many
        // sockets it reached, so it is retried until that is above zero, and each try adds a line
        // to relayed.
        idleUntil(() -> StubServer.relay("ben", reply) > 0);
        idleUntil(() -> messages.getCount() == 1);
        enter(conversation, R.id.editTextMessage, "Hello", R.id.buttonSend);
        // The own message shows at once from the database, while the second condition waits for
        // the server to relay it.
        idleUntil(() -> messages.getCount() == 2 && StubServer.relayed.contains("ann to ben: Hello"));

        LocalBroadcastManager local = LocalBroadcastManager.getInstance(conversation);
        local.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                roomMessage = intent.getStringExtra("from") + ": " + intent.getStringExtra("text");
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        // the room socket opens in its own time: the message goes again until it has been sent
        Intent hiRoom = new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "Hi room");
        // sendBroadcast returns false when nothing is registered for the action, and that also
        // ends this wait.
        idleUntil(() -> StubServer.relayed.contains("ann to " + SimpleConstants.CAYIR_ROOM + ": Hi room") || !local.sendBroadcast(hiRoom));
        // A room message goes to every other member of the room, so ann's room socket receives it
        // and CayirClientWrapper rebroadcasts it, giving ben: Hi all.
        StubServer.relay("ben", new JSONObject().put("room", SimpleConstants.CAYIR_ROOM).put("text", "Hi all"));
        idleUntil(() -> "ben: Hi all".equals(roomMessage));

        main.findViewById(R.id.buttonOpenMelonChat).performClick();
        // Only the action of the started intent is checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.button).performClick();
        // The sign-in form must be showing again for this to type into it. ann's password is
        // secret, so the server answers 400 and its error becomes the toast.
        signIn("ann", "guess");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

}

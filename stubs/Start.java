package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvevo.switzerlanddatingsite.MainActivity;
import com.obvevo.switzerlanddatingsite.R;
import com.obvevo.switzerlanddatingsite.WSService;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Stand-in for the device: runs the app under Robolectric against the stub server and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            Assert.assertTrue(i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void enter(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    /** Signs in through MainActivity and creates the WSService that it started, as the device would. */
    public static MainActivity signIn(String username, String password) throws Exception {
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

    @Test
    public void start() throws Exception {
        String username = System.getProperty("username");
        MainActivity main = username == null ? Robolectric.buildActivity(MainActivity.class).setup().get() : signIn(username, System.getProperty("password"));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ShadowView.innerText(main.getWindow().getDecorView()) + "\n" + ShadowToast.getTextOfLatestToast());
    }

}

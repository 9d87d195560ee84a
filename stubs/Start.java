package stubs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Stand-in for the device: runs the app under Robolectric against the stub server and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Runs the main looper until done, failing after ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Assert.assertTrue(done.call());
    }

    /** Signs in through MainActivity and creates the WSService that it started, which Robolectric only records. */
    public static MainActivity signIn(String username, String password) throws Exception {
        StubServer.serve();
        ShadowToast.reset();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.editTextUsername)).setText(username);
        ((TextView) main.findViewById(R.id.editTextPassword)).setText(password);
        main.findViewById(R.id.buttonSignIn).performClick();
        idleUntil(() -> main.findViewById(R.id.buttonSignIn) == null || ShadowToast.getLatestToast() != null);
        Intent service = shadowOf(main).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(WSService.class, service).create().startCommand(0, 1);
        }
        return main;
    }

    static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).length() > 0 ? ((TextView) view).getText() : "[" + ((TextView) view).getHint() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        String username = System.getProperty("username");
        MainActivity main = username == null ? Robolectric.buildActivity(MainActivity.class).setup().get() : signIn(username, System.getProperty("password"));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        print(main.getWindow().getDecorView());
        System.out.println(ShadowToast.getTextOfLatestToast());
    }

}

package start;

import com.zenmeria.fgs.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the stand-in backend, then the
 * manifest's Application (MyApplication) and the launcher activity (MainActivity).
 * Without the beacon SDK's licence library the start ends at the SDK's licence check.
 * Run: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("fgs.api.url", server.getApiUrl());
        System.out.println("Backend stand-in on " + server.getApiUrl());
        boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
        server.stop();
        // Exit code 1 when the start failed.
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the start posted to the main looper.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activity.getLocalClassName());
    }
}

package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.unionsdk.server.UnionServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import layaair.game.browser.ExportJavaFunction;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots the app under Robolectric as a device would (the manifest's Application, then the launcher
 * activity), with the union server stand-in on loopback, and makes the game script's calls into the static bridges
 * given on the command line, one call per argument ("method arg arg ..."), letting 3 s pass after each;
 * "wait N" lets N more seconds pass.
 * Run it with start.sh; it is not a test and mvn test does not run it.
 */
public class AppStart {
    private static final String CALLS = "start.calls";
    private static final String SEPARATOR = "\u001f";

    public static void main(String[] args) throws Exception {
        // Started before the Application, which reports to the server as it is created; starting it
        // points the ApiUrls setting at it.
        UnionServer server = new UnionServer().start();
        server.addAccount("10001", "player", "open-10001", "sub-10001", "token-10001", "vtoken-10001");
        // Robolectric loads this class again in its sandbox, so the calls travel as a property; the log goes
        // to stdout from the Application's creation on.
        System.setProperty(CALLS, String.join(SEPARATOR, args));
        System.setProperty("robolectric.logging", "stdout");
        Result result = JUnitCore.runClasses(Boot.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot {
        @Test
        public void boot() throws Exception {
            Robolectric.buildActivity(MainActivity.class).setup();
            pass(3000);
            String calls = System.getProperty(CALLS, "");
            for (String call : calls.isEmpty() ? new String[0] : calls.split(SEPARATOR)) {
                System.out.println("==> " + call);
                String[] words = call.trim().split("\\s+");
                if (words[0].equals("wait")) {
                    pass(Long.parseLong(words[1]) * 1000);
                    continue;
                }
                invoke(words[0], Arrays.copyOfRange(words, 1, words.length));
                pass(3000);
            }
            System.out.println("Answers to the game's script:");
            ExportJavaFunction.answers().forEach(answer -> System.out.println("  " + answer));
        }

        /** Lets the time pass in steps, for the app's timers (real time) and its posted work (the main looper). */
        private static void pass(long millis) throws InterruptedException {
            for (long passed = 0; passed < millis; passed += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }

        /** Calls the bridge method of that name and argument count, as the engine would. */
        private static void invoke(String name, String[] args) throws Exception {
            for (Class<?> bridge : new Class<?>[] {prinoRio.ApkManager.class, prinoRio.AdManager.class}) {
                for (Method method : bridge.getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                        Class<?>[] types = method.getParameterTypes();
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i])
                                    : types[i] == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
                        }
                        Object answer = method.invoke(null, values);
                        if (method.getReturnType() != void.class) {
                            System.out.println("<== " + answer);
                        }
                        return;
                    }
                }
            }
            throw new IllegalArgumentException("no bridge method " + name + " with " + args.length + " arguments");
        }
    }
}

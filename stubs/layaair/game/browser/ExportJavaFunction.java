// Stand-in for the game engine's bridge to the game's script: logs each answer and keeps the last ones.
package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExportJavaFunction {
    private static final String TAG = "LayaBridge";
    private static final int KEEP = 500;
    private static final LinkedList<String> answers = new LinkedList<>();

    /** Answers the script's call of method on the class target; kept as "Target.method=value". */
    public static void CallBackToJS(Class<?> target, String method, Object value) {
        String answer = target.getSimpleName() + "." + method + "=" + value;
        Log.d(TAG, "CallBackToJS " + answer);
        synchronized (answers) {
            answers.add(answer);
            if (answers.size() > KEEP) {
                answers.removeFirst();
            }
        }
    }

    /** The last answers, oldest first. */
    public static List<String> answers() {
        synchronized (answers) {
            return new ArrayList<>(answers);
        }
    }

    public static void clearAnswers() {
        synchronized (answers) {
            answers.clear();
        }
    }
}

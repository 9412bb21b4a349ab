/*
 * Stand-in for the native engine's state, shared by its shadows: every call that reaches the
 * engine is recorded as "name(arguments)", and the few answers the engine gives are plain
 * settings a test may change.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine
{
    public static final List<String> calls = new ArrayList<String>();
    public static boolean nativeLoaded = true;
    public static int canShow = 1;
    public static int keyboardLimit = 12;
    public static boolean characterCreation = false;
    public static int currentMenu = 0;
    public static int extraContexts = 0;

    static synchronized void record(String name, Object... args)
    {
        String text = Arrays.toString(args);
        calls.add(name + "(" + text.substring(1, text.length() - 1) + ")");
    }

    public static synchronized int count(String call)
    {
        int n = 0;
        for (String recorded : calls)
            if (recorded.equals(call) || recorded.startsWith(call + "("))
                n++;
        return n;
    }

    public static synchronized void reset()
    {
        calls.clear();
        nativeLoaded = true;
        canShow = 1;
        keyboardLimit = 12;
        characterCreation = false;
        currentMenu = 0;
        extraContexts = 0;
    }
}

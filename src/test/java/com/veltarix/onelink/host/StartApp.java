package com.veltarix.onelink.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start command (tools/start.sh): starts the app from its launcher activity under Robolectric,
 * shows each screen and then takes typed commands from standard input until it ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String HELP = "commands: show | tap <id or text> | type <id> <text> | back | wait <ms> | help | quit";

    @Test
    public void run() throws Exception {
        Host host = new Host(new File("target/screens"));
        host.launch();
        host.waitMs(300);
        show(host);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (prompt() && (line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            String cmd = w[0];
            String arg = line.trim().length() > cmd.length() ? line.trim().substring(cmd.length()).trim() : "";
            try {
                switch (cmd) {
                    case "": continue;
                    case "quit": case "exit": return;
                    case "show": break;
                    case "tap": say(host.tap(arg) ? "tapped " + arg : "no view " + arg); host.waitMs(300); break;
                    case "type": say(w.length == 3 && host.type(w[1], w[2]) ? "typed into " + w[1] : "no field " + (w.length > 1 ? w[1] : "")); break;
                    case "back": host.back(); host.waitMs(200); break;
                    case "wait": host.waitMs(Long.parseLong(arg)); break;
                    default: say(HELP); continue;
                }
            } catch (RuntimeException e) {
                say("failed: " + e);
            }
            show(host);
        }
    }

    private static boolean prompt() {
        System.out.print("> ");
        System.out.flush();
        return true;
    }

    private static void say(String s) {
        System.out.println(s);
    }

    private static void show(Host host) {
        System.out.print(host.describe());
        File shot = host.screenshot();
        if (shot != null) say("(screenshot " + shot.getPath() + ")");
    }
}

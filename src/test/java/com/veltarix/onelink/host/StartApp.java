package com.veltarix.onelink.host;

import com.veltarix.standin.StandInAccessory;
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
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
public class StartApp {
    /**
     * Printed once at start, for any unknown command, and when report, clouddevice or onboarded
     * get too few words.
     */
    private static final String HELP = "commands: show | tap <id or text> | type <id> <text> | back | enter <id> (the keyboard's action key: Done, Next, …) | allow | deny (answer the phone's permission dialog) | notifications (the shade: channel, title, text) | notification <n> (tap it) | wait <ms> | scroll <id or text of a list or of a row in it> | opened (what the app opened in other apps: browser, mail, dialer) | accessory (power one on in setup mode) | wifi (networks in range, and whether the phone is online) | join <ssid> <password> | offline | online (the phone loses or gets back the internet: the cloud's calls fail, the local Wi-Fi stays) | media (the phone's media server: its content directory browsed and each item fetched) | speaker (a stand-in accessory's speaker module: the speaker SDK's calls, events, downloads, media library and HTTPS settings, each answer) | mail (the mailbox) | follow <n> (open the link of mail n) | report <serial> smoke|co|test|clear|lowbattery|battery|endoflife|setup|ready|temp <C>|humidity <%> (the accessory reports a state) | report <serial> battery <percent> (its battery level) | push <serial> smoke|co|lowbattery|firmware|test|disconnect (the cloud pushes an event) | refresh (pull the accessory list down) | clouddevice <serial> <home> <room> [mDNS name] (put a device in the user's cloud list) | onboarded <home> <room> (an accessory at home, onboarded for the signed-in user) | hold <id> <ms> | slide <id> <value> | item <list id> <n> (tap the n-th item from 0, e.g. item acceleratorCollectionView 1: a row's quick action) | tip (touch the first-run tip) | firmware <status> [serial] (the accessories' firmware status: 1 idle, 5 update ready; an update then ends in 7 success) | play <serial> <source> [<title> <artist> <album> <seconds>] (the accessory plays from a source, a MusicManager.MusicMode name, e.g. spotify; with a track whose names take _ for a space) | signincode <code> (sign in on the voice-assistant sign-in page, which gives out that code and sends the page back with it) | restart (the app's process ends and it starts again from the launcher) | cloud (the signed-in user's cloud device list) | help | quit";

    @Test
    public void run() throws Exception {
        // Host gets target/screens, a path relative to the working directory; show() prints the
        // path of each screenshot it returns.
        Host host = new Host(new File("target/screens"));
        // Kept for the wifi, offline, online and join commands, which read and change its state.
        PhoneNetwork phone = new PhoneNetwork(host);
        // The store is installed before its samples are added.
        PhoneMediaStore.install();
        PhoneMediaStore.addSamples(); // the phone's music and pictures, for its media server
        // Launch comes after the network and media set-up, so the app starts with both already in
        // place.
        host.launch();
        // The first screen gets 300 ms before it is described.
        host.waitMs(300);
        show(host);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // prompt() always returns true and only prints "> ", so the loop ends only when readLine
        // returns null at end of input, or through quit.
        while (prompt() && (line = in.readLine()) != null) {
            // At most three words, so the last word keeps its spaces: "type name Ann Lee" gives w
            // = [type, name, Ann Lee].
            String[] w = line.trim().split("\\s+", 3);
            String cmd = w[0];
            // arg is everything after the command word, trimmed: "tap Sign in" gives "Sign in",
            // and a bare "tap" gives "".
            String arg = line.trim().length() > cmd.length() ? line.trim().substring(cmd.length()).trim() : "";
            try {
                switch (cmd) {
                    // A blank line trims to "" and split gives [""], so cmd is "" and the loop
                    // reads again without a reprint.
                    case "": continue;
                    case "quit": case "exit": return;
                    case "show": break;
                    case "tap": say(host.tap(arg) ? "tapped " + arg : "no view " + arg); host.waitMs(300); break;
                    // This needs exactly three words; otherwise the reply names w[1], or nothing
                    // when the line was only "type".
                    case "type": say(w.length == 3 && host.type(w[1], w[2]) ? "typed into " + w[1] : "no field " + (w.length > 1 ? w[1] : "")); break;
                    case "back": host.back(); host.waitMs(200); break;
                    case "enter": say(host.enter(arg) ? "pressed the keyboard's action key on " + arg : "no field " + arg); host.waitMs(300); break;
                    // The 1200 ms wait gives the activity time to act on the permission result
                    // before the screen is redrawn.
                    case "allow": case "deny": say(SystemUi.answer(cmd.equals("allow")) ? "answered: " + cmd : "no permission request shows"); host.waitMs(1200); break;
                    case "notifications": say(SystemUi.notifications()); continue;
                    // A non-numeric argument throws NumberFormatException, which the catch below
                    // prints as "failed: ...".
                    case "notification": say(SystemUi.open(host, Integer.parseInt(arg)) ? "tapped notification " + arg : "no notification " + arg); host.waitMs(500); break;
                    case "scroll": say(host.scroll(arg) ? "scrolled" : "no list holds " + arg); break;
                    case "opened": say(host.outside.isEmpty() ? "nothing opened in other apps" : host.outside.toString()); continue;
                    case "wait": host.waitMs(Long.parseLong(arg)); break;
                    // The process ends, then the app starts from the launcher, with 1500 ms for it
                    // to come up.
                    case "restart": host.endProcess(); host.launch(); host.waitMs(1500); break;
                    case "cloud": say(com.amazonaws.standin.DeviceCloud.invoke("onelink_user", "{\"user_id\":\"" + com.veltarix.onelink.Managers.UserManager.getInstance().priorityUserId() + "\",\"action\":\"getDevices\"}")); continue;
                    case "speaker": SpeakerDemo.run(host); break;
                    case "accessory": say("powered on in setup mode: " + new com.veltarix.standin.StandInAccessory().powerOn().name()); host.waitMs(300); break;
                    case "wifi": say("in range: " + phone.inRange() + "; phone on: " + phone.current() + " (home password " + PhoneNetwork.HOME_PASSWORD + "), " + (phone.online() ? "online" : "offline")); continue;
                    case "offline": case "online": phone.online(cmd.equals("online")); say("the phone is " + cmd); continue;
                    case "join": say(w.length == 3 && phone.join(w[1], w[2]) ? "joined " + w[1] : "could not join"); host.waitMs(300); break;
                    // "report SN1 battery 80" is three words with battery in the middle, so it
                    // takes the battery-level path. "report SN1 battery" has only two words and
                    // falls through to stateJson("battery", "0").
                    case "report": { String[] r = arg.split("\\s+");
                        if (r.length == 3 && r[1].equals("battery")) { say(DetailHost.battery(r[0], Integer.parseInt(r[2])) ? "battery at " + r[2] + "%" : "no such accessory"); host.waitMs(1500); break; }
                        // stateJson gets the state word and the value, or "0" when there is none:
                        // "report SN1 temp 25" gives stateJson("temp", "25"). With no state word,
                        // json is null.
                        String json = r.length > 1 ? HomeHost.stateJson(r[1], r.length > 2 ? r[2] : "0") : null;
                        // A null json, from a missing or unrecognised state, prints the help and
                        // skips the reprint.
                        if (json == null) { say(HELP); continue; } HomeHost.report(r[0], json); say("reported " + json); host.waitMs(1500); break; }
                    // Exactly two words are needed: the serial and the event.
                    case "push": { String[] r = arg.split("\\s+"); say(r.length == 2 && HomeHost.push(r[0], r[1]) ? "pushed " + r[1] : "not delivered (no such device in the user's cloud list, or not subscribed)"); host.waitMs(500); break; }
                    case "refresh": HomeHost.pullToRefresh(host); host.waitMs(1000); break;
                    // At least the serial, home and room are needed. The fourth word, when
                    // present, becomes the device's name.
                    case "clouddevice": { String[] r = arg.split("\\s+"); if (r.length < 3) { say(HELP); continue; }
                        // Without a name, it is BASE_NAME plus the serial: "clouddevice SN1 Home
                        // Kitchen" names it BASE_NAME + " SN1".
                        HomeHost.addCloudDevice(com.veltarix.onelink.Managers.UserManager.getInstance().priorityUserId(), r[0], r.length > 3 ? r[3] : StandInAccessory.BASE_NAME + " " + r[0], r[1], r[2]); say("in the cloud list: " + r[0]); continue; }
                    // The serial is "SN" plus System.nanoTime() in upper-case hex, so each call
                    // gets a new serial. The name is BASE_NAME plus the room word r[1].
                    case "onboarded": { String[] r = arg.split("\\s+"); if (r.length < 2) { say(HELP); continue; } StandInAccessory a = HomeHost.accessoryAtHome(StandInAccessory.BASE_NAME + " " + r[1], "SN" + Long.toHexString(System.nanoTime()).toUpperCase());
                        DetailHost.onboarded(com.veltarix.onelink.Managers.UserManager.getInstance().priorityUserId(), a, r[0], r[1]); say("onboarded " + a.serial() + " at " + a.address() + "; refresh to see it"); continue; }
                    // hold and slide read w[1] and w[2] straight from the split. A missing word
                    // throws ArrayIndexOutOfBoundsException, caught and printed below.
                    case "hold": DetailHost.hold(host, w[1], Long.parseLong(w[2])); host.waitMs(300); break;
                    case "slide": DetailHost.slide(host, w[1], Integer.parseInt(w[2])); host.waitMs(300); break;
                    case "item": { String[] r = arg.split("\\s+"); say(r.length == 2 && DetailHost.tapItem(host, r[0], Integer.parseInt(r[1])) ? "tapped item " + r[1] : "no such item"); host.waitMs(500); break; }
                    case "tip": { String t = DetailHost.tapTip(host); say(t == null ? "no tip shows" : "closed the tip: " + t); break; }
                    // r[0] is the status number and r[1] the optional serial; without it, null
                    // goes to DetailHost.firmware.
                    case "firmware": { String[] r = arg.split("\\s+"); say(DetailHost.firmware(r.length > 1 ? r[1] : null, Integer.parseInt(r[0])) ? "firmware status " + r[0] : "no such accessory"); host.waitMs(1000); break; }
                    // Underscores become spaces from r[2] on: "play SN1 spotify Blue_Sky Ann
                    // Album_1 200" gives the title "Blue Sky".
                    case "play": { String[] r = arg.split("\\s+"); boolean track = r.length == 6; for (int i = 2; i < r.length; i++) r[i] = r[i].replace('_', ' ');
                        // Two words play a source only, and six play a track. Any other count
                        // leaves track false, so the condition is false and the usage text prints.
                        say((r.length == 2 ? DetailHost.play(r[0], r[1]) : track && DetailHost.play(r[0], r[1], r[2], r[3], r[4], Integer.parseInt(r[5]))) ? "playing from " + r[1] + (track ? ": " + r[2] + " by " + r[3] : "") : "play <serial> <source> [<title> <artist> <album> <seconds>] (a MusicManager.MusicMode name, e.g. spotify): no such accessory"); host.waitMs(1000); break; }
                    case "signincode": say(DetailHost.signInCode(host, arg) ? "sent back with code " + arg : "no sign-in page"); host.waitMs(1500); break;
                    case "media": say(PhoneMediaStore.served()); continue;
                    // Messages are numbered from 1, the numbers follow expects.
                    case "mail": { int n = 0; for (com.amazonaws.standin.Mailbox.Message m : com.amazonaws.standin.Mailbox.messages()) say("[" + ++n + "] " + m + "\n"); if (n == 0) say("no mail"); continue; }
                    // follow n reads message n-1. A number out of range throws
                    // IndexOutOfBoundsException, which the catch prints.
                    case "follow": say(com.amazonaws.standin.Mailbox.followLink(com.amazonaws.standin.Mailbox.messages().get(Integer.parseInt(arg) - 1).link())); continue;
                    default: say(HELP); continue;
                }
            } catch (RuntimeException e) {
                // Only runtime exceptions are caught here; the screen is still reprinted after
                // them, and the loop goes on.
                say("failed: " + e);
            }
            // This is reached only after a break, so the screen is reprinted only after commands
            // that act.
            show(host);
        }
    }

    /**
     * This sits in the loop condition so the prompt prints before every read; it never stops the
     * loop.
     */
    private static boolean prompt() {
        System.out.print("> ");
        // The flush is needed because print adds no newline, and without it the prompt could stay
        // buffered while readLine blocks.
        System.out.flush();
        return true;
    }

    private static void say(String s) {
        System.out.println(s);
    }

    private static void show(Host host) {
        System.out.print(host.describe());
        // A null screenshot prints nothing more than the description.
        File shot = host.screenshot();
        if (shot != null) say("(screenshot " + shot.getPath() + ")");
    }
}

package com.veltarix.onelink.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app under Robolectric: starts activities as the system would, reads the
 * screen (texts, ids, screenshot) and plays touch and keyboard. Used by the start command and the tests.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Runnable> parts = new ArrayList<>();
    /** What the app asked the phone to open in other apps (browser, mail, dialer, store), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private final File screens;
    private int shots;
    private int toastsSeen;
    private final java.util.Set<View> measuredAgain = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    public Host(File screens) {
        this.screens = screens;
        // animation frames come as the clock goes on, not at once (an endless animation would run the clock ahead)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        UpnpHost.start(); // the app's speaker SDK finds the UPnP service and Wi-Fi connected
        everyIdle(HomeHost::startRequestedServices); // the services the app asks the phone to start
    }

    /** Starts the manifest's launcher activity, as the phone's launcher would. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        HomeHost.startProviders(); // the process starts with the manifest's content providers
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            ComponentName c = intent.getComponent();
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent).setup();
            stack.add(ac);
            idle();
            return ac.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's process ends: its activities go and its singletons are dropped; storage and the cloud stay. */
    public void endProcess() {
        for (int i = stack.size() - 1; i >= 0; i--) if (!stack.get(i).get().isDestroyed()) stack.get(i).destroy();
        stack.clear();
        AppProcess.end();
    }

    /** Adds something of the phone (e.g. its radio) that does its part each time the main thread turns. */
    public void everyIdle(Runnable part) {
        parts.add(part);
    }

    /** Runs what is posted to the main thread, starts the activities that were asked for, drops finished ones. */
    public void idle() {
        // one frame: with the frames paused, layouts and new windows come when the clock moves on
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
        // a phone measures a new window twice in its first frame (first without the system bars, then in
        // its real frame); this screen has no bars, so the host measures each new window once more
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.getWidth() > 0 && measuredAgain.add(w)) {
                forceLayout(w);
                w.requestLayout();
            }
        }
        for (int round = 0; round < 20; round++) {
            for (Runnable part : parts) part.run();
            runDueTasks();
            boolean changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> ac = stack.get(i);
                if (ac.get().isFinishing() || ac.get().isDestroyed()) {
                    stack.remove(i);
                    if (!ac.get().isDestroyed()) ac.pause().stop().destroy();
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
                    changed = true;
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> ac : stack) {
                        if (!ac.get().isDestroyed()) ac.destroy();
                    }
                    stack.clear();
                }
                boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    // the activities above an instance of that class end, the instance with them (standard launch mode) unless single top
                    int at = -1;
                    for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) at = i;
                    while (at >= 0 && stack.size() > at + (singleTop ? 1 : 0)) {
                        ActivityController<? extends Activity> ac = stack.remove(stack.size() - 1);
                        if (!ac.get().isDestroyed()) ac.destroy();
                    }
                }
                // single top: the instance on top takes the intent instead of a new one
                if (singleTop && top() != null && top().getClass().getName().equals(next.getComponent().getClassName())) stack.get(stack.size() - 1).newIntent(next).restart().start().resume();
                else start(next);
                changed = true;
            } else if (next != null && !SystemUi.requested(next, top())) {
                outside.add(next);
            }
            if (!changed) return;
        }
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) forceLayout(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Runs the main thread's due tasks like ShadowLooper.idle(), but a bounded number of them: a view
     * animation that repeats for ever moves the clock on with each frame, so idle() would never return.
     */
    private static void runDueTasks() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 2000; n++) {
            if (main.isIdle()) {
                main.idle(); // idle handlers
                return;
            }
            main.runOneTask();
        }
    }

    /** Waits in real time (background threads run) while the main thread keeps turning. */
    public void waitMs(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        long realEnd = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < realEnd) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // the phone's clock (timers, animation frames) goes on with real time
            long now = System.currentTimeMillis();
            advance(now - last);
            last = now;
        }
        if (SystemClock.uptimeMillis() < end) advance(end - SystemClock.uptimeMillis());
        idle();
    }

    /**
     * Waits, with the main thread turning, until what another thread does (a cloud call, the stand-in
     * accessory, mDNS) holds, or 20 s pass on a busy machine; returns whether it holds. The caller asserts as before.
     */
    public boolean waitUntil(java.util.function.BooleanSupplier holds) {
        long end = System.currentTimeMillis() + 20000;
        while (!holds.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            waitMs(50);
        }
        return true;
    }

    /** Moves the clock on a frame at a time, so that each frame of an animation comes (a view animation counts frames). */
    private static void advance(long ms) {
        long frame = org.robolectric.shadows.ShadowChoreographer.getFrameDelay().toMillis();
        for (long step; ms > 0; ms -= step) {
            step = Math.min(frame, ms);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
        }
    }

    /** Waits until the top activity is of the given class, or the time is up; returns it or null. */
    public Activity waitFor(Class<? extends Activity> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            Activity top = top();
            if (cls.isInstance(top)) return top;
            waitMs(50);
        } while (System.currentTimeMillis() < end);
        return cls.isInstance(top()) ? top() : null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The window on top: a dialog if one shows, else the top activity's. */
    public View topWindow() {
        ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v.isShown() || v.getVisibility() == View.VISIBLE) return v;
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        View w = topWindow();
        if (w != null) describe(w, sb);
        // a toast shown since the last look
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsSeen) sb.append("Toast \"").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append("\"\n");
        toastsSeen = org.robolectric.shadows.ShadowToast.shownToastCount();
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "[" + ((EditText) v).getHint() + "]";
        // a view that draws its own text (e.g. a first-run tip) tells it to screen readers
        if (text.isEmpty() && !(v instanceof TextView) && v.getAccessibilityDelegate() != null && v.createAccessibilityNodeInfo().getContentDescription() != null) text = v.createAccessibilityNodeInfo().getContentDescription().toString();
        if (!text.isEmpty() || (id != null && (v.isClickable() || v instanceof TextView))) {
            sb.append(v.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (!text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Finds a shown view by its id name or, failing that, by its text. */
    public View find(String idOrText) {
        View w = topWindow();
        View v = w == null ? null : find(w, idOrText, 0);
        if (v == null && w != null) v = find(w, idOrText, 1); // a text that is exactly the key before one that holds it
        return v != null || w == null ? v : find(w, idOrText, 2);
    }

    /** how: 0 by id, 1 by exact text, 2 by text. */
    private View find(View v, String key, int how) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (how == 0 ? key.equals(idName(v)) : v instanceof TextView && (how == 1 ? ((TextView) v).getText().toString().trim().equalsIgnoreCase(key) : textMatches(((TextView) v).getText(), key))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, how);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean textMatches(CharSequence text, String key) {
        return text != null && (text.toString().trim().equalsIgnoreCase(key) || (key.length() > 2 && text.toString().contains(key)));
    }

    /** Taps a view by id or text: a link in the text, a list row, or the view or its clickable parent. */
    public boolean tap(String idOrText) {
        View v = find(idOrText);
        if (v == null) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                String linked = s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
                if (linked.equalsIgnoreCase(idOrText) || linked.contains(idOrText)) {
                    span.onClick(v);
                    idle();
                    return true;
                }
            }
        }
        View target = v;
        while (target != null) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int pos = list.getPositionForView(target);
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                idle();
                return true;
            }
            if (target.isClickable() || target.hasOnClickListeners()) {
                target.performClick();
                idle();
                return true;
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        v.performClick();
        idle();
        return true;
    }

    public boolean type(String id, String text) {
        TextView v = field(id);
        if (v == null) return false;
        v.requestFocus();
        v.setText(text);
        idle();
        return true;
    }

    /** A field by id; one wrapped in a layout (TextInputLayout) through its text box. */
    private TextView field(String id) {
        View v = find(id);
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 && !(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? (TextView) v : null;
    }

    /** Presses the keyboard's action key on a field (Done, Next, Go, … as the field asks for it). */
    public boolean enter(String id) {
        TextView v = field(id);
        if (v == null) return false;
        int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED) action = v.focusSearch(View.FOCUS_FORWARD) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        v.requestFocus();
        v.onEditorAction(action);
        idle();
        return true;
    }

    /** Scrolls the list or scroll view that holds the view (by id or text) down by most of its height. */
    public boolean scroll(String idOrText) {
        View v = find(idOrText);
        while (v != null && !(v instanceof android.widget.AbsListView) && !(v instanceof android.widget.ScrollView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 3 / 4);
        else if (v != null) v.scrollBy(0, v.getHeight() * 3 / 4);
        idle();
        return v != null;
    }

    /** The phone turns: the system recreates the top activity from its saved state, fragments with it. */
    public void turn() {
        ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
        Bundle state = new Bundle();
        old.pause().saveInstanceState(state).stop().destroy();
        stack.add(Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
        idle();
    }

    /** The back key: a dialog or sheet in front of the activity takes it first, as on a phone. */
    public void back() {
        Activity a = top();
        View w = topWindow();
        if (w != null && (a == null || w != a.getWindow().getDecorView())) {
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (a != null) a.onBackPressed();
        idle();
    }

    /** Draws the top window into a PNG and returns its file. */
    public File screenshot() {
        View w = topWindow();
        if (w == null || w.getWidth() == 0 || w.getHeight() == 0) return null;
        Bitmap bmp = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(bmp));
        screens.mkdirs();
        File f = new File(screens, String.format("screen-%03d.png", ++shots));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            return null;
        }
        return f;
    }
}

package com.veltarix.onelink.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    private final File screens;
    private int shots;

    public Host(File screens) {
        this.screens = screens;
    }

    /** Starts the manifest's launcher activity, as the phone's launcher would. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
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

    /** Runs what is posted to the main thread, starts the activities that were asked for, drops finished ones. */
    public void idle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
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
                start(next);
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** Waits in real time (background threads run) while the main thread keeps turning. */
    public void waitMs(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        long realEnd = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < realEnd) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (SystemClock.uptimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(end - SystemClock.uptimeMillis()));
        idle();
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
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "[" + ((EditText) v).getHint() + "]";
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
        View v = w == null ? null : find(w, idOrText, true);
        return v != null || w == null ? v : find(w, idOrText, false);
    }

    private View find(View v, String key, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byId ? key.equals(idName(v)) : v instanceof TextView && textMatches(((TextView) v).getText(), key)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, byId);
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
        View v = find(id);
        if (!(v instanceof TextView)) return false;
        v.requestFocus();
        ((TextView) v).setText(text);
        idle();
        return true;
    }

    public void back() {
        Activity a = top();
        if (a != null) a.onBackPressed();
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

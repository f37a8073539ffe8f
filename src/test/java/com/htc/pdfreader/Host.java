/*
 * Keeps its own stack of activity entries in launch order and plays the system's part on
 * Robolectric: starting, pausing, stopping, finishing and resuming activities, delivering results
 * to callers and surface callbacks to the reader's page view. Each user action ends with settle(),
 * which repeatedly runs the main looper and the transitions() scan until no activity start or
 * finish is pending and no app thread is busy, and lets a fixed stretch of app time pass. Input
 * goes to the top window, which is the last shown dialog of the top activity or else that
 * activity's window, and screen() reads its texts from the same place.
 */
package com.htc.pdfreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's part around the app, on Robolectric: it starts activities as the system does
 * (results, singleTop, pause and stop), reports PdfSurface's surface as the display system does,
 * delivers user input to the top window and tells what the screen shows. The start and the tests
 * drive the app through it.
 */
public class Host {
    /**
     * Quiet app time settle() lets pass before returning: sixteen 50 ms steps, each counted only
     * when nothing else was pending.
     */
    private static final long SETTLE_MS = 800;

    /**
     * Bottom-to-top order; the last entry is the top, which gets input and window focus.
     */
    private final List<Entry> mStack = new ArrayList<Entry>();
    /**
     * Toast count already reported, so screen() reports a toast only when a new one appeared since
     * its previous call.
     */
    private int mToastsSeen = 0;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * Entry that started this one for a result; null for plain launches.
         */
        Entry caller;
        /**
         * -1 for plain launches; only values of 0 or more get a result delivered on finish.
         */
        int requestCode;
        Intent intent;
        /**
         * Set when an opaque activity covers this one; finish() restarts it when it becomes the
         * top again.
         */
        boolean stopped;
        /**
         * Last focus state delivered, so windowFocusChanged is called only when the state differs.
         */
        boolean focused;
        /**
         * The reader's page surface while its callbacks are live, with the size last reported to
         * them; null means surfaceCreated is still due.
         */
        PdfSurface surface;
        int surfaceWidth;
        int surfaceHeight;
        /**
         * Options menu built on the first menu() call and reused afterwards.
         */
        Menu menu;
    }

    public Host() {
        // Storage reports mounted and the date format is fixed, so neither depends on the machine
        // running the tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.System.putString(context().getContentResolver(), Settings.System.DATE_FORMAT, "yyyy-MM-dd");
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        // Null once every activity has finished; screen() reports that as the app having ended.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).activity;
    }

    public Activity launch(Intent intent) {
        // -1 marks a launch that expects no result, so no calling activity is set and no result is
        // delivered.
        start(intent, null, -1);
        settle();
        return top();
    }

    /**
     * A PDF file sent to the reader as a viewer, as another app or the system would.
     */
    public ActPDFReader view(File pdf) {
        return (ActPDFReader) launch(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(pdf.getAbsoluteFile()), "application/pdf"));
    }

    public Activity launchHome() {
        return launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        ActivityInfo info = context().getPackageManager().resolveActivity(intent, 0).activityInfo;
        Entry top = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        // A singleTop activity already on top gets the intent through onNewIntent instead of a new
        // instance, but only for plain launches; a start for a result always creates a new entry.
        if (top != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                && top.activity.getClass().getName().equals(info.name) && requestCode < 0) {
            top.controller.newIntent(intent);
            return;
        }
        // The old activity pauses before the new one is created, as on a device.
        if (top != null && !top.activity.isFinishing())
            top.controller.pause();
        Entry entry = new Entry();
        try {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // The controller gets a copy with an explicit class name, so the intent as started
            // stays unchanged in entry.intent.
            entry.controller = Robolectric.buildActivity(type, new Intent(intent).setClassName(info.packageName, info.name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        entry.activity = entry.controller.get();
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.intent = intent;
        // Only a start for a result lets the new activity see its caller through
        // getCallingActivity().
        if (caller != null && requestCode >= 0)
            shadowOf(entry.activity).setCallingActivity(caller.activity.getComponentName());
        // Added before setup(), so the new entry is already the top while its lifecycle runs.
        mStack.add(entry);
        entry.controller.setup();
        // A floating or translucent window, such as a dialog themed activity, leaves the one below
        // visible.
        if (top != null && !top.activity.isFinishing() && opaque(entry.activity)) {
            // The covered reader loses its surface before it stops, as a hidden window does.
            hideSurface(top);
            top.controller.stop();
            top.stopped = true;
        }
    }

    /**
     * Lets app time pass while the user does nothing.
     */
    public void pass(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Time moves in 50 ms steps, and after each step pending starts, finishes and busy app
        // threads are worked off; for example ms = 120 runs three steps, 150 ms in all.
        for (long passed = 0; passed < ms; passed += 50) {
            looper.idleFor(Duration.ofMillis(50));
            while (appBusy() || transitions())
                sleep(10);
        }
        settle();
    }

    /**
     * The device turned to the other orientation.
     */
    public void rotate() {
        // The new qualifier flips the top activity's orientation: portrait goes to landscape,
        // anything else to portrait.
        boolean portrait = top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        for (Entry entry : mStack) {
            // Every entry, not only the top, goes through the change, and each entry takes the
            // instance its controller now holds, which is new when the activity was recreated.
            entry.controller.configurationChange();
            entry.activity = entry.controller.get();
        }
        settle();
    }

    /**
     * The SD card's state changes and the system says so: mounted, removed, unmounted, or
     * eject, which hands the card to a computer.
     */
    public void media(String event) {
        // For example "mounted" gives android.intent.action.MEDIA_MOUNTED.
        String action = "android.intent.action.MEDIA_" + event.toUpperCase();
        // The state is set before the broadcast so receivers reading Environment see the new
        // value; any event not matched here, such as "removed", reports MEDIA_REMOVED.
        String state = Intent.ACTION_MEDIA_EJECT.equals(action) ? Environment.MEDIA_SHARED
                : Intent.ACTION_MEDIA_MOUNTED.equals(action) ? Environment.MEDIA_MOUNTED
                : Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ? Environment.MEDIA_UNMOUNTED : Environment.MEDIA_REMOVED;
        ShadowEnvironment.setExternalStorageState(state);
        context().sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
        settle();
    }

    /**
     * The HTC soft keyboard reports that it shows with the given height, or hides at 0.
     */
    public void keyboard(int height) {
        // A negative height is also sent as hidden, while the height itself is passed unchanged.
        context().sendBroadcast(new Intent("HTC_IME_CURRENT_STATE").putExtra("SIP_VISIBLE", height > 0).putExtra("SIP_HEIGHT", height));
        settle();
    }

    private static boolean opaque(Activity activity) {
        // A window that floats or is translucent counts as not opaque, so start() leaves the
        // activity below it running.
        TypedArray theme = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent });
        boolean opaque = !theme.getBoolean(0, false) && !theme.getBoolean(1, false);
        theme.recycle();
        return opaque;
    }

    /**
     * Runs the app until it waits for the user: the main looper, the activity changes the app
     * asks for and its own threads, then lets SETTLE_MS of app time pass.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long waited = 0;
        // waited grows only on quiet rounds and is never reset, so the sixteen quiet steps need
        // not follow one another.
        while (waited < SETTLE_MS) {
            looper.idle();
            if (transitions() || appBusy()) {
                // A real sleep lets app threads progress, since they run in real time while the
                // looper's clock moves only through idleFor.
                sleep(10);
                continue;
            }
            looper.idleFor(Duration.ofMillis(50));
            waited += 50;
            sleep(5);
        }
        // A last idle runs whatever was posted during the final sleep.
        looper.idle();
    }

    /**
     * Scans from the top down and handles at most one start or finish per call, returning at once
     * because either changes the stack being scanned; surface and focus updates are gathered and
     * reported as a change.
     */
    private boolean transitions() {
        boolean changed = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            ShadowActivity shadow = shadowOf(entry.activity);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                start(started.intent, entry, started.requestCode);
                return true;
            }
            if (entry.activity.isFinishing()) {
                finish(entry);
                return true;
            }
            if (entry.surface == null && !entry.stopped && entry.activity instanceof ActPDFReader)
                changed |= showSurface(entry);
            else if (entry.surface != null && (entry.surface.getWidth() != entry.surfaceWidth
                    || entry.surface.getHeight() != entry.surfaceHeight))
                changed |= showSurface(entry);
            // The window has the focus while it is on top with no dialog over it.
            boolean focused = i == mStack.size() - 1 && topDialog() == null;
            if (entry.focused != focused) {
                entry.focused = focused;
                entry.controller.windowFocusChanged(focused);
                changed = true;
            }
        }
        return changed;
    }

    private void finish(Entry entry) {
        // Only finishing the top entry brings the one below back; an entry finished under another
        // is just removed.
        boolean wasTop = entry == mStack.get(mStack.size() - 1);
        hideSurface(entry);
        entry.controller.pause().stop().destroy();
        mStack.remove(entry);
        if (!wasTop || mStack.isEmpty())
            return;
        Entry below = mStack.get(mStack.size() - 1);
        // A stopped activity is restarted before it receives the result and resumes, the order a
        // device keeps.
        if (below.stopped) {
            below.controller.restart();
            below.stopped = false;
        }
        // The result goes only to the caller directly below when the start asked for one, with the
        // code and data the finished activity set.
        if (entry.caller == below && entry.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(entry.activity);
            shadowOf(below.activity).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        // An activity that finished itself while handling the result is not resumed; a later scan
        // removes it.
        if (!below.activity.isFinishing())
            below.controller.resume();
    }

    /**
     * Reports the surface created and sized, or only sized again when it already exists.
     */
    private boolean showSurface(Entry entry) {
        PdfSurface surface = ((ActPDFReader) entry.activity).sv;
        // Before layout the view has zero width, so nothing is reported and a later scan tries
        // again.
        if (surface == null || surface.getWidth() == 0)
            return false;
        boolean created = entry.surface == null;
        entry.surface = surface;
        entry.surfaceWidth = surface.getWidth();
        entry.surfaceHeight = surface.getHeight();
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Loops over a copy, so callbacks that register or unregister during the call do not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            if (created)
                callback.surfaceCreated(holder);
            // Every report ends with surfaceChanged carrying the size just recorded, always in
            // RGBA_8888.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        return true;
    }

    private void hideSurface(Entry entry) {
        if (entry.surface == null)
            return;
        SurfaceHolder holder = shadowOf(entry.surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(entry.surface).getFakeSurfaceHolder().getCallbacks()))
            callback.surfaceDestroyed(holder);
        // Clearing it lets transitions() report the surface as created again once the activity
        // runs again.
        entry.surface = null;
    }

    /**
     * The app's own threads are busy unless each waits on a monitor, idle or for the user.
     */
    private static boolean appBusy() {
        // The calling thread and threads in WAITING are skipped, so a thread that sleeps, is
        // blocked or runs with any app frame on its stack counts as busy.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() == Thread.State.WAITING)
                continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.htc."))
                    return true;
            }
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public Dialog topDialog() {
        Activity top = top();
        Dialog found = null;
        // Later dialogs replace earlier ones, so the last shown dialog of the top activity that
        // still shows wins; dialogs of other activities are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && activityOf(dialog.getContext()) == top)
                found = dialog;
        }
        return found;
    }

    private static Activity activityOf(Context context) {
        // Unwraps wrappers such as a dialog's themed context; a chain that reaches no Activity
        // yields null.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return (context instanceof Activity) ? (Activity) context : null;
    }

    private Window topWindow() {
        Dialog dialog = topDialog();
        return (dialog != null) ? dialog.getWindow() : top().getWindow();
    }

    /**
     * An options-menu item by its id name, as the menu key and a tap on the item would choose it.
     */
    public boolean menu(String idName) {
        Entry entry = mStack.get(mStack.size() - 1);
        // Built once per entry, then only prepared again before each choice, as between menu key
        // presses.
        if (entry.menu == null) {
            entry.menu = new RoboMenu(entry.activity);
            entry.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, entry.menu);
        }
        entry.activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, entry.menu);
        MenuItem item = entry.menu.findItem(id(idName));
        // A missing, hidden or disabled item is not chosen and menu() returns false, though the
        // app still settles.
        boolean chosen = item != null && item.isVisible() && item.isEnabled();
        if (chosen)
            entry.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
        return chosen;
    }

    /**
     * A key press on the top window. A search key that nothing takes starts the window's search,
     * as the platform the app was made for does.
     */
    public void key(int keyCode) {
        Window window = topWindow();
        View decor = window.getDecorView();
        boolean taken = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Only an unconsumed search key reaches onSearchRequested of the window's callback, which
        // is the activity or the dialog.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && !taken)
            window.getCallback().onSearchRequested();
        settle();
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Text typed on the keyboard into the focused field, or else the first field shown.
     */
    public void type(String text) {
        View decor = topWindow().getDecorView();
        View field = decor.findFocus();
        // When focus is elsewhere, the first shown EditText in depth-first order takes the focus
        // before typing.
        if (!(field instanceof EditText)) {
            field = find(decor, EditText.class, null);
            if (field == null)
                throw new IllegalStateException("no text field on the screen");
            field.requestFocus();
        }
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
            decor.dispatchKeyEvent(event);
        settle();
    }

    private int id(String name) {
        // The prefix selects platform ids, for example "android:button1"; a name with no matching
        // id gives 0.
        if (name.startsWith("android:"))
            return context().getResources().getIdentifier(name.substring(8), "id", "android");
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    /**
     * A tap on a view by its id name, or on the shown view or list row with that text. A view
     * that takes no clicks, such as the page surface, gets the touch itself.
     */
    public boolean tap(String name) {
        View root = topWindow().getDecorView();
        int id = id(name);
        // An id of 0 means no such resource, so the name is then matched against shown text.
        View view = (id != 0) ? root.findViewById(id) : null;
        if (view == null || !view.isShown()) {
            view = find(root, View.class, name);
            // From a text match, climbs to the nearest clickable ancestor but stops at a list row,
            // so a row gets an item click instead.
            while (view != null && !view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView))
                view = (View) view.getParent();
        }
        // Nothing matched or the view is disabled: returns false without settling.
        if (view == null || !view.isEnabled())
            return false;
        // A list row is clicked through its adapter view with its position and id, as a tap on a
        // row is.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view.isClickable()) {
            view.performClick();
        } else {
            touch(view, 1);
        }
        settle();
        return true;
    }

    /**
     * A press held longer than a tap on a view that takes no clicks.
     */
    public void press(String name) {
        View view = shown(name);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen coordinates of the view's centre; down and up are 300 ms apart in looper time,
        // longer than the 50 ms of a tap in touch().
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void doubleTap(String name) {
        touch(shown(name), 2);
        settle();
    }

    private View shown(String name) {
        View view = topWindow().getDecorView().findViewById(id(name));
        if (view == null || !view.isShown())
            throw new IllegalStateException("no " + name + " on the screen");
        return view;
    }

    private static void touch(View view, int taps) {
        // The centre in screen coordinates; each tap lasts 50 ms and taps start 100 ms apart, so
        // two taps put down at t, up at t+50, down at t+100 and up at t+150.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0));
            time += 100;
        }
    }

    /**
     * Two fingers on the view moving apart (zoom in) or together (zoom out).
     */
    public void pinch(String name, boolean apart) {
        View view = shown(name);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        for (int step = 0; step <= 12; step++) {
            // Thirteen steps of 8 px per finger: apart moves the fingers from 80 px to 272 px
            // between them, together from 272 px to 80 px.
            float half = apart ? 40 + step * 8 : 136 - step * 8;
            coords[0].x = cx - half;
            coords[1].x = cx + half;
            coords[0].y = coords[1].y = cy;
            int action = (step == 0) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The first event carries one pointer, every move after it carries both.
            int count = (step == 0) ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The lift comes 300 ms after the start as a one-pointer ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        settle();
    }

    private static View find(View view, Class<?> type, String text) {
        // Depth-first and skipping hidden subtrees, so the first shown match wins; a null text
        // matches any view of the type.
        if (!view.isShown())
            return null;
        if (type.isInstance(view) && (text == null || text.equals(textOf(view))))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String textOf(View view) {
        // Empty text counts as none, so an empty TextView is neither found by text nor printed; an
        // ImageView is known by its content description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            return ((TextView) view).getText().toString();
        if (view instanceof ImageView && view.getContentDescription() != null)
            return view.getContentDescription().toString();
        return null;
    }

    /**
     * What the screen shows: the top activity and its title, the texts of its window and of an
     * open dialog, and the toasts shown since the last look.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top == null)
            return "(no activity: the app has ended)\n";
        // The first line reads "[ClassName] title" of the top activity.
        out.append("[").append(top.getClass().getSimpleName()).append("] ").append(top.getTitle()).append('\n');
        texts(top.getWindow().getDecorView(), out, "  ");
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "    ");
        }
        // Only the newest toast is printed, even when several appeared since the last look.
        if (ShadowToast.shownToastCount() > mToastsSeen) {
            mToastsSeen = ShadowToast.shownToastCount();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out, String indent) {
        if (!view.isShown())
            return;
        String text = textOf(view);
        // A checkable view without text is still printed as a bare check box.
        if (text == null && view instanceof Checkable)
            text = "";
        if (text != null) {
            out.append(indent);
            if (view instanceof Checkable)
                out.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ");
            // Fields show their text in angle brackets, and a clickable but disabled view is
            // marked "(disabled)".
            out.append(view instanceof EditText ? "<" + text + ">" : text);
            if (view.isClickable() && !view.isEnabled())
                out.append(" (disabled)");
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            String before = null;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (!(child instanceof TextView) || !((TextView) child).getText().toString().equals(before))
                    texts(child, out, indent);  // a label repeats the word of the image button under it
                // Any child that is not an image resets the remembered text, so only an image
                // directly before a label hides that label.
                before = (child instanceof ImageView) ? textOf(child) : null;
            }
        }
    }

    /**
     * A picture of the top window, as a PNG file.
     */
    public void shot(File file) throws IOException {
        View root = topWindow().getDecorView();
        // At least 1 by 1, since a window not yet laid out has zero size and a bitmap cannot be
        // empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

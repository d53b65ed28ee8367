/*
 * Drives the app under Robolectric as both the system and its user would. start() grants
 * permissions, binds the manifest's services and launches the launcher activity. step() parses one
 * text command, performs it on the visible views, lets settle() run the looper and background
 * threads, and returns screen()'s text dump. A list of Screen records serves as the back stack:
 * launch() and remove() push and pop it with the lifecycle calls the system makes, and system()
 * reconciles it with what the app finished or asked to start. Counters for toasts and page scripts
 * make each dump report only what is new since the last one.
 */
package com.zenlevio.ivd.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The phone's part under Robolectric: starts the manifest's launcher activity, runs the activities the app
 * starts as the system would (lifecycle, results, finishing), takes a user's steps and prints the screen.
 * It starts no screen's logic itself and answers nothing for the app.
 */
public class Phone {

	/**
	 * One back-stack entry: the controller that drives the activity's lifecycle, the activity, the
	 * intent it was started with (handed back with its result) and its request code, -1 when no
	 * result is wanted.
	 */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		int requestCode;
	}

	/**
	 * Kept in start order; the last entry is the top screen used by top(), roots() and screen().
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Number of toasts already reported, so a toast appears in only one dump.
	 */
	private int toastsSeen;
	/**
	 * Last page script already reported; a script equal to it is not printed again.
	 */
	private String jsSeen;

	/** Grants the manifest's permissions, as a user who allowed them, and opens the launcher activity. */
	public String start() throws Exception {
		// With GET_PERMISSIONS, requestedPermissions is null when the manifest asks for none,
		// hence the check.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		// The phone's shared storage is mounted, as on a phone in use.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The manifest's services run in this process and answer bindService, as the system starts them.
		for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			// Each service is created once, and its onBind binder is registered for this intent,
			// so a later bindService with a matching intent connects straight to it.
			Intent bind = new Intent().setClassName(app, si.name);
			@SuppressWarnings("unchecked")
			Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(si.name), bind).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		}
		// The first activity the package manager resolves for MAIN/LAUNCHER is opened.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		// A request code of -1 means no result is wanted, so remove() sends nothing back for this
		// screen.
		launch(main, -1);
		settle(300);
		return screen();
	}

	/** Reads steps, one a line, and prints what the screen shows after each. */
	public void repl(InputStream in, PrintStream out) throws Exception {
		out.println(start());
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped, so a script of steps can carry
			// comments.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			// A failing step prints its error and stack trace, and the loop goes on with the next
			// line.
			try {
				out.println(step(line));
			} catch (Throwable t) {
				out.println("!! " + t);
				t.printStackTrace(out);
			}
		}
	}

	/** One step; returns what the screen shows afterwards (or the step's own answer). */
	public String step(String line) throws Exception {
		// The first word is the command and rest is the trimmed remainder, or empty. Example:
		// "draw gestureLockView 0,1,2,5" gives cmd "draw" and rest "gestureLockView 0,1,2,5".
		String cmd = line.split(" ", 2)[0];
		String rest = line.length() > cmd.length() ? line.substring(cmd.length() + 1).trim() : "";
		if ("tap".equals(cmd)) {
			String[] p = rest.split(" ");
			// Three forms: quoted text finds the TextView showing exactly that text, "id n" picks
			// the n-th visible view with the id (0-based), and a bare id takes the first.
			View v = rest.startsWith("\"") ? findText(rest.substring(1, rest.length() - 1))
					: p.length > 1 ? findId(p[0], Integer.parseInt(p[1])) : findId(rest);
			click(v);
		} else if ("taps".equals(cmd)) {
			// Quick taps in a row, with no pause between them (a hidden rapid-tap gesture).
			String[] p = rest.split(" ");
			// "taps id n" clicks n times with no settle between clicks; only the closing
			// settle(300) runs.
			View v = findId(p[0]);
			for (int i = 0; i < Integer.parseInt(p[1]); i++) {
				click(v);
			}
		} else if ("type".equals(cmd)) {
			// Split only at the first space, so the typed text may contain spaces; with no text
			// the field is cleared.
			String[] p = rest.split(" ", 2);
			((TextView) findId(p[0])).setText(p.length > 1 ? p[1] : "");
		} else if ("item".equals(cmd)) {
			String[] p = rest.split(" ");
			AdapterView<?> list = (AdapterView<?>) findId(p[0]);
			int n = Integer.parseInt(p[1]);
			// getChildAt indexes only the rows on screen, so a position off screen is scrolled
			// into view and laid out first.
			if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
				list.setSelection(n);
				settle(300);
			}
			// The child index is the position minus the first visible one: with rows 3 to 8 shown,
			// position 5 is child 2.
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		} else if ("back".equals(cmd)) {
			back();
		} else if ("wait".equals(cmd)) {
			// A bare wait settles 1500 ms and "wait 400" settles 400 ms; it returns here, so no
			// extra 300 ms settle follows.
			settle(rest.isEmpty() ? 1500 : Integer.parseInt(rest));
			return screen();
		} else if ("js".equals(cmd)) {
			// The page's part: calls the app's handler as the page's script does, through the bridge's Java object.
			String[] p = rest.split(" ", 2);
			// The first WebView of the top screen is used; the handler name, its data (empty when
			// absent) and the callback id "phone" go to the bridge's Java object, and the tests
			// look for answers addressed to "phone".
			WebView web = webView(top().getWindow().getDecorView());
			((BridgeWebView.JavaSide) shadowOf(web).getJavascriptInterface(BridgeWebView.JAVA_INTERFACE)).send(p[0], p.length > 1 ? p[1] : "", "phone");
		} else if ("photo".equals(cmd)) {
			photo(rest);
			// File-making steps return their own message and skip settling and the dump.
			return "saved DCIM/" + rest;
		} else if ("file".equals(cmd)) {
			String[] p = rest.split(" ");
			file(p[0], Integer.parseInt(p[1]));
			return "saved " + p[0];
		} else if ("draw".equals(cmd)) {
			String[] p = rest.split(" ");
			// Cells are numbered 0 to 8 row by row on a 3x3 grid and given as a comma list.
			draw(findId(p[0]), p[1].split(","));
		} else if ("swipe".equals(cmd)) {
			String[] p = rest.split(" ");
			swipe((AdapterView<?>) findId(p[0]), Integer.parseInt(p[1]));
		} else if ("drag".equals(cmd)) {
			String[] p = rest.split(" ");
			drag(findId(p[0]), Integer.parseInt(p[1]));
		} else if ("shot".equals(cmd)) {
			shot(rest);
			return "saved " + rest;
		} else if ("open".equals(cmd)) {
			open(rest.split(" "));
		} else if (!"screen".equals(cmd)) {
			// Any other word is answered, not thrown; "screen" falls through to the settle and
			// dump below.
			return "?? unknown step: " + cmd;
		}
		settle(300);
		return screen();
	}

	public Activity top() {
		// Null once every screen has closed.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	private void open(String[] p) throws Exception {
		// A name starting with "com." is used as is; ".activity.Foo" is appended to the package
		// name, and "activity.Foo" gets a dot in between.
		String name = p[0].startsWith("com.") ? p[0] : app.getPackageName() + (p[0].startsWith(".") ? "" : ".") + p[0];
		Intent intent = new Intent().setClassName(app, name);
		for (int i = 1; i < p.length; i++) {
			// Extras follow as key=value, split at the first '='; "int:5" and "bool:true" give
			// typed extras, anything else a string. Values cannot hold spaces, as the step was
			// split on them.
			String key = p[i].substring(0, p[i].indexOf('='));
			String value = p[i].substring(p[i].indexOf('=') + 1);
			if (value.startsWith("int:")) {
				intent.putExtra(key, Integer.parseInt(value.substring(4)));
			} else if (value.startsWith("bool:")) {
				intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
			} else {
				intent.putExtra(key, value);
			}
		}
		// The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity; either way
		// the start only lands in the shadow's queue, and system() launches it during the next
		// settle.
		if (top() == null) {
			app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			top().startActivity(intent);
		}
	}

	private void back() {
		// Back goes to a visible dialog first, then to a showing popup, then to the top screen.
		Dialog dialog = dialog();
		PopupWindow popup = popup();
		if (dialog != null) {
			dialog.onBackPressed();
		} else if (popup != null) {
			popup.dismiss();
		} else {
			// The back key as the system delivers it, so a screen's own onKeyDown sees it before onBackPressed.
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * A tap goes to the nearest clickable ancestor, as a touch would, but stops at a list row: a
	 * row that is not clickable becomes an item click on its list.
	 */
	private void click(View v) {
		View target = v;
		while (target != null && !target.isClickable() && !(target.getParent() instanceof AdapterView)) {
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		// Example: a TextView inside a non-clickable row climbs to the row, whose parent is the
		// AdapterView, and performItemClick gets the row's position and item id.
		if (target != null && target.getParent() instanceof AdapterView && !target.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			int pos = list.getPositionForView(target);
			list.performItemClick(target, pos, list.getAdapter().getItemId(pos));
		} else if (target != null) {
			// A finger on a disabled control does nothing.
			if (!target.isEnabled()) {
				return;
			}
			target.performClick();
		} else {
			// With no clickable ancestor, the view that was found is clicked anyway.
			v.performClick();
		}
	}

	// ---- the system's part: activities started, finished and their results ----

	private void launch(Intent intent, int requestCode) {
		// Only an intent naming a class can be launched here; an implicit one is logged and
		// dropped.
		String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (cls == null) {
			System.out.println("[intent for another app] " + intent);
			return;
		}
		try {
			int flags = intent.getFlags();
			// CLEAR_TASK closes every screen without results or resumes, and the new screen is
			// then built as the only one.
			if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) {
					remove(stack.size() - 1, false);
				}
			} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask(intent)) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).activity.getClass().getName().equals(cls)) {
						boolean wasTop = i == stack.size() - 1;
						while (stack.size() > i + 1) {
							remove(stack.size() - 1, false);
						}
						Screen s = stack.get(i);
						// A reused screen already on top was only paused; one lower down had been
						// stopped by the screen over it, so it restarts before resuming.
						if (wasTop) {
							s.controller.pause().newIntent(intent).resume();
						} else {
							s.controller.newIntent(intent).restart().resume();
						}
						return;
					}
				}
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
			// The system's order: the old top pauses, the new screen runs create, start and resume
			// in setup(), and only then does the old one stop, unless it is already finishing and
			// system() will close it.
			Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null) {
				below.controller.pause();
			}
			Screen s = new Screen();
			s.intent = intent;
			s.requestCode = requestCode;
			s.controller = Robolectric.buildActivity(c, intent);
			s.activity = s.controller.get();
			stack.add(s);
			s.controller.setup();
			if (below != null && !below.activity.isFinishing()) {
				below.controller.stop();
			}
		} catch (ClassNotFoundException e) {
			// An unknown class is logged and the stack is left as it was.
			System.out.println("[no such activity] " + cls);
		}
	}

	/**
	 * Reads the launch mode declared in the manifest; a component the package manager does not
	 * know counts as not singleTask.
	 */
	private boolean singleTask(Intent intent) {
		try {
			return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * deliver is true only when system() closes a screen the app finished; clearing for CLEAR_TASK
	 * or CLEAR_TOP passes false, so no result goes back and nothing below resumes.
	 */
	private void remove(int index, boolean deliver) {
		Screen s = stack.remove(index);
		// The list is already one shorter, so index == size means the removed screen was the top.
		boolean wasTop = index == stack.size();
		try {
			// Failures while closing are logged, not thrown, so one failing screen cannot stop the
			// rest of the stack from closing.
			s.controller.pause();
		} catch (RuntimeException e) {
			System.out.println("!! while closing " + s.activity.getClass().getName() + ": " + e);
		}
		// As the system does: the screen below comes back before the closed one stops.
		if (wasTop && !stack.isEmpty() && deliver) {
			Screen now = stack.get(stack.size() - 1);
			// A negative request code means no result was asked for; otherwise the result code and
			// intent the closed screen set reach the screen below before it restarts and resumes.
			if (s.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(s.activity);
				shadowOf(now.activity).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			now.controller.restart().resume();
		}
		try {
			s.controller.stop().destroy();
		} catch (RuntimeException e) {
			System.out.println("!! while closing " + s.activity.getClass().getName() + ": " + e);
		}
	}

	/** Starts what the app asked to start and closes what it finished, until nothing changes. */
	private boolean system() {
		boolean changed = false;
		// Walking from the top down keeps the indexes of entries not yet visited valid while
		// entries are removed.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity.isFinishing() || stack.get(i).activity.isDestroyed()) {
				remove(i, true);
				changed = true;
			}
		}
		// Each start stands in both of the application's queues: it is taken off both and launched once.
		ShadowActivity.IntentForResult next;
		// launch() receives each start's request code, which remove() later checks to decide
		// whether a result goes back.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			launch(next.intent, next.requestCode);
			changed = true;
		}
		return changed;
	}

	/** Runs the main looper and the app's background work for up to ms, returning early when all is still. */
	public void settle(long ms) throws InterruptedException {
		// Each round advances the main looper 50 ms on its clock, lets system() open and close
		// screens, and sleeps 50 ms of real time for background threads. Six quiet rounds in a row
		// end it early: with 1500 ms a still app returns after about 600 ms, while 300 ms allows
		// only about three rounds.
		long end = System.currentTimeMillis() + ms;
		int still = 0;
		while (System.currentTimeMillis() < end && still < 6) {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			looper.idleFor(50, TimeUnit.MILLISECONDS);
			boolean changed = system();
			Thread.sleep(50);
			// Any change, pending message or busy network thread resets the count, so the quiet
			// rounds must be consecutive.
			still = changed || !looper.isIdle() || busy() ? 0 : still + 1;
		}
		// One more pass picks up starts and finishes queued during the last round's sleep.
		system();
	}

	/**
	 * A thread with an HTTP-client or socket frame on its stack counts when it is runnable or
	 * waiting; the first thread found with such a frame decides the answer.
	 */
	private boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith("org.apache.http") || e.getClassName().startsWith("java.net.Socket")) {
					return t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING;
				}
			}
		}
		return false;
	}

	// ---- what the screen shows ----

	private Dialog dialog() {
		// Newest shown dialog first; one counts only while showing and while the activity its
		// context unwraps to is not destroyed.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// A dialog left open by a closed screen went with its window.
			Context owner = shown.get(i).getContext();
			// A dialog's context may wrap the activity, so base contexts are unwrapped until an
			// Activity or a context that wraps nothing is reached.
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
				return shown.get(i);
			}
		}
		return null;
	}

	private PopupWindow popup() {
		// Only the latest popup is checked; an older one still showing is not found.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/**
	 * Searched in the order dialog, popup, top screen, so a match in a dialog wins over one with
	 * the same id underneath.
	 */
	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog d = dialog();
		if (d != null) {
			roots.add(d.getWindow().getDecorView());
		}
		PopupWindow p = popup();
		if (p != null) {
			roots.add(p.getContentView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	private View findId(String name) {
		// getIdentifier returns 0 for an unknown name; then nothing is searched and the error
		// below is thrown.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		for (View root : roots()) {
			View v = id == 0 ? null : findId(root, id);
			// shown() checks the visibility of every ancestor up the chain, not only within the
			// subtree searched.
			if (v != null && shown(v)) {
				return v;
			}
		}
		throw new IllegalArgumentException("no visible view with id " + name);
	}

	/** The n-th (from 0) visible view with the id, as the rows of a list repeat theirs. */
	private View findId(String name, int n) {
		// Matches from all roots are counted in search order. Example: in a list whose rows each
		// hold the same button id, "tap bt 2" taps the third visible row's button.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		for (View root : roots()) {
			collectId(root, id, found);
		}
		// Fails both for an unknown name and for an index past the last match.
		if (id == 0 || found.size() <= n) {
			throw new IllegalArgumentException("no visible view " + n + " with id " + name);
		}
		return found.get(n);
	}

	private void collectId(View v, int id, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectId(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	/** The first visible view with the id (fragments kept hidden may share a layout's ids). */
	private View findId(View v, int id) {
		// A hidden view hides its whole subtree; the search is depth-first and returns the first
		// match.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findId(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private View findText(String text) {
		for (View root : roots()) {
			View v = findText(root, text);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no visible view with text \"" + text + "\"");
	}

	private View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The view's text is trimmed before an exact comparison, so surrounding spaces do not
		// matter but a substring does not match.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * True only when the view and every ancestor are VISIBLE; INVISIBLE and GONE both count as
	 * hidden.
	 */
	private boolean shown(View v) {
		while (v != null) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return true;
	}

	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(top() == null ? "(no screen: the app is closed)" : top().getClass().getName()).append('\n');
		Dialog d = dialog();
		if (d != null) {
			sb.append("[dialog ").append(d.getClass().getSimpleName()).append("]\n");
			describe(d.getWindow().getDecorView(), sb, 1);
		}
		PopupWindow p = popup();
		if (p != null) {
			sb.append("[popup]\n");
			describe(p.getContentView(), sb, 1);
		}
		if (top() != null) {
			describe(top().getWindow().getDecorView(), sb, 0);
		}
		// Only the first WebView of the top screen is checked for scripts run into the page.
		WebView web = top() == null ? null : webView(top().getWindow().getDecorView());
		String js = web == null ? null : shadowOf(web).getLastEvaluatedJavascript();
		if (js != null && !js.equals(jsSeen)) {
			sb.append("[to page] ").append(js).append('\n');
			jsSeen = js;
		}
		// If two toasts appeared since the last dump, both are counted but only the newer text is
		// printed.
		int toasts = ShadowToast.shownToastCount();
		if (toasts > toastsSeen) {
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			toastsSeen = toasts;
		}
		return sb.toString();
	}

	private void describe(View v, StringBuilder sb, int depth) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Application resource ids have 0x7f as their top byte; only those get entry names, and
		// framework or generated ids stay unnamed.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
		// A view is printed only with an app id, non-empty text or a WebView URL; others are
		// skipped but their children are still walked.
		if (id != null || (text != null && text.length() > 0) || url != null) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			// Line format: id (or "-"), simple class name, quoted text with newlines escaped or an
			// EditText's hint, then [x] or [ ] for checkables, rows=N for lists and url= for web
			// views.
			sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (text != null && text.length() > 0) {
				sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				sb.append(" hint=\"").append(((EditText) v).getHint()).append('"');
			}
			if (v instanceof Checkable) {
				sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
			}
			if (v instanceof AdapterView) {
				sb.append(" rows=").append(((AdapterView<?>) v).getCount());
			}
			if (url != null) {
				sb.append(" url=").append(url);
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Depth grows only under views printed with an id, so unnamed layout containers
				// add no indentation.
				describe(g.getChildAt(i), sb, depth + (id != null ? 1 : 0));
			}
		}
	}

	/** A picture taken as the camera app takes it: a JPEG in the public DCIM folder. */
	private void photo(String name) throws IOException {
		// Placed in the public DCIM folder, where the app's pickers look for camera pictures.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3a7bd5);
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Read back once here: Robolectric's native decoder sets itself up on first use, and two of the
		// app's threads doing that at once hang the VM.
		BitmapFactory.decodeFile(new File(dir, name).getPath());
	}

	/** A file kept on the phone, as one downloaded or copied there: SIZE bytes at PATH in the external storage. */
	private void file(String path, int size) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// The path is relative to the external storage root, and missing parent folders are
		// created.
		f.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		// Seeding with the size makes the contents repeatable: the same size always gives the same
		// bytes.
		new java.util.Random(size).nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	private WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** A finger on a 3x3 grid view: down on the first cell's centre, moving through the others, up on the last. */
	private void draw(View v, String[] cells) {
		// The cell size is a third of the shorter side, so the grid is taken as a square from the
		// top-left corner. Example: on a 300x300 view, cell 5 (row 1, column 2) is touched at
		// (250, 150).
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		// cells.length + 1 events, 50 ms apart: for 0,1,2,5 that is DOWN on 0, MOVE to 1, 2 and 5,
		// then UP repeating 5.
		for (int i = 0; i <= cells.length; i++) {
			int n = Integer.parseInt(cells[Math.min(i, cells.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 50 * i, action, cell * (n % 3) + cell / 2, cell * (n / 3) + cell / 2, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A finger swiping row n of the list left, then tapping the button that slid out at the row's right end. */
	private void swipe(AdapterView<?> list, int n) throws InterruptedException {
		// Starts 10 px inside the list's right edge at the row's middle and moves left half the
		// list's width in ten 20 ms steps: on a 400 px list from x=390 to x=190.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		float x = list.getWidth() - 10;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			touch(list, t, t + 20 * i, action, x - i * list.getWidth() / 20f, y);
		}
		// The settle lets the slide-out finish before the tap at the starting point, where the
		// revealed button sits.
		settle(500);
		t = SystemClock.uptimeMillis();
		touch(list, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(list, t, t + 50, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger dragging the view slowly dy pixels down (up when negative), held still before it lifts, so nothing flings. */
	private void drag(View v, int dy) {
		// Ten moves of dy/10, 100 ms apart, then UP at the final spot 500 ms after the last move;
		// with no speed left at the end, nothing flings. Example: dy = 300 moves 30 px per step.
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
		}
		touch(v, t, t + 1500, MotionEvent.ACTION_UP, x, y + dy);
	}

	/**
	 * All events of one gesture share the same down time and differ in event time.
	 */
	private void touch(View v, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A real screenshot of the top screen, with a dialog drawn over it. */
	public void shot(String file) throws IOException {
		View decor = top().getWindow().getDecorView();
		// A decor that has not been laid out measures 0, and a bitmap needs at least 1x1, hence
		// the max.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			// The dialog's window is drawn centred over the screen, as a dialog window usually
			// sits.
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		// A relative file name resolves against the test process's working directory.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

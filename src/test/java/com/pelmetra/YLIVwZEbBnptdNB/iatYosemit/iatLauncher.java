/*
 * Drives the book's activity from text commands. main runs the single JUnit test so that
 * RobolectricTestRunner builds the Android environment, and run passes each stdin line to command.
 * command acts on the activity or its views and returns screen(), a text dump of page, web views,
 * list rows, dialog, new toast, started activity and video. The fields carry state between
 * commands.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import dalvik.system.CloseGuard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: opens iatYosemit under Robolectric, reads one command a line from standard input,
 * does the device's part for it and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class iatLauncher
{
	ActivityController<iatYosemit> controller;
	iatYosemit app;
	Activity video;
	private int toasts;

	public static void main(String[] args)
	{
		JUnitCore.main(iatLauncher.class.getName());
	}

	@Test
	public void run() throws Exception
	{
		System.out.println(start());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Blank lines are skipped; a command that throws is reported with the current screen, and
		// the loop goes on.
		for(String line; (line = in.readLine()) != null; )
			if(!line.trim().isEmpty())
				try
				{
					System.out.println("> " + line.trim() + "\n" + command(line.trim()));
				}
				catch(Exception ex)
				{
					System.out.println("> " + line.trim() + "\nnot on this screen: " + ex + "\n" + screen());
				}
	}

	/** Opens the book as the device does, and gives its first screen. */
	public String start()
	{
		CloseGuard.setEnabled(false);
		// ShadowMediaPlayer needs media info for each data source; every source here gets a 1000
		// ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(iatYosemit.class).setup();
		app = controller.get();
		return(screen());
	}

	/** Does one command's device part, and gives the screen that follows. */
	public String command(String line) throws Exception
	{
		// The line is split into at most three words, so the last word keeps its spaces: "js
		// msgBox Hi There" gives js, msgBox and "Hi There".
		String[] w = line.split("\\s+", 3);
		switch(w[0])
		{
			case "ok": case "cancel":
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The latest dialog stays reported after it is dismissed, so only a showing one is
				// clicked; otherwise nothing happens.
				if(d != null && d.isShowing())
					d.getButton(w[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				break;
			case "swipe":
				// "left" moves the finger from x 400 to 50 (dx -350); any other word moves it from
				// 50 to 400.
				fling(w[1].equals("left") ? 400 : 50, w[1].equals("left") ? 50 : 400);
				break;
			case "back":
				// Back goes to the video activity while one is open. Both down and up are sent
				// because Activity handles back on key up.
				Activity top = video != null ? video : app;
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				// Once the video activity finishes, later commands act on the book again.
				if(video != null && video.isFinishing())
					video = null;
				break;
			case "tap":
				ListView lv = app.findViewById(R.id.toclist);
				shadowOf(lv).performItemClick(Integer.parseInt(w[1]));
				break;
			case "prev": case "next":
				app.findViewById(w[0].equals("prev") ? R.id.back : R.id.next).performClick();
				break;
			case "menu":
				// Menu ids 1 to 4 for cover, toc, about and quit must match the activity's item
				// ids; an unknown word gives indexOf -1 and id 0.
				shadowOf(app).clickMenuItem(1 + java.util.Arrays.asList("cover", "toc", "about", "quit").indexOf(w[1]));
				break;
			case "offline":
				shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
				break;
			case "gps":
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(w[1]));
				fix.setLongitude(Double.parseDouble(w[2]));
				shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
				break;
			case "js":
				return("returned: " + js(w[1], w.length > 2 ? w[2] : "") + "\n" + screen());
			default:
				return("unknown command: " + line + "\n");
		}
		return(screen());
	}

	/** The page's script calling pelmetra.NAME(ARG...) on the bridge object its WebView holds. */
	Object js(String name, String args) throws Exception
	{
		WebView wv = app.findViewById(R.id.pagetext);
		// The bridge is the object registered with addJavascriptInterface under pelmetra; if there
		// is none, nothing is called.
		Object bridge = wv == null ? null : shadowOf(wv).getJavascriptInterface("pelmetra");
		if(bridge == null)
			return("(this page has no bridge)");
		for(Method m : bridge.getClass().getMethods())
			if(m.getName().equals(name))
			{
				MediaPlayer before = app.mp;
				// The first public method with this name is used, so overloads are not told apart.
				// Args are split into at most as many words as there are parameters, all passed as
				// String: "Hi There" for a two-parameter method gives "Hi" and "There". Too few
				// words makes invoke throw.
				Object result = m.invoke(bridge, (Object[])args.split("\\s+", m.getParameterCount()));
				MediaPlayer after = app.mp;
				// If app.mp is present after the call, the line reports playing or not playing; if
				// it was present before and is gone after, it reports stopped; otherwise no audio
				// line is added.
				return(result + (after != null ? "\naudio: " + (after.isPlaying() ? "playing" : "not playing") : before != null ? "\naudio: stopped" : ""));
			}
		return("(no such bridge method)");
	}

	private void fling(float fromX, float toX)
	{
		// Down, move to the midpoint and up are sent 20 ms apart on y = 300, so the gesture
		// detector sees a straight horizontal fling.
		long t = SystemClock.uptimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** What the screen shows now. */
	public String screen()
	{
		// Running the main looper's queued work first lets posted dialogs, loads and toasts appear
		// in the dump.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder s = new StringBuilder("page " + app.iCurrentPageNo + ", orientation " + app.getRequestedOrientation() + "\n");
		web(s, "header", app.findViewById(R.id.header));
		web(s, "shows", app.findViewById(R.id.pagetext));
		ListView lv = app.findViewById(R.id.toclist);
		for(int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
		{
			iatListItemData row = (iatListItemData)lv.getAdapter().getItem(i);
			s.append("row ").append(i).append(": ").append(row.text).append(" [")
				.append(app.getResources().getResourceEntryName(row.image)).append("]\n");
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if(d != null && d.isShowing())
		{
			s.append("dialog: ").append(shadowOf(d).getTitle()).append("\n  ").append(shadowOf(d).getMessage().toString().trim().replace("\n", "\n  ")).append("\n  buttons:");
			for(int b : new int[]{ DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			{
				Button button = d.getButton(b);
				if(button != null && button.getVisibility() == Button.VISIBLE)
					s.append(" [").append(button.getText()).append("]");
			}
			s.append("\n");
		}
		// Only a toast newer than those counted at the last screen is printed.
		if(ShadowToast.shownToastCount() > toasts)
			s.append("toast: ").append(ShadowToast.getTextOfLatestToast().replace("\n", " ")).append("\n");
		toasts = ShadowToast.shownToastCount();
		// getNextStartedActivity consumes the intent, so each start is reported once; a video
		// start is built and set up here so that its screen can be shown.
		Intent started = shadowOf(app).getNextStartedActivity();
		if(started != null)
		{
			s.append("started: ").append(started.getAction()).append(" ").append(started.getData())
				.append(" ").append(started.getComponent() == null ? "" : started.getComponent().getShortClassName())
				.append(" ").append(started.getExtras() == null ? "" : started.getExtras().toString()).append("\n");
			if(started.getComponent() != null && started.getComponent().getClassName().equals(iatVideoActivity.class.getName()))
				video = Robolectric.buildActivity(iatVideoActivity.class, started).setup().get();
		}
		if(video != null)
		{
			VideoView vv = (VideoView)((android.view.ViewGroup)video.findViewById(android.R.id.content)).getChildAt(0);
			s.append("video screen: ").append(shadowOf(vv).getVideoURIString()).append(vv.isPlaying() ? " (playing)" : " (stopped)").append("\n");
		}
		// Under Robolectric, finish alone does not destroy the activity, so the controller runs
		// pause, stop and destroy to reach onDestroy.
		if(app.isFinishing() && !app.isDestroyed())
			controller.pause().stop().destroy();
		s.append(app.isFinishing() ? "app finished\n" : "");
		return(s.toString());
	}

	private void web(StringBuilder s, String name, WebView wv)
	{
		if(wv == null)
			return;
		ShadowWebView web = shadowOf(wv);
		// A loadUrl address wins over loadDataWithBaseURL data. The data is shown as text with
		// style blocks and tags removed and whitespace collapsed, so "<b>Hi</b>  there" becomes
		// "Hi there".
		if(web.getLastLoadedUrl() != null)
			s.append(name).append(": ").append(web.getLastLoadedUrl()).append("\n");
		else if(web.getLastLoadDataWithBaseURL() != null)
			s.append(name).append(": ").append(web.getLastLoadDataWithBaseURL().data
				.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append("\n");
	}
}

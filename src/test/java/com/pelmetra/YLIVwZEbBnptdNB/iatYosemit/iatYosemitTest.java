/*
 * Each test drives a fresh iatLauncher with the commands a user would type and checks the printed
 * screens. A static block starts a loopback HttpServer and sets it as the JVM's HTTP proxy, so the
 * app's plain-http requests, though not https ones, reach it. Every POST is recorded in posts and
 * echoed as path?body. Every other request gets the feed file, whatever its path.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the book does, through iatYosemit as the launcher opens it; the publisher's server is a loopback one reached by proxy. */
@RunWith(RobolectricTestRunner.class)
public class iatYosemitTest
{
	static final List<String> posts = new ArrayList<>();
	static
	{
		try
		{
			// Port 0 lets the system pick a free port, which is read back below for the proxy
			// setting.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] body = exchange.getRequestMethod().equals("POST")
					? (exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes())).getBytes()
					: Files.readAllBytes(Path.of("stubs/publisher/feed.xml"));
				if(exchange.getRequestMethod().equals("POST"))
					posts.add(new String(body));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	iatLauncher device = new iatLauncher();

	@Before
	public void open()
	{
		// posts is shared by all tests, so it is emptied before each start. Robolectric gives each
		// test fresh preferences, so every test begins at the licence dialog.
		posts.clear();
		assertTrue(device.start().contains("dialog: License Agreement"));
	}

	String run(String... commands) throws Exception
	{
		// Only the screen after the last command is returned.
		String screen = "";
		for(String command : commands)
			screen = device.command(command);
		return(screen);
	}

	@Test
	public void licenceRefusedClosesAcceptedIsNotAskedAgain() throws Exception
	{
		// Refusing finishes the app and stores nothing, so a new start asks again; after
		// accepting, the next start shows no dialog.
		assertTrue(run("cancel").contains("app finished"));
		assertTrue(device.start().contains("License Agreement"));
		assertFalse(run("ok").contains("dialog:"));
		assertFalse(device.start().contains("dialog:"));
	}

	@Test
	public void coverComesFromCoverTxtAtTheScreenSize() throws Exception
	{
		assertTrue(run("ok").contains("shows: The Lighthouse Keeper By: Mara Quill Please slide page to continue Copyright &copy; 2011 Harbour Press"));
		String html = shadowOf((WebView)device.app.findViewById(R.id.pagetext)).getLastLoadDataWithBaseURL().data;
		// The raw page HTML keeps the cover's style values, and 320px matches the width the
		// emulated screen reports.
		assertTrue(html.contains("background-color:#FFF8E1") && html.contains("opacity:0.8") && html.contains("width:320px"));
	}

	@Test
	public void statisticsReachThePublisherAtStart()
	{
		// Exactly one post is made while the book opens, before the licence is answered.
		// servername and mac arrive URL-encoded, and lat is 0.0 because no fix was given.
		assertEquals(1, posts.size());
		for(String field : new String[]{ "/stats?", "servername=http%3A%2F%2Fpublisher.example", "w=320", "h=470", "lat=0.0", "mac=02%3A00%3A00%3A00%3A00%3A00", "ads=yes" })
			assertTrue(posts.get(0), posts.get(0).contains(field));
	}

	@Test
	public void tocListsTheChaptersAndATapOpensOne() throws Exception
	{
		String toc = run("ok", "menu toc");
		// menu toc lands on page 1, and each row's image is printed as its drawable entry name.
		assertTrue(toc.contains("header: The Lighthouse Keeper\nrow 0: The Keeper's Log [chapter2]\nrow 1: Letters from the Mainland [book]\n"));
		assertTrue(toc.contains("row 3: Harbour News [book]"));
		assertTrue(run("tap 0").contains("page 2, orientation 1\nshows: file:///android_asset/page2.html"));
	}

	@Test
	public void eachPageTypeLoadsAndFallsBackOffline() throws Exception
	{
		// Page 3 loads a remote https page and page 4 an outside http page that carries no bridge.
		// Offline, page 3 falls back to its local asset, page 4 shows network.html, and the RSS
		// page 5 only gives a toast.
		assertTrue(run("ok", "menu toc", "tap 1").contains("page 3, orientation 0\nshows: https://publisher.example/workspace/YLIVwZEbBnptdNB/iatYosemit/assets/page3.html"));
		assertTrue(run("next").contains("page 4, orientation 4\nshows: http://publisher.example/tides.html"));
		assertTrue(device.command("js msgBox Tides injected").startsWith("returned: (this page has no bridge)"));
		assertTrue(run("offline", "prev").contains("shows: file:///android_asset/page3.html\ntoast: This page needs internet connection! Using local local page."));
		assertTrue(run("next").contains("shows: file:///android_asset/network.html\ntoast: This page needs internet connection!"));
		assertTrue(run("next").contains("page 5, orientation 1\ntoast: This page needs internet connection, to load RSS feed!"));
	}

	@Test
	public void rssPageListsTheFeedAndATapOpensTheLink() throws Exception
	{
		// The rows come from the feed the loopback server returns for any GET. Tapping one starts
		// a VIEW intent for its link, and a left swipe leaves the book on page 5.
		assertTrue(run("ok", "menu toc", "tap 3").contains("header: Harbour News\nrow 0: Supply boat delayed by fog [rss]\nrow 1: New lens fitted in the lamp room [rss]\nrow 2: Seals return to the north rocks [rss]"));
		assertTrue(run("tap 1").contains("started: android.intent.action.VIEW http://publisher.example/news/lens.html"));
		assertTrue(run("swipe left").contains("page 5"));
	}

	@Test
	public void swipesImagesAndBackMoveThroughTheBook() throws Exception
	{
		// Swipes and prev/next each move one page, from cover 0 up to 3 and back. After a tap,
		// back returns to page 1, and two more backs raise the leave dialog; cancel keeps the app
		// running and ok finishes it.
		assertTrue(run("ok", "swipe left").contains("page 1,"));
		assertTrue(run("swipe left").contains("page 2,"));
		assertTrue(run("next").contains("page 3,"));
		assertTrue(run("swipe right").contains("page 2,"));
		assertTrue(run("prev").contains("page 1,"));
		assertTrue(run("swipe right").contains("page 0,"));
		assertTrue(run("swipe left", "tap 0", "back").contains("page 1,"));
		assertTrue(run("back", "back").contains("dialog: Leave iatYosemit"));
		assertFalse(run("cancel").contains("app finished"));
		assertTrue(run("back", "ok").contains("app finished"));
	}

	@Test
	public void menuItems() throws Exception
	{
		assertTrue(run("ok", "menu toc").contains("page 1,"));
		assertTrue(run("menu cover").contains("page 0,"));
		// About shows a single OK button, and ok closes it before quit, which gives a toast and
		// finishes the app.
		assertTrue(run("menu about").contains("dialog: About\n  BookApp Copyright 2010-2011\n   For support, please contact\n   support@publisher.example\n         Build: 1\n  buttons: [OK]"));
		assertTrue(run("ok", "menu quit").contains("toast: Thank you for using BOOK APP!\napp finished"));
	}

	@Test
	public void bridgeKeepsDataAcrossPagesShowsDialogsAndLocates() throws Exception
	{
		run("ok", "menu toc", "tap 0");
		// The later setData wins and survives a page change; an unknown key gives an empty string.
		assertTrue(run("js setData color red", "js setData color blue", "next").contains("page 3,"));
		assertTrue(device.command("js getData color").startsWith("returned: blue\n"));
		assertTrue(device.command("js getData size").startsWith("returned: \n"));
		assertTrue(device.command("js msgBox Hi There").contains("dialog: Hi\n  There\n  buttons: [OK]"));
		// After gps sets the last known fix, getLocation answers with it, and still does after a
		// page change.
		assertTrue(run("ok", "gps 51.5 -0.12", "js getLocation lat").startsWith("returned: 51.5\n"));
		ShadowLocationManager gps = shadowOf((LocationManager)device.app.getSystemService(Context.LOCATION_SERVICE));
		assertTrue(device.command("js callJava a b c").startsWith("returned: \n"));
		assertTrue(run("js getLocation lon", "prev", "js getLocation lat").startsWith("returned: 51.5\n"));
		// One GPS update request stays registered across pages and is removed on quit.
		assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		run("menu quit");
		assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void bridgeAudioAndVideoPlayAndNeedTheNetwork() throws Exception
	{
		run("ok", "menu toc", "tap 0");
		// Repeated audioStart calls toggle: the first starts, the second clears app.mp, the third
		// starts again.
		assertTrue(device.command("js audioStart http://publisher.example/a.mp3").contains("audio: playing"));
		assertTrue(device.command("js audioStart http://publisher.example/a.mp3").contains("audio: stopped"));
		assertTrue(device.command("js audioStart http://publisher.example/a.mp3").contains("audio: playing"));
		MediaPlayer player = device.app.mp;
		run("next");
		// Leaving the page ends the player, as the shadow's END state shows.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// videoLaunch starts iatVideoActivity with the URL as its VIDEOURL extra, and the launcher
		// shows it playing.
		assertTrue(device.command("js videoLaunch http://publisher.example/v.mp4").contains(".iatVideoActivity Bundle[{VIDEOURL=http://publisher.example/v.mp4}]\nvideo screen: http://publisher.example/v.mp4 (playing)"));
		// back closes the video; offline, neither audio nor video starts, and each gives a toast.
		assertTrue(run("back", "offline", "js audioStart http://publisher.example/a.mp3").contains("toast: No internet connectivity! Can't play audio"));
		assertTrue(device.command("js videoLaunch http://publisher.example/v.mp4").contains("toast: No internet connectivity! Can't play video"));
	}
}

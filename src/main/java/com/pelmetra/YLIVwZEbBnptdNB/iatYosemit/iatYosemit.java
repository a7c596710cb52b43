/*
 * Runs a paged book reader in one activity. Page 0 is a generated cover, page 1 is a table of
 * contents read from assets, and pages numbered from 2 load bundled HTML, a server page, a URL
 * from the table of contents or an RSS feed list. Each page change replaces the whole content view
 * and looks up the ViewFlipper, WebView and list again; slidePage then animates the flipper and
 * stops any audio. Swipes, the back key, the options menu and the on-page back and next buttons
 * all go through setMainPage, setTocPage and setDetailPage, with iCurrentPageNo as the shared
 * position. Page script reaches native code through jsHandler, which plays media, stores key/value
 * strings in SQLite and reads location through the shared webMap listener.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Implements the gesture listener so that iatSimpleGestureFilter can call onSwipe with the
 * direction of each swipe.
 */
public class iatYosemit extends Activity implements iatSimpleGestureFilter.SimpleGestureListener
{
	/**
	 * Built in onCreate and built again on every setMainPage call; dispatchTouchEvent passes every
	 * touch to it.
	 */
	private iatSimpleGestureFilter detector;
	/**
	 * Looked up again after every setContentView, because each page layout has its own flipper;
	 * slidePage animates whichever one was found last.
	 */
	private ViewFlipper vf;
	private WebView wv;
	private static final String LOGNAME = "BookApp";
	private static final String SERVER_NAME = "http://publisher.example";
	private static final boolean ADS = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		iatEula.show(this);
		
		super.onCreate(savedInstanceState);
		
		detector = new iatSimpleGestureFilter(this,this);
		ads="yes";
		
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		// Reserves 74 px for each whole 480 px of display height, using integer division. A
		// display 800 px tall gives 800/480 = 1, so h = 74 and iHeight = 726. A display under 480
		// px tall reserves nothing.
		int h=(d.getHeight()/480)*74;
		iWidth=d.getWidth();
		iHeight=d.getHeight()-h;
		// The package name is used later to look up optional drawables, such as chapterN and
		// toc_bg, by name.
		sClass=getPackageName();
				
		try
		{
			cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);			
			// getActiveNetworkInfo returns null when no network is active. The resulting exception
			// goes to the outer catch and is logged, and start-up still goes on to setMainPage.
			if(cm.getActiveNetworkInfo().isConnectedOrConnecting())
			{
				String macAddr="";
				try
				{
					// A failure reading the Wi-Fi info is ignored, so macAddr stays empty and the
					// table below is still built.
					WifiManager wifiMan=(WifiManager)this.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInf=wifiMan.getConnectionInfo();
					macAddr=wifiInf.getMacAddress();
				}
				catch(Exception ex)
				{
				}
				
				// A freshly built webMap has no fix yet, so both reads fall back to 0 through the
				// catch in getMostRecentLocation; the shared wm listener is not used here.
				lat=(new webMap()).getMostRecentLocation("lat");
				lon=(new webMap()).getMostRecentLocation("lon");
				Hashtable ht=new Hashtable();
				ht.put("servername", SERVER_NAME);
				ht.put("ip", getLocalIpAddress());
				ht.put("w",""+iWidth);
				// Sends the full display height by adding back the reserved strip h, unlike
				// iHeight, which sizes the cover layout.
				ht.put("h",""+(iHeight+h));
				ht.put("lat", ""+lat);
				ht.put("lon", ""+lon);
				ht.put("mac",macAddr);
				ht.put("ads",ads);
				try
				{
					// Any exception thrown by iatStats is ignored, so it cannot stop the cover
					// page from being shown.
					new iatStats(this,ht);
				}
				catch (Exception ex)
				{
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(LOGNAME,"Error: "+ex.getMessage());
		}
	
		// Builds the cover last, after iWidth and iHeight are set, because getCoverPage writes
		// those sizes into its CSS.
		setMainPage();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the player started by jsHandler.audioStart and removes the location updates
		// that jsHandler.getLocation registered through the shared wm listener.
		if(mp!=null)
			mp.release();
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(wm);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// The checks run in order against iCurrentPageNo, which each set...Page call updates. The
		// early return on page 1 keeps the final test for 0 from also opening the exit dialog once
		// the cover is shown. From page 2 or higher the new value never matches a later test, so
		// each press moves back exactly one page.
		if(iCurrentPageNo==1)
		{
			setMainPage();
			slidePage(true);
			return;
		}

		if(iCurrentPageNo==2)
		{
			setTocPage();
			slidePage(true);
		}
		
		if(iCurrentPageNo>2)
		{
			setDetailPage(iCurrentPageNo-1);
			slidePage(true);
		}
		
		// Only the cover asks for confirmation before finishing; Cancel closes the dialog and does
		// nothing else.
		if(iCurrentPageNo==0)
		{
	    	 new AlertDialog.Builder(this)
	  		    .setTitle("Leave iatYosemit")
	  		    .setMessage("You are about to leave this iatYosemit!")
	  		    .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	  		    	public void onClick(DialogInterface dialog,int which)
	  		    	{
	  		    		iatYosemit.this.finish();	  		    		
	  		    	}
	  		    })
	  		   .setNegativeButton("Cancel", null)
	    		   .show();	        	 
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		// Every touch goes to the gesture filter first and then to normal dispatch, so swipes are
		// seen even over WebViews and lists that would otherwise consume them.
		detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override 
	public void onSwipe(int direction) 
	{
	  // manage swipe
		switch (direction) 
		{
			case iatSimpleGestureFilter.SWIPE_LEFT : 
				// go forward
				{
					// A left swipe moves forward: from the cover to the TOC, from the TOC (1) to
					// page 2, and from page n to n+1 while n is below lvCnt. On the last page it
					// does nothing.
					if(iCurrentPageNo==0)
					{
						setTocPage();
						slidePage(false);
						break;
					}
					if(iCurrentPageNo>=1 && iCurrentPageNo<lvCnt)
					{
						setDetailPage(iCurrentPageNo+1);
						slidePage(false);
					}					
				}
				break;
			case iatSimpleGestureFilter.SWIPE_RIGHT :
				// go back
				{
					// A right swipe matches onBackPressed but never finishes the activity on the
					// cover; each break stops a later branch from acting on the updated
					// iCurrentPageNo.
					if(iCurrentPageNo==1)
					{
						setMainPage();
						slidePage(true);
						break;
					}
					if(iCurrentPageNo==2)
					{
						setTocPage();
						slidePage(true);
						break;
					}
					if(iCurrentPageNo>2)
					{
						setDetailPage(iCurrentPageNo-1);
						slidePage(true);
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Menu item ids; onOptionsItemSelected switches on these same values.
	 */
	private static final int MENU_COVER=1;
	private static final int MENU_TOC=2;
	private static final int MENU_ABOUT=3;	
	private static final int MENU_EXIT=4;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		populateMenu(menu);
        return(super.onCreateOptionsMenu(menu));
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		 // Stays true for handled items; the default case returns false so the framework goes on
		 // with its normal handling.
		 boolean result=true;
		 
			String aboutText="";
			// The About text is built on every selection, before the switch. If the package lookup
			// fails it stays empty and the About dialog shows no message.
			try
			{
				PackageManager manager=getPackageManager();
				PackageInfo info=manager.getPackageInfo(this.getPackageName(), 0);
				aboutText="BookApp Copyright 2010-2011\n"+
                           " For support, please contact\n"+
                           " support@publisher.example\n"+
					    	  "       Build: "+info.versionCode;				
			}
			catch(Exception ex)
			{
			}
		
		switch (item.getItemId()) {
	    case MENU_COVER:
	    	// The cover and TOC entries both slide in the backward direction, whatever page is
	    	// current.
	    	setMainPage();
	   		slidePage(true);
	      break;
	    case MENU_TOC:
	      setTocPage();
	      slidePage(true);
	      break;
	    case MENU_ABOUT:
	    	showDialog("About",aboutText);
	      break;
	    case MENU_EXIT:
	      Toast.makeText(getBaseContext(),"Thank you for using BOOK APP!",
		  Toast.LENGTH_LONG).show();
	      // Ends the activity directly, without the confirmation dialog that the back key shows.
	      finish();
	      break;	      
	    default:
	      result=false;
	    }

		 return(result);
	 }
	 
 	 public void populateMenu(Menu menu)
 	 {
	 	// Qwerty mode selects the alphabetic shortcuts set below; Quit has only a numeric
	 	// shortcut.
	 	menu.setQwertyMode(true);
	    MenuItem mnu1 = menu.add(0, MENU_COVER, 0, "Cover Page");
	    mnu1.setAlphabeticShortcut('c');
	    mnu1.setIcon(R.drawable.menu_cover);
	    MenuItem mnu2 = menu.add(0, MENU_TOC, 0, "Table of Content");
	    mnu2.setAlphabeticShortcut('t');
	    mnu2.setIcon(R.drawable.menu_toc);
	    MenuItem mnu3 = menu.add(0, MENU_ABOUT, 0, "About");
	    mnu3.setAlphabeticShortcut('a');
	    mnu3.setIcon(R.drawable.menu_about);
	    MenuItem mnu4 = menu.add(0, MENU_EXIT, 0, "Quit");
	    mnu4.setNumericShortcut('q');
	    mnu4.setIcon(R.drawable.menu_quit);
	 }
	
	public void setMainPage()
	{
		// Replacing the content view discards the previous page's views, so the flipper, the frame
		// and the WebView must all be looked up again.
		setContentView(R.layout.main);
		/* When we need to slide the view */
		vf = (ViewFlipper)findViewById(R.id.ViewFlipper01);
		FrameLayout fl=(FrameLayout)this.findViewById(R.id.frame01);
		// Leaves 50 px at the bottom of the frame; every page layout sets the same padding.
		fl.setPadding(0, 0, 0, 50);
		iCurrentPageNo=0;
		detector = new iatSimpleGestureFilter(this,this);
		// The cover always requests portrait, which also replaces any landscape or sensor
		// orientation a detail page asked for.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 
		wv=(WebView)findViewById(R.id.pagetext);
		wv.setKeepScreenOn(true);
		
		/* Enable Java Script */
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSaveFormData(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		
		/* Zoom level */
		wv.setInitialScale(100);
		
        wv.setWebChromeClient(new WebChromeClient());
        
		/* Clear cache */
  	    wv.clearCache(true);
  	    wv.requestFocusFromTouch();
  	    /* Overlay scroll bars on the content */
  	    wv.setVerticalScrollbarOverlay(true);
		 
  	    // The cover HTML is built once and kept in coverPage. getCoverPage always returns markup,
  	    // so later visits reuse it, with the screen size measured on the first call.
  	    if(coverPage.compareToIgnoreCase("")==0)
  	    {
			coverPage=getCoverPage();
  	    }
        wv.loadDataWithBaseURL("content://com.bookapp.books/gen", 
        		coverPage, "text/html", "utf-8", "");
	}
	
	/**
	 * Feed items of the RSS page now shown; its row click handler reads from this list by
	 * position.
	 */
	private List<rssMessage> messages;
	
	private ListView lv;
	public void setTocPage()
	{
		// Initialize content view
		setContentView(R.layout.scrolltoc);
		/* When we need to slide the view */
		vf = (ViewFlipper)findViewById(R.id.ViewFlipper01);
		FrameLayout fl=(FrameLayout)this.findViewById(R.id.frame01);
		fl.setPadding(0, 0, 0, 50);
		iCurrentPageNo=1;
        WebView wvtochdr=(WebView)findViewById(R.id.header);
        wvtochdr.setVerticalScrollbarOverlay(true);
        
		BufferedReader in=null;
		try
		{
	        in = new BufferedReader(new InputStreamReader(getAssets().open("title.txt"), "UTF-8"));
	        String str;
	        while((str = in.readLine()) != null)
	        {
	        	String tochdr="<!DOCTYPE html>\n<html><head>"+
	        		"<link rel='stylesheet' type='text/css' href='file:///android_asset/android.css' /></head>"+
	        		"<body style='margin:0; padding:0;'><div id='header'><h1>"+str+"</h1></div></body></html>";	        	
	        	wvtochdr.loadDataWithBaseURL("content://com.bookapp.books/gen", 
        			tochdr, "text/html", "utf-8", "");
	        }
		}
		catch (Exception e)
		{
		}	       
		try
		{
			in.close();
		}
		catch (Exception e)
		{
		}
		
		int count=0;

		// Read the table of content: one "title|orientation|type|source" entry per line
		try
		{
			// All four tables are rebuilt on each visit, so toc.txt is read again every time the
			// TOC is shown.
			thisActivity=this;
			data = new ArrayList<iatListItemData>();
			htrss = new Hashtable();
			htdyn = new Hashtable();
			htort = new Hashtable();	
			htttl = new Hashtable();	

	        in = new BufferedReader(new InputStreamReader(getAssets().open("toc.txt"), "UTF-8"));
	        String str;
	        while((str = in.readLine()) != null)
	        {
	        	count++;
				iatListItemData temp=new iatListItemData();

				String[] lstr=str.split("\\|");
				temp.text=lstr[0];
				// Entries are keyed by page number count+1, so the first toc.txt line becomes page
				// 2, the same offset as setDetailPage(position+2) in the click handler. A line
				// with fewer than four fields throws, the catch stops reading there, and earlier
				// lines stay loaded.
				htttl.put(count+1, lstr[0]);
				htort.put(count+1, lstr[1]);
				htdyn.put(count+1, lstr[2]);
				htrss.put(count+1, lstr[3]);
				// An optional drawable named chapterN, where N is the page number, replaces the
				// default book icon; getIdentifier returns 0 when no such drawable exists.
				int rid=getResources().getIdentifier("chapter"+(count+1), "drawable", sClass);
				if(rid>0)
				{
					temp.image=rid;
				}
				else				
              temp.image=R.drawable.book;
				data.add(temp);
	        }
		}
		catch (Exception e1)
		{
			try
			{
				System.err.println("Error in getting TOC from file! "+e1.getMessage());
			}
			catch (Exception e)
			{
				System.err.println("Unable to read from file!");				
			}
		}
		try
		{
			in.close();
		}
		catch (Exception e)
		{
			System.err.println("Unable to read from file!");
		}

		iatAdapter adapter = new iatAdapter(thisActivity,new ArrayAdapter<iatListItemData>(
				thisActivity, android.R.layout.simple_list_item_1, data));
		lv=(ListView)findViewById(R.id.toclist);
		lv.setAdapter(adapter);
		lv.setBackgroundColor(Color.parseColor("#ebebeb"));
		// A toc_bg drawable, if there is one, replaces the plain grey background just set.
		int iid=getResources().getIdentifier("toc_bg", "drawable", sClass);
		if(iid>0)
			lv.setBackgroundResource(iid);
		
		// With one row per toc.txt line, lvCnt equals the last detail page number: three lines
		// give pages 2, 3 and 4, and lvCnt is 4. Swipes and the next button stop at that page.
		lvCnt=lv.getCount()+1;
  	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  {
			  	public void onItemClick(AdapterView adaptor, View view, int position, long id)
			  	{
			  		// List position 0 is page 2, the same offset used when the tables were filled.
			  		setDetailPage(position+2);
			  		
		 			/* When we need to slide the view */
		 			slidePage(false);
			  	}
		  });		
	}
	
	/**
	 * Holds this activity so that inner listeners and jsHandler can use it as a Context for
	 * toasts, dialogs and adapters; it is set on each TOC visit.
	 */
	public Activity thisActivity=null;
	  
	public double lat=0,lon=0;
	/**
	 * Owned by jsHandler.audioStart; slidePage stops, releases and clears it on every page change,
	 * and onDestroy releases it.
	 */
	MediaPlayer mp=null;
	/**
	 * A single listener shared by jsHandler.getLocation and onDestroy, which removes its updates.
	 */
	webMap wm=new webMap();
  	   
	ConnectivityManager cm=null;
	  
	ArrayList<iatListItemData> data = null;
	ArrayList<iatListItemData> titles = null;
	List<NameValuePair> pairs = null;
	  
	
	  int lvCnt=0;
	  int iWidth=0;
	  int iHeight=0;
	  int iHght=0;
	  String sClass=null;
	  String ads="no";
	  String deviceid=null;
	  /**
	   * 0 is the cover, 1 is the TOC, and 2 and up are detail pages; every navigation path reads
	   * this value and each set...Page method writes it.
	   */
	  int iCurrentPageNo=0;
	  /**
	   * Per-page tables keyed by Integer page number and filled from toc.txt fields: htttl holds
	   * the title, htort the orientation, htdyn the page type and htrss the source address or
	   * feed.
	   */
	  Hashtable htrss=null;
	  Hashtable htdyn=null;
	  Hashtable htort=null;
	  Hashtable htttl=null;
	  
	  public void setDetailPage(int pageNo)
	  {
  		  // Initialize content view
		  	setContentView(R.layout.scrolltext);
		  	/* When we need to slide the view */
		  	vf = (ViewFlipper)findViewById(R.id.ViewFlipper01);
		  	FrameLayout fl=(FrameLayout)this.findViewById(R.id.frame01);
		  	fl.setPadding(0, 0, 0, 50);
		  	// Set before the button handlers are attached, because they read iCurrentPageNo when
		  	// clicked, not when they are created.
		  	iCurrentPageNo=pageNo;

		  	ImageView btnBack=(ImageView)this.findViewById(R.id.back);
		  	btnBack.setImageResource(R.drawable.back);
		  	btnBack.setOnClickListener(new android.view.View.OnClickListener()
            	{
            	public void onClick(android.view.View v)
            	{
          		// The same ordered checks as onBackPressed: each call updates iCurrentPageNo, and
          		// the new value never matches a later test.
          		if(iCurrentPageNo==1)
          		{
          			setMainPage();
          			slidePage(true);
          		}
          		
          		if(iCurrentPageNo==2)
          		{
          			setTocPage();
          			slidePage(true);
          		}
          		
          		if(iCurrentPageNo>2)
          		{
          			setDetailPage(iCurrentPageNo-1);
          			slidePage(true);
          		}
            		}                       	
            	});         
            
    		// Only pages before the last one get the next image and its handler; on the last page
    		// the button keeps the layout's default state.
    		if(pageNo<lvCnt)
    		{
    			ImageView btnNext=(ImageView)this.findViewById(R.id.next);
    			btnNext.setImageResource(R.drawable.next);
    			btnNext.setOnClickListener(new android.view.View.OnClickListener()
                    	{
                    	public void onClick(android.view.View v)
                    	{
                  		if(iCurrentPageNo==0)
                  		{
                  			setTocPage();
                  			slidePage(false);						
                  		}
                  		if(iCurrentPageNo>=1 && iCurrentPageNo<lvCnt)
                  		{
                  			setDetailPage(iCurrentPageNo+1);
                  			slidePage(false);
                  		}					
                    		}
                    	});          			
    		}
        
	  		wv=(WebView)this.findViewById(R.id.pagetext);
		  	wv.setKeepScreenOn(true);
		  	
			/* Zoom level */
			wv.setInitialScale(100);
		    wv.setWebChromeClient(new WebChromeClient());
    
			/* Clear cache */
	    	wv.clearCache(true);
	    	wv.requestFocusFromTouch();
	    	
			wv.requestFocus(View.FOCUS_DOWN);
			wv.setVerticalScrollbarOverlay(true);
			// The jsHandler bridge is exposed to page script under the name pelmetra for every
			// page type except url, whose content comes from the address listed in toc.txt.
			if(htdyn.get(pageNo).toString().compareToIgnoreCase("url")!=0)
				wv.addJavascriptInterface(new jsHandler(), "pelmetra");
			WebSettings ws=wv.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setSaveFormData(true);
			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(true);
			ws.setLoadsImagesAutomatically(true);
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			ws.setUserAgentString("");
			
    		// Orientation follows the page's toc.txt entry; any other value keeps whatever
    		// orientation was last requested.
    		if(htort.get(pageNo).toString().compareToIgnoreCase("landscape")==0)
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		if(htort.get(pageNo).toString().compareToIgnoreCase("portrait")==0)
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		if(htort.get(pageNo).toString().compareToIgnoreCase("auto")==0)
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
       	
    		// A remote page loads from the server by page number and falls back to the bundled
    		// pageN.html asset. With no active network, the null network info throws, and that
    		// exception also leads to the fallback.
    		if(htdyn.get(pageNo).toString().compareToIgnoreCase("remote")==0)
    		{
    			// check availability of network
    			try
    			{
    				cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    				if(cm.getActiveNetworkInfo().isConnectedOrConnecting())
    				{
        				wv.loadUrl("https://publisher.example/workspace/YLIVwZEbBnptdNB/iatYosemit/assets/page"+pageNo+".html");
    				}
    				else
    					throw new Exception("Not connected");
    			}
    			catch(Exception ex)
    			{
            	    	Toast.makeText(thisActivity,
                		    "This page needs internet connection!\nUsing local local page.",3000).show();
            	    	wv.loadUrl("file:///android_asset/page"+pageNo+".html");
    			}
    		}
    		else if(htdyn.get(pageNo).toString().compareToIgnoreCase("url")==0)
    		{
    			// check availability of network
    			try
    			{
    				// A url page loads the address stored in htrss for this page, or network.html
    				// when offline.
    				cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    				if(cm.getActiveNetworkInfo().isConnectedOrConnecting())
    				{
        				wv.loadUrl(htrss.get(pageNo).toString());    					
    				}
    				else
    					throw new Exception("Not connected");
    			}
    			catch(Exception ex)
    			{
        	    	Toast.makeText(thisActivity,
                		    "This page needs internet connection!",3000).show();
        	    	wv.loadUrl("file:///android_asset/network.html");
    			}    			
    		}
    		else if(htdyn.get(pageNo).toString().compareToIgnoreCase("rss")==0)
    		{
    			// check availability of network
    			try
    			{
    				// An rss page needs a network; on any failure here only a toast is shown, and
    				// the layout set up to that point stays as it is.
    				cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    				if(cm.getActiveNetworkInfo().isConnectedOrConnecting())
    				{
    					// This replaces the scrolltext layout just set up, so the WebView settings
    					// above do not apply to what is shown next.
    					setContentView(R.layout.scrolltoc);
    	  		      	FrameLayout fl1=(FrameLayout)this.findViewById(R.id.frame01);
    	  		      	fl1.setPadding(0, 0, 0, 50);
    	    			WebView tocWv=(WebView)this.findViewById(R.id.header);
    	    	        tocWv.setVerticalScrollbarOverlay(true);
	                    String feedUrl = htrss.get(pageNo).toString();
	                    rssFeedParser parser=new rssAndroidSaxFeedParser(feedUrl);
	                    messages = parser.parse();
	                    String tochdr="<!DOCTYPE html>\n<html><head>"+
            		        		"<link rel='stylesheet' type='text/css' href='file:///android_asset/android.css' /></head>"+
            		        		"<body style='margin:0; padding:0;'><div id='header'><h1>"+
            		        		parser.getChannelTitle()+"</h1></div></body></html>";	        	
	                   	tocWv.loadDataWithBaseURL("content://com.bookapp.books/gen", 
                			tochdr, "text/html", "utf-8", "");
	                    titles = new ArrayList<iatListItemData>();
	                    for (rssMessage msg : messages)
	                    {
							iatListItemData temp=new iatListItemData();
							temp.text=msg.getTitle();
	          				  temp.image = R.drawable.rss;  
	          				titles.add(temp);
	                    }

	                    iatAdapter adapTitles = new iatAdapter(thisActivity,new ArrayAdapter<iatListItemData>(
	            			thisActivity, android.R.layout.simple_list_item_1, titles));
	                    lv=(ListView)findViewById(R.id.toclist);
	                    lv.setAdapter(adapTitles);
	           	  	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	           	  	    	{
	           	  	    	public void onItemClick(AdapterView adaptor, View view, int position, long id)
	           	  	    	{
	           	  	    	// Launch external Browser (or whatever it's associated
	           	  	    	// with this URL)
	           	  	    	rssMessage msg = messages.get(position);
	           	  	    	// Row positions match indexes in messages, because titles were added
	           	  	    	// in the same order; the link opens in whatever app handles
	           	  	    	// ACTION_VIEW.
	           	  	    	Intent viewMessage = new Intent(Intent.ACTION_VIEW, Uri.parse(
	           	  	    		msg.getLink().toExternalForm()));
	           	  	    	thisActivity.startActivity(viewMessage);    					    	  	    	
	           	  	    	}
	           	  	    	});
    					
    				}
    				else
    					throw new Exception("Not connected");
    			}
    			catch(Exception ex)
    			{
        	    	Toast.makeText(thisActivity,
                		    "This page needs internet connection, to load RSS feed!",3000).show();
    			}    			
    		}
    		else
    		{
    			// get the page from the assets
    			wv.loadUrl("file:///android_asset/page"+pageNo+".html");
    		}
	  }
	  
	  public void slidePage(boolean bInOut)
	  {
		  // true uses the push_right animations with showPrevious for backward moves; false uses
		  // the push_left animations with showNext for forward moves.
		  if(bInOut)
		  {
			  /* Set animation for elements moving in */
              vf.setInAnimation(AnimationUtils.loadAnimation(iatYosemit.this, R.anim.push_right_in));
              /* Set animation for elements moving out */
              vf.setOutAnimation(AnimationUtils.loadAnimation(iatYosemit.this, R.anim.push_right_out));
			  vf.showPrevious();
		  }
		  else
		  {
			  /* Set animation for elements moving in */
              vf.setInAnimation(AnimationUtils.loadAnimation(iatYosemit.this, R.anim.push_left_in));
              /* Set animation for elements moving out */
              vf.setOutAnimation(AnimationUtils.loadAnimation(iatYosemit.this, R.anim.push_left_out));
			  vf.showNext();
		  }
		  
		  // Audio started by the page being left is stopped and released here, so mp is null when
		  // the next page begins.
		  if(mp!=null)
		  {
			  mp.stop();
			  mp.release();
			  mp=null;
		  }
	  }
	  
  public void showDialog(String title,String text)
  {
      Dialog dialog = new AlertDialog.Builder(this)
        .setIcon(R.drawable.menu_about)
        .setTitle(title)
        .setPositiveButton(R.string.btn_ok, null)
        .setMessage(text)
        .create();
      dialog.show();
  }
  
  public String getLocalIpAddress()
  {
	  try
	  {
	      for (Enumeration<NetworkInterface> en = NetworkInterface
	              .getNetworkInterfaces(); en.hasMoreElements();)
	      {
	          NetworkInterface intf = en.nextElement();
	          for (Enumeration<InetAddress> enumIpAddr = intf
	                  .getInetAddresses(); enumIpAddr.hasMoreElements();)
	          {
	              InetAddress inetAddress = enumIpAddr.nextElement();
	              // Returns the first non-loopback address found on any interface, which may be
	              // IPv6 depending on enumeration order; when none is found or an error occurs,
	              // the fixed text is returned.
	              if (!inetAddress.isLoopbackAddress())
	              {
	            	  return(inetAddress.getHostAddress().toString());
	              }
	          }
	      }
	  }
	  catch(Exception ex)
	  {
	  }
	  return("No IP Address Available");
  }

  /**
   * Its methods are called from page JavaScript through the pelmetra name, and all of them share
   * the activity's mp, cm, wm and thisActivity fields.
   */
  class jsHandler
  {
	  private iatDatabaseOpenHelper helper=null;
	  
	  public jsHandler()
	  {
		  // Each handler builds its own helper, and setDetailPage makes a new handler for every
		  // page that exposes the bridge.
		  helper=new iatDatabaseOpenHelper(getApplicationContext());
	  }
	  
	  public void audioStart(String url)
	  {
		  try
		  {
			  cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);			
			  if(cm.getActiveNetworkInfo().isConnectedOrConnecting())
			  {
				  // Works as a toggle: a call while a player exists only stops it, so switching
				  // tracks takes two calls. prepare() blocks until the stream is ready.
				  if(mp!=null)
				  {
					  // Stop audio
					  mp.stop();
					  mp.release();
					  mp=null;
				  }
				  else
				  {
				      // Initialize new audio
					  mp=new MediaPlayer();
				      mp.setDataSource(url);
				      mp.prepare();
				      mp.start();
				  }
			  }
		  }
		  catch(Exception ex)
		  {
	    	  // With no network, the null network info throws and this toast appears; errors from
	    	  // the player are caught here too.
	    	  Toast.makeText(thisActivity,"No internet connectivity!\nCan't play audio",5000).show();					  
		  }
	  }
	  
	  public void videoLaunch(String url)
	  {
		  try
		  {
			  cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);			
			  if(cm.getActiveNetworkInfo().isConnectedOrConnecting())
			  {
				  // The URL is passed to iatVideoActivity as the VIDEOURL extra.
				  Intent newIntent = new Intent(getApplicationContext(), iatVideoActivity.class);
				  newIntent.putExtra("VIDEOURL", url);
				  startActivity(newIntent);
			  }			  
		  }
		  catch(Exception ex)
		  {
	    	  Toast.makeText(thisActivity,"No internet connectivity!\nCan't play video",5000).show();					  
		  }
	  }
	  
	  public void msgBox(String title,String text)
	  {
	      Dialog dialog = new AlertDialog.Builder(thisActivity)
	        .setTitle(title)
	        .setPositiveButton(R.string.btn_ok, null)
	        .setMessage(text)
	        .create();
	      dialog.show();
	  }
	  
	  public boolean setData(String key,String data)
	  {
		  // getData opens and closes its own connection, so the lookup finishes before the
		  // writable database is opened. When getData returns its initial empty string (no
		  // matching row, or an error), the value is inserted; any other result updates the row
		  // with that key.
		  String res=getData(key);
		  SQLiteDatabase db=helper.getWritableDatabase();
		  try
		  {
			ContentValues values=new ContentValues();
			values.put("key", key);
			values.put("data", data);

		    if(res=="")
				db.insertOrThrow("info", null, values);
		    else
		    	db.update("info", values, "key=?", new String[]{key});
		    
		    return(true);
		  }
		  catch(Exception ex)
		  {
		  }
		  finally
		  {
			  // The database is closed on every path; true is returned only when the insert or
			  // update did not throw.
			  db.close();
		  }
	      return(false);
	  }
	  
	  public String getData(String key)
	  {
	      SQLiteDatabase db=helper.getReadableDatabase();
	      String res="";
	      try
	      {
	        Cursor cursor=db.query("info",null,"key=?",new String[]{key},null,null,null);
	        if(cursor.moveToFirst())
	        {
	          // Reads the third column of the matching row; the column order comes from the table
	          // that iatDatabaseOpenHelper creates.
	          res=cursor.getString(2);
	        }
	        cursor.close();
	      }
	      catch(Exception ex)
	      {
	      }
	      finally
	      {
	    	  db.close();
	      }
	      return(res);
	  }
	  
	  /**
	   * Registers wm for updates and seeds it with the last known fix, then returns the latitude
	   * for lat, the longitude for lon, and 0 for any other key or when there is no fix.
	   */
	  public double getLocation(String latlon)
	  {
		  wm.getLocation();
		  return(wm.getMostRecentLocation(latlon));
	  }
	  
	  public String callJava(String sClass,String sMethod,String sParam)
	  {
		  String result="";
		  
		  // Only logs the request; the result is always empty.
		  Log.d(LOGNAME,"class="+sClass+"   method="+sMethod+"   param="+sParam);

		  return(result);
	  }
  }
  
  /**
   * Cached cover HTML; an empty value means it has not been built yet.
   */
  private String coverPage="";
  public String getCoverPage()
  {
	  String result="";

	  String sBgImage="";
	  String sBgColor="#FFFFFF";
	  double dBgOpacity=0;
	  
	  String sSWappimg="n";
	  String sSWtext="n";
	  
	  String sTitle="";
	  String sTitleSize="19";
	  String sTitleColor="black";
	  
	  String sAuthor="";
	  String sAuthorSize="14";
	  String sAuthorColor="black";
	  
	  String sCopyright="";
	  String sCopyrightSize="11";
	  String sCopyrightColor="black";
		BufferedReader in=null;
		String str;
		String[] lstr;
		try
		{
	        in = new BufferedReader(new InputStreamReader(getAssets().open("cover.txt"), "UTF-8"));
	        while((str = in.readLine()) != null)
	        {
	        	lstr=str.split("\\|");
	        	sBgImage=lstr[0];
	        	if(lstr[0]==null)
	        		sBgImage="";
	        	sBgColor=lstr[1];
	        	dBgOpacity=Double.parseDouble(lstr[2]);
	        	sSWappimg=lstr[3];
	        	sSWtext=lstr[4];
	        	sTitle=lstr[5];
	        	sTitleSize=lstr[6];
	        	sTitleColor=lstr[7];
	        	sAuthor=lstr[8];
	        	sAuthorSize=lstr[9];
	        	sAuthorColor=lstr[10];
	        	sCopyright=lstr[11];
	        	sCopyrightSize=lstr[12];
	        	sCopyrightColor=lstr[13];        	
	        }
		}
		catch (Exception e1)
		{
		}
		try
		{
			in.close();
		}
		catch (Exception e)
		{
		}

		result="<!DOCTYPE html>\n<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"+
	// Do a styling
	"<style type='text/css'>\n"+
	"div.bgopacityimg\n{\n"+
	"\tposition:absolute;\n"+
	"\tz-index:5;\n"+
	"\tdisplay:block;\n"+
	"\twidth:"+iWidth+"px;\n"+
	"\theight:"+iHeight+"px;\n";
	// The background image is added only when cover.txt names one; its asset name is cover_bg_
	// followed by that value.
	if(sBgImage.length()>0)
	{
		Log.i(LOGNAME, "sBgImage=["+sBgImage+"]");
	  result=result+
		"\tbackground-image:url('file:///android_asset/cover_bg_"+sBgImage+"');\n"+
		"\tbackground-repeat:no-repeat;\n"+
		"\tbackground-position:center center;\n";
	}
	// Opacity is given in percent: 40 in cover.txt becomes 0.4 here.
	result=result+
	"\t-webkit-background-size:"+iWidth+"px "+iHeight+"px;\n"+
	"}\n"+
	"div.bgopacitycolor\n"+
	"{\n"+
	"\twidth:"+iWidth+"px;\n"+
	"\theight:"+iHeight+"px;\n"+
	"\tdisplay:block;\n"+
	"\tbackground-color:"+sBgColor+";\n"+
	"\topacity:"+(dBgOpacity/100)+";\n"+
	"}\n"+
	"div.bgtext\n"+
	"{\n"+
	"\tposition:absolute;\n"+
	"\tz-index:10;\n"+
	"\twidth:"+iWidth+"px;"+
	"height:"+iHeight+"px;\n"+
	"}\n"+
	"</style>\n"+
	"</head>\n"+	
	// And now, the content
	"<body style='margin:0;padding:0;'>\n"+
	"<div>\n";
	// The colour layer sits inside the absolutely positioned image layer at z-index 5, below the
	// text layer at z-index 10.
	result=result+	
	"<div class='bgopacityimg'><div class='bgopacitycolor'></div></div>\n";
	
	// Write image and text
	result=result+	
	"<div class='bgtext'>\n";
	result=result+	
	"<div style='display:block;visibility:";
	// A flag of y, in any case, writes a visibility other than hidden; anything else hides
	// cover.jpeg but keeps its space.
	if(sSWappimg.compareToIgnoreCase("y")==0)
		result=result+"true";
	else
		result=result+"hidden";
	result=result+	
	";'><center><img src='file:///android_asset/cover.jpeg'></center></div>\n";
	
	if(sSWtext.compareToIgnoreCase("y")==0)
	{
	// The text block's top is five-eighths of iHeight, computed in integers: 726 px gives 453 px.
	result=result+	
	"<div style='text-align:center;top:"+((iHeight*5)/8)+"px;'>\n"+
	"<br/><br/><span style='font-size:"+sTitleSize+"pt;font-weight:bold;color:"+sTitleColor+";'>"+sTitle+"</span><br/>\n"+
	"<span style='font-size:"+sAuthorSize+"pt;color:"+sAuthorColor+";'>By: "+sAuthor+"</span><br/>\n"+
	"<span style='font-size:9pt;color:red;'>Please slide page to continue</span><br/>\n"+
	"<span style='font-size:"+sCopyrightSize+"pt;color:"+sCopyrightColor+";'>Copyright &copy; "+sCopyright+", Powered by BookApp!</span><br/>\n"+
	"</div>\n";
	}
	result=result+	
	"</div>\n";
	result=result+	
	"</div>\n";
	
	// Done, the rest
	result=result+	
	"</body></html>\n";
	  
	  return(result);
  }
	
    /**
     * Location listener shared through wm; it keeps only the latest fix and ignores provider and
     * status events.
     */
    public class webMap implements LocationListener
    {
    	public Location mostRecentLocation;
    	public void getLocation()
    	{ 
	    	LocationManager locationManager 
	    	          = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	
	    	// Pick the best enabled provider with fine accuracy
	    	Criteria criteria = new Criteria();
	    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    	// Chooses the best enabled provider that meets fine accuracy, asks for updates with a
	    	// 1 ms minimum interval and no minimum distance, and seeds the value from that
	    	// provider's last known fix, which may be null.
	    	String provider = locationManager.getBestProvider(criteria, true);
	    	locationManager.requestLocationUpdates(provider, 1, 0, this);
	    	setMostRecentLocation(locationManager.getLastKnownLocation(provider));
    	}
    	
    	public double getMostRecentLocation(String lonLat)
    	{
    		// Returns 0 for an unknown key and, through the catch, when no location has been
    		// received.
    		double gValue=0;
    		try
    		{
    			if(lonLat.compareToIgnoreCase("lat")==0)
    				gValue=mostRecentLocation.getLatitude();
    			if(lonLat.compareToIgnoreCase("lon")==0)
    				gValue=mostRecentLocation.getLongitude();    			
    		}
    		catch(Exception ex)
    		{
    			
    		}
    		return(gValue);
    	}
		@Override
		public void onLocationChanged(Location location)
		{
			setMostRecentLocation(location);			
		}
		@Override
		public void onProviderDisabled(String provider)
		{
		}
		@Override
		public void onProviderEnabled(String provider)
		{
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		public void setMostRecentLocation(Location mostRecentLocation)
		{
		    this.mostRecentLocation = mostRecentLocation;
		}    	
    }
}

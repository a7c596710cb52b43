/*
 * parse downloads the feed and streams it through a SAX reader whose handler comes from an
 * android.sax element tree. Listeners on rss/channel/title, item, item/title and item/link fill
 * channelTitle and a list of rssMessage in document order. Any failure comes out as a
 * RuntimeException.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Fetches an RSS 2.0 feed and reads its channel title and each item's title and link with android.sax listeners. */
public class rssAndroidSaxFeedParser implements rssFeedParser
{
	private final String feedUrl;
	/**
	 * Stays empty until parse meets the channel's own title.
	 */
	private String channelTitle = "";

	public rssAndroidSaxFeedParser(String feedUrl)
	{
		this.feedUrl = feedUrl;
	}

	public String getChannelTitle()
	{
		return(channelTitle);
	}

	public List<rssMessage> parse()
	{
		final List<rssMessage> messages = new ArrayList<rssMessage>();
		// A one-element array lets the anonymous listeners swap in a new message after each item.
		final rssMessage[] current = { new rssMessage() };
		RootElement root = new RootElement("rss");
		Element channel = root.getChild("channel");
		channel.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body)
			{
				channelTitle = body.trim();
			}
		});
		Element item = channel.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end()
			{
				// This runs at each closing item tag, after that item's title and link were set;
				// an item without a link keeps a null link.
				messages.add(current[0]);
				current[0] = new rssMessage();
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body)
			{
				current[0].setTitle(body);
			}
		});
		item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body)
			{
				current[0].setLink(body);
			}
		});
		try
		{
			InputStream in = new URL(feedUrl).openStream();
			try
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// android.sax matches elements by namespace and local name, and the parser reports
				// those only when it is namespace aware.
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(root.getContentHandler());
				reader.parse(new InputSource(in));
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		return(messages);
	}
}

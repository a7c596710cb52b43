/*
 * Both setters trim their input, and null input throws. setLink also parses the text into a URL
 * and turns a malformed link into a RuntimeException.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import java.net.MalformedURLException;
import java.net.URL;

/** One item of an RSS feed: its title and its link. */
public class rssMessage
{
	private String title;
	private URL link;

	public String getTitle()
	{
		return(title);
	}

	public void setTitle(String title)
	{
		this.title = title.trim();
	}

	public URL getLink()
	{
		return(link);
	}

	public void setLink(String link)
	{
		try
		{
			this.link = new URL(link.trim());
		}
		catch(MalformedURLException e)
		{
			throw new RuntimeException(e);
		}
	}
}

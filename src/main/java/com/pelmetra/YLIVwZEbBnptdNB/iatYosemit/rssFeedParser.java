/*
 * In the shown implementation the channel title is filled only by parse, so parse must be called
 * before getChannelTitle.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import java.util.List;

/** Reads an RSS feed: its items and its channel's title. */
public interface rssFeedParser
{
	List<rssMessage> parse();

	String getChannelTitle();
}

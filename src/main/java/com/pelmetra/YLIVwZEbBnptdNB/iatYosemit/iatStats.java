/*
 * Sends the statistics from its constructor. Every table entry becomes a URL-encoded key=value
 * form field, the fields are joined with '&' in the Hashtable's unspecified order, and the result
 * is posted to the servername entry plus /stats, blocking until a response code arrives.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/** Posts the usage statistics it is handed (servername, ip, w, h, lat, lon, mac, ads) to the publisher's server. */
public class iatStats
{
	private static final String STATS_PATH = "/stats";

	public iatStats(Context context, Hashtable ht) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for(Object o : ht.entrySet())
		{
			Map.Entry e = (Map.Entry)o;
			if(form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(e.getKey().toString(), "UTF-8")).append('=')
				.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
		}
		// A missing servername entry gives "null/stats", which has no protocol and throws.
		HttpURLConnection conn = (HttpURLConnection)new URL(ht.get("servername") + STATS_PATH).openConnection();
		try
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Reading the code makes the request complete; the response body is never read.
			conn.getResponseCode();
		}
		finally
		{
			conn.disconnect();
		}
	}
}

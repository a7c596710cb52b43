/*
 * Plain mutable holder with public fields, which iatAdapter reads directly.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

/** One row of a list: its text and its image's drawable id. */
public class iatListItemData
{
	public String text;
	public int image;
}

/*
 * Creates and opens the SQLite file that holds stored key and data pairs. SQLiteOpenHelper opens
 * it on the first database request and runs onCreate only when the file is new.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database behind the page bridge's setData/getData: table info (_id, key, data). */
public class iatDatabaseOpenHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "iatYosemit.db";
	private static final int DATABASE_VERSION = 1;

	public iatDatabaseOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// key has no unique constraint, so the same key can be stored more than once.
		db.execSQL("CREATE TABLE info (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}

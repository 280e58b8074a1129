/*
 * Records pushed items in one SQLite table keyed by newid: hasNewPush checks whether an id is
 * stored, saveNewPush inserts one item, and removeNewPush clears all rows. Each method opens the
 * database through the helper and closes it before returning.
 */
package com.elrevia.wangning.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrevia.wangning.model.NewPush;

/**
 * 已收到的推送，按 newid 记在 SQLite 里
 */
public class NewPushDAO {
	private static final String TABLE = "newpush";
	private SQLiteOpenHelper helper;

	public NewPushDAO(Context context) {
		// Version 1 with an empty onUpgrade means the table is created once in onCreate and never
		// altered.
		helper = new SQLiteOpenHelper(context, "newpush.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE + " (newid text primary key, title text, titleimg text,"
						+ " posttime text, recurl text, attachpic text, doclink text, attribute text,"
						+ " docflag text, readed integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public boolean hasNewPush(String newid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The id is bound as a parameter, so its text is never parsed as SQL.
		Cursor cursor = db.rawQuery("select newid from " + TABLE + " where newid = ?", new String[] { newid });
		boolean has = cursor.moveToFirst();
		cursor.close();
		db.close();
		return has;
	}

	public void saveNewPush(NewPush vo) {
		ContentValues values = new ContentValues();
		values.put("newid", vo.getNewid());
		values.put("title", vo.getTitle());
		values.put("titleimg", vo.getTitleimg());
		values.put("posttime", vo.getPosttime());
		values.put("recurl", vo.getRecurl());
		values.put("attachpic", vo.getAttachpic());
		values.put("doclink", vo.getDoclink());
		values.put("attribute", vo.getAttribute());
		values.put("docflag", vo.getDocflag());
		values.put("readed", vo.getReaded());
		SQLiteDatabase db = helper.getWritableDatabase();
		// A newid that is already stored breaks the primary key; SQLiteDatabase.insert then
		// returns -1 instead of throwing, and the first row stays.
		db.insert(TABLE, null, values);
		db.close();
	}

	public void removeNewPush() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE, null, null);
		db.close();
	}
}

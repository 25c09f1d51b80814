/*
 * Maps BaituFm entities to rows of the BAITU_FM table for greenDAO: createTable and dropTable
 * shape the table, bindValues writes an entity's sixteen fields into an insert or update
 * statement, and readEntity reads them back from a cursor starting at a given column offset.
 * Column order is the shared contract: Properties ordinals 0 to 15, the CREATE TABLE columns, bind
 * indexes 1 to 16 and cursor offsets 0 to 15 must all line up. The id is the _id primary key; a
 * null id is left unbound so SQLite assigns a row id, which updateKeyAfterInsert copies back into
 * the entity.
 */
package com.valrorio.baitu.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valrorio.baitu.db.bean.BaituFm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BAITU_FM: one row per FM item, keyed by its id.
 */
public class BaituFmDao extends AbstractDao<BaituFm, Long> {

	/**
	 * Must match the table name quoted in createTable and dropTable.
	 */
	public static final String TABLENAME = "BAITU_FM";

	/**
	 * Properties of entity BaituFm.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
		 * ordinal is the cursor offset used in readEntity and one less than the bind index.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
		public final static Property Img_url = new Property(2, String.class, "img_url", false, "IMG_URL");
		public final static Property Url = new Property(3, String.class, "url", false, "URL");
		/**
		 * Counts and times are stored as TEXT, so ordering by them in a query sorts as text, e.g.
		 * "10" before "9".
		 */
		public final static Property Fav_times = new Property(4, String.class, "fav_times", false, "FAV_TIMES");
		public final static Property Download_times = new Property(5, String.class, "download_times", false, "DOWNLOAD_TIMES");
		public final static Property Time = new Property(6, String.class, "time", false, "TIME");
		public final static Property Online_num = new Property(7, String.class, "online_num", false, "ONLINE_NUM");
		public final static Property Days = new Property(8, String.class, "days", false, "DAYS");
		public final static Property TargetPath = new Property(9, String.class, "targetPath", false, "TARGET_PATH");
		public final static Property TargetFolder = new Property(10, String.class, "targetFolder", false, "TARGET_FOLDER");
		public final static Property Progress = new Property(11, Integer.class, "progress", false, "PROGRESS");
		public final static Property TotalLength = new Property(12, Long.class, "totalLength", false, "TOTAL_LENGTH");
		public final static Property DownloadLength = new Property(13, Long.class, "downloadLength", false, "DOWNLOAD_LENGTH");
		public final static Property NetworkSpeed = new Property(14, Long.class, "networkSpeed", false, "NETWORK_SPEED");
		public final static Property State = new Property(15, Integer.class, "state", false, "STATE");
	}

	/**
	 * The session is passed up for greenDAO's entity handling.
	 */
	public BaituFmDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, reopening an existing database leaves the table and its rows
		// untouched instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'BAITU_FM' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'TITLE' TEXT," + // 1: title
				"'IMG_URL' TEXT," + // 2: img_url
				"'URL' TEXT," + // 3: url
				"'FAV_TIMES' TEXT," + // 4: fav_times
				"'DOWNLOAD_TIMES' TEXT," + // 5: download_times
				"'TIME' TEXT," + // 6: time
				"'ONLINE_NUM' TEXT," + // 7: online_num
				"'DAYS' TEXT," + // 8: days
				"'TARGET_PATH' TEXT," + // 9: targetPath
				"'TARGET_FOLDER' TEXT," + // 10: targetFolder
				"'PROGRESS' INTEGER," + // 11: progress
				"'TOTAL_LENGTH' INTEGER," + // 12: totalLength
				"'DOWNLOAD_LENGTH' INTEGER," + // 13: downloadLength
				"'NETWORK_SPEED' INTEGER," + // 14: networkSpeed
				"'STATE' INTEGER);"); // 15: state
	}

	/** Drops the database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists true lets the drop run on a database that never had the table.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BAITU_FM'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, BaituFm entity) {
		// Clears first so a field the helpers below skip for being null is written as NULL rather
		// than keeping a value from an earlier use of the statement.
		stmt.clearBindings();
		// Bind indexes are 1-based: column ordinal plus one.
		bindLong(stmt, 1, entity.getId());
		bindString(stmt, 2, entity.getTitle());
		bindString(stmt, 3, entity.getImg_url());
		bindString(stmt, 4, entity.getUrl());
		bindString(stmt, 5, entity.getFav_times());
		bindString(stmt, 6, entity.getDownload_times());
		bindString(stmt, 7, entity.getTime());
		bindString(stmt, 8, entity.getOnline_num());
		bindString(stmt, 9, entity.getDays());
		bindString(stmt, 10, entity.getTargetPath());
		bindString(stmt, 11, entity.getTargetFolder());
		bindLong(stmt, 12, entity.getProgress());
		bindLong(stmt, 13, entity.getTotalLength());
		bindLong(stmt, 14, entity.getDownloadLength());
		bindLong(stmt, 15, entity.getNetworkSpeed());
		bindLong(stmt, 16, entity.getState());
	}

	/**
	 * A null value is left unbound, which clearBindings has already made NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/**
	 * Takes Number so both the Integer fields (progress, state) and the Long fields bind through
	 * one helper, widened to long.
	 */
	private static void bindLong(SQLiteStatement stmt, int index, Number value) {
		if (value != null) {
			stmt.bindLong(index, value.longValue());
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// Reads the _id column at the row's offset; null only for a row without a key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected BaituFm readEntity(Cursor cursor, int offset) {
		BaituFm entity = new BaituFm();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, BaituFm entity, int offset) {
		// Each column is null-checked so a NULL stays null in the boxed setter instead of becoming
		// 0 from getLong or getInt.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setImg_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setFav_times(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setDownload_times(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setOnline_num(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setDays(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setTargetPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setTargetFolder(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		// Progress and state are read with getInt to match their Integer fields.
		entity.setProgress(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
		entity.setTotalLength(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
		entity.setDownloadLength(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
		entity.setNetworkSpeed(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
		entity.setState(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
	}

	@Override
	protected Long updateKeyAfterInsert(BaituFm entity, long rowId) {
		// The row id from the insert becomes the entity's key so later updates and deletes find
		// the same row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(BaituFm entity) {
		// A null entity yields a null key rather than an exception.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Entities of this table may be updated in place, not only inserted.
		return true;
	}
}

/*
 * Abstract base for table helpers: each subclass sets both protected fields in its constructor and
 * implements the CRUD methods for its own table.
 */
package com.dalretia.pandabus.ui.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DbUtils {
	protected DbHelper m_dbManager = null;
	protected SQLiteDatabase m_dbDatabase = null;

	public abstract List<?> getAll();

	public abstract Object getById(int id, String cityCode);

	public abstract Object getByName(String name);

	public abstract long add(Object object);

	public abstract long update(Object object);

	public abstract int delById(int id);

	public abstract void clearTable();

	/**
	 * Only asks SQLite to free cached memory; the subclasses close their handle first and then
	 * call this.
	 */
	public void closeConnection() {
		SQLiteDatabase.releaseMemory();
	}

}

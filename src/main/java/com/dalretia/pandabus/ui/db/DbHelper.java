/*
 * Provides the app's SQLite database by copying a prebuilt file from raw resources into the app's
 * databases directory on first use and opening it read-write. OpenDatabase must run before query,
 * because query uses the database field that OpenDatabase sets. query checks that the number of ?
 * placeholders matches the arguments before running raw SQL. The directory path lives in a static
 * field that every constructor rewrites.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbHelper {
    private static final FFLog LOG = FFLog.getLogInstance(DbHelper.class);

    private final String DATABASE_FILENAME = "pandabus";
    private static String DATABASE_PATH = "";
    private final int DB = R.raw.pandabus;
    private SQLiteDatabase database;
    private Context m_Context = null;

    public DbHelper(Context context) {
        m_Context = context;
        // Replaces every occurrence of "files" in the files-directory path, so
        // "/data/data/app/files" becomes "/data/data/app/databases/"; the trailing slash matters
        // because the file name is appended directly.
        DATABASE_PATH = m_Context.getFilesDir().getPath().replace("files", "databases/");
    }

    /**
     * Returns null if copying or opening fails, because those exceptions are caught and only
     * logged; synchronized so that two threads using one helper cannot copy at the same time.
     */
    public synchronized SQLiteDatabase OpenDatabase() {
        SQLiteDatabase openedDatabase = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
            // 判断目录是否存在，不存在则创建该目录
            File dirFile = new File(DATABASE_PATH);
            if (!dirFile.exists()) {
                // mkdir creates only the last directory level, so the parent directory must
                // already exist.
                dirFile.mkdir();
            }
            // 判断文件是否存在，不存在则从资源中复制数据库
            File dbFile = new File(databaseFilename);
            // The bundled database is copied only when no file exists yet; an existing database
            // file is opened as it is.
            if (!dbFile.exists()) {
                is = m_Context.getResources().openRawResource(DB);
                // Copied under a temporary name and renamed when complete, so a failed copy
                // never leaves a partial database at the final path.
                File tmpFile = new File(databaseFilename + ".tmp");
                fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[8192];
                int count = 0;
                // 开始复制数据库
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                // The streams are closed here so the file is complete before the rename; the
                // finally block repeats the close for paths that threw earlier.
                fos.close();
                is.close();
                tmpFile.renameTo(dbFile);
            } else {
            	LOG.debug("database is exsit.");
            }
            // 打开数据库
            database = SQLiteDatabase.openDatabase(databaseFilename, null,
                    SQLiteDatabase.OPEN_READWRITE);
            openedDatabase = database;
        } catch (RuntimeException e) {
            Log.e("Pandabus", e.getMessage(), e);
        } catch (FileNotFoundException e) {
            Log.e("Pandabus", "FileNotFoundException:" + e.getMessage(), e);
        } catch (IOException e) {
            Log.e("Pandabus", "IOException" + e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException io) {
                    Log.e("Pandabus", this.getClass().getName()
                            + ".FileOutputStream - can not close:"
                            + io.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException io) {
                    Log.e("Pandabus", this.getClass().getName()
                            + ".InputStream - can not close:" + io.toString());
                }
            }
        }
        return openedDatabase;
    }

    /**
     * Works on the database passed in, not on the helper's own field.
     */
    public long insert(String table, ContentValues cv, SQLiteDatabase database) {
        return database.insert(table, null, cv);
    }

    public void update(String table, ContentValues cv, SQLiteDatabase database) {

    }

    /**
     * Counts every ? character, including any inside quoted literals, and throws when the count
     * differs from args.length; for example "... stopId = ? and cityCode = ? " with two arguments
     * passes. With null args the SQL must contain no ?.
     */
    public Cursor query(String sql, String[] args) throws Exception {
        Cursor c = null;
        if (args != null) {
            int placeholders = 0;
            for (int i = 0; i < sql.length(); i++) {
                char ch = sql.charAt(i);
                if ('?' == ch) {
                    placeholders++;
                }
            }

            if (placeholders != args.length) {
                throw new Exception("the args does not match sql!");
            }
        } else {
            if(sql.contains("?"))
                throw new Exception("this sql is not correct!");
        }

        c = database.rawQuery(sql, args);
        return c;
    }
}

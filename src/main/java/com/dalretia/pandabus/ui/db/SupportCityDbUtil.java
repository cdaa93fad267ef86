/*
 * Reads and writes rows of the supportCity table in a SQLite database, turning each row into a
 * SupportCity value. The constructor opens the database once and keeps the handle in m_dbDatabase,
 * which the read, insert and delete methods share, while isCityExist runs its query through the
 * DbHelper instead. addSupportCity first checks by city name and deletes any match, so after the
 * insert that name is on one row. getSupportCityFromDB closes the shared handle in its finally
 * block, so writes on the same instance belong before a read.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.vo.SupportCity;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作支持城市表的工具类
 * 
 */
public class SupportCityDbUtil {
    /**
     * Opened once in the constructor and closed by getSupportCityFromDB; this class does not
     * reopen it.
     */
    private SQLiteDatabase m_dbDatabase = null;
    private DbHelper m_dbManager = null;

    private final static FFLog LOG = FFLog.getLogInstance(SupportCityDbUtil.class);
    
    /**
     * Table name used by every query, insert and delete below.
     */
    private final static String SUPPORT_CITY_TABLE = "supportCity";
    
    /**
     * 构造函数
     * 
     * @param ctx
     *            Context上下文
     */
    public SupportCityDbUtil(Context ctx) {
        m_dbManager = new DbHelper(ctx);
        m_dbDatabase = m_dbManager.OpenDatabase();
    }

    /**
     * 从支持Pandabus的城市表中获取数据，返回一个List<SupportCity>
     * 
     * @return List<SupportCity>
     */
    public List<SupportCity> getSupportCityFromDB() {
        // Starts empty and is returned even on error, so callers get an empty list, never null,
        // when the table has no rows or the query fails; after a failure partway through the loop
        // it holds the rows read before it.
        List<SupportCity> supportCity = new ArrayList<SupportCity>();
        Cursor cur = null;

        try {
            String strQuery = "select * from " + SUPPORT_CITY_TABLE;
            cur = m_dbDatabase.rawQuery(strQuery, null);
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                // Walks the cursor once per row and reads each column by name, so the column order
                // in the table does not matter.
                for (int iIndex = 0; iIndex < cur.getCount(); iIndex++) {
                    int id = cur.getInt(cur.getColumnIndex("id"));
                    String strName = cur.getString(cur.getColumnIndex("cityName"));
                    String strEnName = cur.getString(cur.getColumnIndex("enCityName"));
                    String strCode = cur.getString(cur.getColumnIndex("cityCode"));
                    double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
                    double longitude = cur.getDouble(cur.getColumnIndex("longitude"));
                    // Stored as an integer flag: 1 maps to true, and any other value, such as 0,
                    // maps to false.
                    boolean isHotCity  = (cur.getShort(cur.getColumnIndex("isHotCity")) == 1);
                    String strShortName = cur.getString(cur.getColumnIndex("pinyin_short"));
                    String strAmapProName = cur.getString(cur.getColumnIndex("amap_province_name"));
                    int amapProCode = cur.getInt(cur.getColumnIndex("amap_province_code"));
                    String strAmapCityName = cur.getString(cur.getColumnIndex("amap_city_name"));
                    int amapCityCode = cur.getInt(cur.getColumnIndex("amap_city_code"));
                    int amapCityTel = cur.getInt(cur.getColumnIndex("amap_city_tel"));
                    String strDistName = cur.getString(cur.getColumnIndex("amap_district_name"));

                    SupportCity city = new SupportCity(id, strName, strEnName, strCode, latitude, longitude,
                            isHotCity, strShortName,strAmapProName,amapProCode,strAmapCityName,amapCityCode,amapCityTel,strDistName
                            );
                    supportCity.add(city);
                    cur.moveToNext();
                }
            }
        } catch (Exception ex) {
            LOG.error("get support city error:" + ex.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
            // Closing the database here ends use of the handle opened in the constructor;
            // releaseMemory then asks SQLite to free what memory it can.
            if (m_dbDatabase != null) {
                if (m_dbDatabase.isOpen()) {
                    m_dbDatabase.close();
                    SQLiteDatabase.releaseMemory();
                }
            }
        }
        return supportCity;
    }

    /**
     * 添加新城市
     * @param entity
     * @return
     */
    public long addSupportCity(SupportCity entity) {
        
        // Replaces by name: any existing row with the same cityName is deleted first, so the
        // insert below leaves that name on a single row.
        if(isCityExist(entity.getCityName())){
            deleteCityByName(entity.getCityName());
        }
        
        ContentValues cv = new ContentValues();
        cv.put("cityName", entity.getCityName());
        cv.put("enCityName", entity.getEnCityName());
        cv.put("latitude", entity.getLatitude());
        cv.put("longitude", entity.getLongitude());
        cv.put("cityCode", entity.getCityCode());
        // Written as 1 or 0, to match the == 1 test in getSupportCityFromDB.
        cv.put("isHotCity", entity.isHotCity()?1:0);
        cv.put("pinyin_short", entity.getShortName());
        cv.put("amap_province_name", entity.getAmapProvince());
        cv.put("amap_province_code", entity.getAmapProvinceCode());
        cv.put("amap_city_name", entity.getAmapCityName());
        cv.put("amap_city_code", entity.getAmapCityCode());
        cv.put("amap_city_tel", entity.getAmapTel());
        cv.put("amap_district_name", entity.getAmapDistrictName());
        
        // The id column is not set here; insert returns the new row id, or -1 if the insert fails.
        return m_dbDatabase.insert(SUPPORT_CITY_TABLE, null, cv);
    }
    
    /**
     * 检查城市是否已经被添加到了支持城市表
     * @param cityName
     * @return
     */
    public boolean isCityExist(String cityName) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            // The city name is bound as a parameter rather than joined into the SQL text.
            cursor = m_dbManager.query("select * from "+ SUPPORT_CITY_TABLE+" where cityName = ?"
                                       , new String[] {cityName});
            if (cursor.getCount() != 0) {
                exists = true;
            }else{
                LOG.info("there is no stop!");
            }
        } catch (Exception ex) {
            // Any failure, including a null cursor, lands here and the method returns false.
            Log.e("Pandabus", "get fav stop by id error:" + ex.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return exists;
    }
    
    public long deleteCityByName(String cityName, String cityCode){
        // Deletes only the rows that match both name and code, and returns how many were removed.
        return m_dbDatabase.delete(SUPPORT_CITY_TABLE, 
                " cityName = ? and cityCode = ? ", new String[]{cityName, cityCode});
    }
    
    /**
     * 根据城市名称删除城市
     * @param cityName
     * @return
     */
    public long deleteCityByName(String cityName){
        // Removes every row with this name whatever its code, and returns how many were deleted.
        return m_dbDatabase.delete(SUPPORT_CITY_TABLE, 
                " cityName = ?  ", new String[]{cityName});
    }
}

/*
 * Stores one row per pay operation in a single SQLite table and reads single fields back by serial
 * number or token. open() builds the helper and keeps a writable handle that every other method
 * uses, so it must run before any of them, and close() comes last. Writes first pass through
 * getDatabase(), then take the shared CommonData.DB_LOCK and run inside a transaction. Reads query
 * the handle directly and return a Cursor or a single string. Insert fills seven columns; token
 * and qrcode stay NULL until updateTokenAndQrCode() sets them for the matching serial number.
 */
package com.seldanix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldanix.data.CommonData;
import com.seldanix.data.PayDataObject;

public class PayDatabaseAdapter
{
    /**
     * Context handed to the helper in open(); it is held only for that.
     */
    private Context mContext = null;
    
    /**
     * Each adapter keeps the handle of its own open(); select() and the getters read it directly
     * while the write methods go through getDatabase().
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    
    /**
     * Created in open(); close() calls into it, so calling close() before open() throws a
     * NullPointerException.
     */
    private PayDatabaseHelper mDataBaseHelper = null;
    
    /**
     * Built once when the class loads, which also writes the statement to the log; open() passes
     * it to the helper along with the table name.
     */
    private static final String CREATE_TABLE_SQL = composeCreateTableSql();
    
    public PayDatabaseAdapter(Context context)
    {
        mContext = context;
    }
    
    /**
     * Defines an autoincrementing integer id plus nine text columns. Nothing in the schema makes
     * serialnumber unique, so the updates, deletes and selects below act on every row that shares
     * a serial number.
     */
    public static String composeCreateTableSql()
    {
        String sqlString = "CREATE TABLE pay(id integer NOT NULL PRIMARY KEY AUTOINCREMENT,userid text,appkey text,serialnumber text,status text,action text,token text,qrcode text,errorcode text,errordescription text);";
        
        Log.v("seldanix_pay_service", "create table sqlString is: " + sqlString);
 
        return sqlString;
    }
    
    /**
     * Spins without sleeping or a timeout while either lock check reports true, logging on every
     * pass. It returns this adapter's handle, so open() must have run first.
     */
    private SQLiteDatabase getDatabase()
    {
        // busy-wait until the database is no longer locked
        while (mSQLiteDatabase.isDbLockedByCurrentThread() || mSQLiteDatabase.isDbLockedByOtherThreads())
        {
            Log.v("seldanix_pay_service", "getDatabase locked.");
        }
    
        return mSQLiteDatabase;
    }
    
    public void open()
    {
        // Opens "pay.db" at schema version 1, passing the create statement and the table name to
        // the helper.
        mDataBaseHelper = new PayDatabaseHelper(mContext, "pay.db",
        null, 1, CREATE_TABLE_SQL, "pay");
        // Every method except close() reads this handle, so calling any of them before open()
        // fails on a null reference.
        mSQLiteDatabase = mDataBaseHelper.getWritableDatabase();
    }
    
    public void close()
    {
        // Only the helper is closed; mSQLiteDatabase still holds the old reference, so open() is
        // needed again before any further use.
        mDataBaseHelper.close();
    }
    
    public void insert(PayDataObject payDO)
    {
        // The handle is fetched before DB_LOCK is taken. DB_LOCK is a static field shared by every
        // write method here, so the monitor serialises these transactions across all adapter
        // instances.
        SQLiteDatabase db = getDatabase();
        
        synchronized (CommonData.DB_LOCK)
        {
            // setTransactionSuccessful runs only after db.insert returns. If anything in the try
            // block throws, the exception is printed and swallowed, endTransaction in finally
            // rolls the work back, and the caller sees no error.
            db.beginTransaction();
            
            try
            {
                // Token and qrcode are left out here, so a new row holds NULL in both until
                // updateTokenAndQrCode() runs.
                ContentValues cv = new ContentValues();
                cv.put("userid", payDO.getUserId());
                cv.put("appkey", payDO.getAppKey());
                cv.put("serialnumber", payDO.getSerialNumber());
                cv.put("status", payDO.getStatus());
                cv.put("action", payDO.getActionType());
                cv.put("errorcode", payDO.getErrorCode());
                cv.put("errordescription", payDO.getErrorDescription());

                Log.v("seldanix_pay_service", "insert "+payDO.getUserId() + ", "
                        + payDO.getAppKey() + ", "
                        + payDO.getSerialNumber() + ", "
                        + payDO.getStatus() + ", "
                        + payDO.getActionType() + ", "
                        + payDO.getErrorCode() + ", "
                        + payDO.getErrorDescription());
                
                db.insert("pay", null, cv);
                db.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every row whose serialnumber equals the argument; if nothing matches, nothing is
     * deleted. Unlike insert, an exception here ends the transaction without success and then
     * propagates to the caller.
     */
    public void delete(String serialNumber)
    {
        SQLiteDatabase db = getDatabase();
        
        synchronized (CommonData.DB_LOCK)
        {
            db.beginTransaction();
            try
            {
                // The serial number is bound as a selection argument, so it is matched as a
                // literal value rather than spliced into the SQL.
                String whereClause = "serialnumber=?";

                Log.v("seldanix_pay_service", "delete " + serialNumber + " from DataBase");
            
                db.delete("pay", whereClause, new String[]
                { serialNumber });
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Only the serial number is read from the object, so no other field affects which rows are
     * removed.
     */
    public void delete(PayDataObject payDO)
    {
        String serialNumber = payDO.getSerialNumber();
        delete(serialNumber);
    }
    
    /**
     * Overwrites the seven columns that insert writes, for every row with the object's serial
     * number, and keeps token and qrcode. Any field the object leaves null is written as NULL.
     */
    public void update(PayDataObject payDO)
    {
        SQLiteDatabase db = getDatabase();
        
        synchronized (CommonData.DB_LOCK)
        {
            db.beginTransaction();
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("userid", payDO.getUserId());
                cv.put("appkey", payDO.getAppKey());
                cv.put("serialnumber", payDO.getSerialNumber());
                cv.put("status", payDO.getStatus());
                cv.put("action", payDO.getActionType());
                cv.put("errorcode", payDO.getErrorCode());
                cv.put("errordescription", payDO.getErrorDescription());
                String whereClause = "serialnumber=?";

                Log.v("seldanix_pay_service", "update " + payDO.getUserId() + ", "
                        + payDO.getAppKey() + ", "
                        + payDO.getSerialNumber() + ", "
                        + payDO.getStatus() + ", "
                        + payDO.getActionType());

                db.update("pay", cv, whereClause, new String[]
                { payDO.getSerialNumber() });
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Writes five columns and leaves userid, appkey, token and qrcode untouched. That is why the
     * manager's update methods can pass an object carrying only serial number, action, status and
     * error fields. The serial number is written back to itself.
     */
    public void updateStatus(PayDataObject payDO)
    {
        SQLiteDatabase db = getDatabase();
        
        synchronized (CommonData.DB_LOCK)
        {
            db.beginTransaction();
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("serialnumber", payDO.getSerialNumber());
                cv.put("action", payDO.getActionType());
                cv.put("status", payDO.getStatus());
                cv.put("errorcode", payDO.getErrorCode());
                cv.put("errordescription", payDO.getErrorDescription());
                String whereClause = "serialnumber=?";

                db.update("pay", cv, whereClause, new String[]
                { payDO.getSerialNumber() });
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Sets only token and qrcode on the rows with this serial number. If no row has it yet,
     * nothing changes and no error is raised.
     */
    public void updateTokenAndQrCode(String serialNumber, String token, String qrCode)
    {
        SQLiteDatabase db = getDatabase();
        
        synchronized (CommonData.DB_LOCK)
        {
            db.beginTransaction();
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("token", token);
                cv.put("qrcode", qrCode);
                String whereClause = "serialnumber=?";

                Log.v("seldanix_pay_service", "update the token and qrcode to database!"
                        + ", the qrcode is: " + qrCode + ", the token is: " + token);

                db.update("pay", cv, whereClause, new String[]
                { serialNumber });
            
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }
        
    /**
     * Returns a cursor over all rows with this serial number, or null if the query threw. The
     * caller owns the cursor and must close it, as the getters below do.
     */
    public Cursor select(String serialNumber)
    {
        Cursor cursor = null;
        
        try
        {
            String sql = "SELECT * FROM pay WHERE serialnumber=?;";
            Log.v("seldanix_pay_service", "the select sql is: " + sql);
            // String.valueOf turns a null argument into the text "null". A null serial number
            // therefore matches only rows whose serialnumber is that text.
            cursor = mSQLiteDatabase.rawQuery(sql, new String[]
            { String.valueOf(serialNumber) });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return cursor;
    }
    
    /**
     * Works like select() but matches the token column. Rows whose token is still NULL never match
     * a bound value.
     */
    public Cursor selectByToken(String token)
    {
        Cursor cursor = null; 
        
        try
        {
            String sql = "SELECT * FROM pay WHERE token=?;";
            Log.v("seldanix_pay_service", "the select sql is: " + sql);
            cursor = mSQLiteDatabase.rawQuery(sql, new String[]
            { String.valueOf(token) });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return cursor;
    }
    
    /**
     * Returns "" when the query threw or no row has this token. Otherwise it returns the appkey of
     * the first matching row, which is null if that column is NULL.
     */
    public String getAppKeyByToken(String token)
    {
        String appKey = "";
        
        Cursor cursor = selectByToken(token);
        
        if (cursor != null)
        {
            if(!cursor.moveToFirst())
            {
                Log.v("seldanix_pay_service", "coundn't find the item with token: " + token);
                
                appKey = "";
            }
            else
            {
                int appKeyIndex = cursor.getColumnIndex("appkey");

                appKey = cursor.getString(appKeyIndex);
            }
            // The cursor is closed on both branches, after the value has been copied out.
            cursor.close();
        }
        
        return appKey;
    }
    
    /**
     * Same lookup as getAppKeyByToken(), but it returns the qrcode column of the first matching
     * row, the value stored by updateTokenAndQrCode().
     */
    public String getPayUrlByToken(String token)
    {
        String payUrl = "";
        
        Cursor cursor = selectByToken(token);
        
        if (cursor != null)
        {
            if(!cursor.moveToFirst())
            {
                Log.v("seldanix_pay_service", "coundn't find the item with token: " + token);
                
                payUrl = "";
            }
            else
            {
                int appKeyIndex = cursor.getColumnIndex("qrcode");

                payUrl = cursor.getString(appKeyIndex);
            }
            cursor.close();
        }
        
        return payUrl;
    }
    
    /**
     * Returns "" when no row matches or the query failed. A row that was inserted but not yet
     * given a token yields null instead.
     */
    public String getTokenBySerialNumber(String serialNumber)
    {
        String token = "";
        
        Cursor cursor = select(serialNumber);
        
        if (cursor != null)
        {
            if(!cursor.moveToFirst())
            {
                Log.v("seldanix_pay_service", "coundn't find the item with serialnumber: " + serialNumber);
                
                token = "";
            }
            else
            {
                int tokenIndex = cursor.getColumnIndex("token");
                
                token = cursor.getString(tokenIndex);
            }
            cursor.close();
        }
        
        return token;
    }

    /**
     * Reads the status column of the first row with this serial number, or returns "" when no row
     * exists or the query failed.
     */
    public String getStatusBySerialNumber(String serialNumber)
    {
        String status = "";
        
        Cursor cursor = select(serialNumber);
        
        if (cursor != null)
        {
            if(!cursor.moveToFirst())
            {
                Log.v("seldanix_pay_service", "coundn't find the item with serialnumber: " + serialNumber);
                
                status = "";
            }
            else
            {
                int statusIndex = cursor.getColumnIndex("status");
                
                status = cursor.getString(statusIndex);
            }
            cursor.close();
        }
        
        return status;
    }
}

/*
 * Keeps a small table of recent email addresses. addEmail stores an address, or refreshes its
 * up_date stamp if the address is already there, and getMember reads back the ten most recently
 * stamped addresses, newest first. Both methods are static and synchronized on the class, so calls
 * from different threads run one at a time.
 */
package com.jalribex.achat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.achat.manager.DatabaseManager;

import java.util.ArrayList;

public class MemberDao 
{
	
	//메시지 이메일 주소 조회
	public synchronized static ArrayList<String> getMember(Context context)
	{
		ArrayList<String> items = new ArrayList<String>();
    	SQLiteDatabase db = DatabaseManager.open(context).getWritableDatabase();
    	
    	// datetime() writes 'YYYY-MM-DD HH:MM:SS' text, so sorting the text in descending order is
    	// also newest-first in time; with 15 rows stored, only the 10 newest are returned, and an
    	// empty table gives an empty list.
    	Cursor cursor = db.rawQuery("SELECT * FROM t_member ORDER BY up_date DESC LIMIT 10", null); 
    	if(cursor != null)
    	{
    		if(cursor.moveToFirst())
    		{
    			do
    			{
    				String email = cursor.getString(cursor.getColumnIndex("email"));
    				items.add(email);
    			}while(cursor.moveToNext());
    		}
    	}
    	if(cursor != null)
        {
        	cursor.close();
        }
		db.close();
		
		return items;
	}
	
	//메시지 이메일 주소 업데이트(중복시 날짜만 업데이트)
	public synchronized static boolean addEmail(Context context, String email)
	{
		SQLiteDatabase db = DatabaseManager.open(context).getWritableDatabase();
		
		boolean needEateUser = false;
		try
		{
			// String.valueOf turns a null email into the text "null", which is then looked up and
			// stored like any other address.
			Cursor cursor = db.rawQuery("SELECT * FROM t_member WHERE email=?", new String[]{String.valueOf(email)});
			if(cursor == null)
			{
				return needEateUser;
			}
			
			// A matching row only gets its stamp moved to now, so an address is never stored
			// twice, and adding it again moves it to the front of getMember's result.
			if(cursor.getCount() != 0)
			{
				db.execSQL("UPDATE t_member SET up_date=datetime() WHERE email=?", new Object[]{String.valueOf(email)});
				db.close();
				cursor.close();
				return needEateUser;
			}
			
			db.execSQL("INSERT INTO t_member(email, up_date) VALUES (?, datetime())", new Object[]{String.valueOf(email)});
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
		
		return needEateUser;
	}
}

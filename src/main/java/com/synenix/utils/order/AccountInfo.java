/*
 * Loads key=value pairs from the app asset LeleAccount.txt into a map read by getValue;
 * loadAccounts must run before lookups return anything.
 */
package com.synenix.utils.order;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class AccountInfo 
{
	private Map<String, String> accounts;
	private static AccountInfo instance = null;
	
	private AccountInfo()
	{
		accounts = new HashMap<String, String>();
	}
	
	public static AccountInfo getInstance()
	{
		if (instance == null)
			instance = new AccountInfo();
		return instance;
	}
	
	public String getValue(String key)
	{
		return accounts.get(key);
	}
	
	public boolean loadAccounts(Context context)
		{
		 try {
			 InputStream is = null;
			 is = context.getResources().getAssets().open("LeleAccount.txt");
             InputStreamReader isr = new InputStreamReader(is, "utf-8");
             BufferedReader reader = new BufferedReader(isr);
             // Lines starting with # and blank lines are skipped. A line that does not split into
             // exactly two parts on = is also skipped, for example a=b=c, or key= with nothing
             // after it.
             for (String line = null; (line = reader.readLine()) != null;) 
             {
            	 if (line.startsWith("#"))
            		 continue;
            	 if (line.equalsIgnoreCase(""))
            		 continue;
            	 String[] words = line.split("=");
            	 if (words.length != 2)
            		 continue;
            	 if (words[1] == null || words[1].length() <= 0)
            	 {
            		 Log.e("AccountInfo", words[0] + "is null");
            		 return false;
            	 }
            	 // Text is not trimmed, so "key = v" stores "key " with a trailing space. A
            	 // repeated key keeps its last value.
            	 accounts.put(words[0], words[1]);
         }
             return true;
	     } catch (IOException e) {
	            e.printStackTrace();
	     }		
		 // An IOException returns false, but pairs read before it stay in the map.
		 return false;
	}
}

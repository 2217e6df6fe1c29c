/*
 * Saves and loads single values in named SharedPreferences files, choosing the typed editor method
 * or getter from the runtime class of the value or default. put calls putCommit without forcing a
 * commit, and that path goes through ApplyHelper, which looks up the Editor apply method once by
 * reflection and uses it when found, falling back to commit otherwise. get returns null when the
 * context is null or the default has an unsupported type.
 */
package com.zenromex.login.network.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * prefers操作辅助类
 * 
 */

public class PrefsHelper
{

	public static void put(Context context, String prefsName, String key, Object obj)
	{
		putCommit(context, false, prefsName, key, obj);
	}

	/**
	 * 保存内容到prefers 按类型转为int、string、boolean等形式
	 * 
	 * @param commit
	 *            true 硬保存 false 软保存
	 * @param prefsName
	 *            prefers 名字
	 */
	public static void putCommit(Context context, boolean commit, String prefsName, String key, Object obj)
	{
		// A null value writes nothing, so any existing entry under the key is kept, not removed.
		if (obj == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		if (obj instanceof String)
		{
			edit.putString(key, (String) obj);
		}
		else if (obj instanceof Integer)
		{
			edit.putInt(key, (Integer) obj);
		}
		else if (obj instanceof Boolean)
		{
			edit.putBoolean(key, (Boolean) obj);
		}
		else if (obj instanceof Float)
		{
			edit.putFloat(key, (Float) obj);
		}
		else if (obj instanceof Long)
		{
			edit.putLong(key, (Long) obj);
		}
		else
		{
			// Any other type is saved as its toString text; for example a Double 1.5 becomes the
			// string "1.5" and must later be read with a String default.
			edit.putString(key, obj.toString());
		}
		if (commit)
		{
			// Writes synchronously and blocks until the store is updated.
			edit.commit();
		}
		else
		{
			ApplyHelper.applyOrCommit(edit);
		}
	}

	/**
	 * 提取SharePreferences里面的内容
	 * 
	 * @param prefsName
	 *            prefers名字
	 * @param obj
	 *            default值
	 */
	public static Object get(Context context, String prefsName, String key, Object obj)
	{
		if (context == null)
			return null;
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		// The default's class picks the getter, so a null default returns null just like an
		// unsupported type; if the stored value has another type, SharedPreferences throws
		// ClassCastException.
		if (obj instanceof String)
		{
			return sp.getString(key, (String) obj);
		}
		else if (obj instanceof Integer)
		{
			return sp.getInt(key, (Integer)obj);
		}
		else if (obj instanceof Boolean)
		{
			return sp.getBoolean(key, (Boolean)obj);
		}
		else if (obj instanceof Float)
		{
			return sp.getFloat(key, (Float)obj);
		}
		else if (obj instanceof Long)
		{
			return sp.getLong(key, (Long)obj);
		}
		else
		{
			return null;
		}
	}

	private static class ApplyHelper
	{
		/**
		 * Resolved once, when ApplyHelper is first used; null means every later write falls back
		 * to commit.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod()
		{
			try
			{
				Class<? extends SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			}
			catch (NoSuchMethodException unused)
			{
				// ignore
			}

			return null;
		}

		public static void applyOrCommit(SharedPreferences.Editor editor)
		{
			try
			{
				if (applyMethod != null)
				{
					applyMethod.invoke(editor);
					return;
				}
			}
			catch (IllegalArgumentException unused)
			{
				// fall through
			}
			catch (InvocationTargetException unused)
			{
				// fall through
			}
			catch (IllegalAccessException unused)
			{
				// fall through
			}

			// Reached when apply is missing or its reflective call fails, so the edit is still
			// saved synchronously.
			editor.commit();
		}

	}
}

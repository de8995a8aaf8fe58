/*
 * Loads fonts from the app's assets and caches them by file name in one shared instance, so later
 * requests for a font that loaded successfully reuse the same Typeface.
 */
package com.jalribex.achat.manager;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager
{
	private static final TypefaceManager sInstance = new TypefaceManager();
	
	private final Map<String, Typeface> mTypefaceMap = new HashMap<String, Typeface>();
	
	private TypefaceManager()
	{
	}
	
	public static TypefaceManager getInstance()
	{
		return sInstance;
	}
	
	public Typeface getTypeface(Context context, String fileName)
	{
		Typeface typeface = mTypefaceMap.get(fileName);
		if (typeface == null)
		{
			Context appContext = context.getApplicationContext();
			try
			{
				typeface = Typeface.createFromAsset(appContext.getAssets(), fileName);
				mTypefaceMap.put(fileName, typeface);
			}
			catch (Exception e)
			{
				typeface = Typeface.DEFAULT;
			}
		}
		
		return typeface;
	}
}

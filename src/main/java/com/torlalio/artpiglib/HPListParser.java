/*
 * Reads a property-list style XML stream with an XmlPullParser and turns each dict element into a
 * map of key to typed value, kept in document order in mPlistArray. Each value is stored under the
 * most recent key tag, and strings inside an array element are gathered into a list that is stored
 * under that key when the array closes. getValue then looks up a key in the map at a given dict
 * position.
 */
package com.torlalio.artpiglib;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class HPListParser {
	
	String TAG="HPListParser";
	
	/**
	 * After a parse that saw a dict, points at the copy of the last dict that closed, the same map
	 * held at the end of mPlistArray.
	 */
	protected HashMap<String,Object> mPlistHashMap = new HashMap<String,Object>();
	protected ArrayList<HashMap<String,Object>> mPlistArray = new ArrayList<HashMap<String,Object>>();
	
	public HPListParser(InputStream stream) throws Exception
	{
		
		Log.d(TAG, "HPListParser");
		
		mPlistHashMap = new HashMap<String,Object>();	
		// A null stream leaves both collections empty, so getValue returns null for every index.
		if(stream != null)
		{
			parse(stream);
		}
	}
	
	public void parse(InputStream stream) throws Exception
	{
		Log.d(TAG, "parse");
		// Clearing first makes each parse replace, not add to, the results of an earlier one.
		mPlistHashMap.clear();
		mPlistArray.clear();
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");
		
		int eventType;
		boolean done = false;
		String name = null;
		String key = null;
		HashMap<String,Object> item = new HashMap<String,Object>();
		ArrayList<String> strArray = null;
		
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT && !done){
			
			switch (eventType){
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("array"))
				{
					
					strArray = new ArrayList<String>();
				}
				else if (name.equalsIgnoreCase("dict"))
				{
					// Strings inside a dict are values of its keys, even when the dict sits in an
					// array.
					strArray = null;
				}
				else if (name.equalsIgnoreCase("key"))
				{
					
					// The key stays set until the next key tag, so a value with no key of its own
					// is stored under the previous one.
					key = parser.nextText();
				}
				else if (name.equalsIgnoreCase("integer"))
				{
					
					String strValue = parser.nextText();
					item.put(key, Integer.valueOf(strValue));
				}
				else if (name.equalsIgnoreCase("string"))
				{
					if(strArray!=null)
					{//String array
						String value = parser.nextText();
						strArray.add(value);
					}
					else
					{//key-string
						item.put(key, parser.nextText());
					}
				}
				else if (name.equalsIgnoreCase("date"))
				{
					
					item.put(key, parser.nextText());
				}
				else if (name.equalsIgnoreCase("true"))
				{
					
					item.put(key, true);
				}
				else if (name.equalsIgnoreCase("false"))
				{
					
					item.put(key, false);
				}
				else if (name.equalsIgnoreCase("float"))
				{
					
					item.put(key, Float.valueOf(parser.nextText()));
				}
				else if (name.equalsIgnoreCase("long"))
				{
					
					item.put(key, Long.valueOf(parser.nextText()));
				}
				else if (name.equalsIgnoreCase("double"))
				{
					
					item.put(key, Double.valueOf(parser.nextText()));
				}

				break;
			case XmlPullParser.END_TAG:
				
				name = parser.getName();
				Log.e(TAG, "END_TAG name:"+name);
				if (name.equalsIgnoreCase("dict"))
				{
					// A copy is stored because item is cleared right after; without clone every
					// list entry would be the same emptied map.
					mPlistHashMap = (HashMap<String, Object>) item.clone();
					mPlistArray.add(mPlistHashMap);
					item.clear();
					
				}
				else if (name.equalsIgnoreCase("array"))
				{
					// For example
					// <key>names</key><array><string>a</string><string>b</string></array> leaves
					// item holding names -> [a, b].
					item.put(key, strArray);
					strArray = null;
					
				}
				else if (name.equalsIgnoreCase("plist"))
				{
					done = true;
					item = null;
					
				}
				
				break;
			}
			
			// nextText leaves the parser on the value's END_TAG, so this step moves past it and
			// the END_TAG branch never sees closing tags of values already read.
			eventType = parser.next();
			
		}
		
	}
	
	private Object getConfigurationObject(int index, String key)
	{
		// An index equal to or past the size gives null; with two dicts parsed, index 2 returns
		// null. A negative index goes on to ArrayList.get.
		if(mPlistArray.size() <= index)
			return null;
		
		return mPlistArray.get(index).get(key);
	}
	
	public  Object getValue(int index, String key)
	{
		return getConfigurationObject(index, key);
	}
	
}

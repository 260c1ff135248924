/*
 * Reads an XML settings document, from a file or an app asset, into a flat string map and answers
 * typed lookups with caller-supplied defaults. Each public load parses its source with DOM through
 * getDomElement and hands the Document to the private load, which copies selected URL attributes
 * and every Config Name/Value pair into m_key_values. Loads add to the map rather than replacing
 * it, so a later load overwrites equal keys; clear empties it.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GlobalCfg
{
	
	private static final String TAG = "GlobalCfg";
	
	/**
	 * Holds every loaded setting, keyed by one of the fixed tag names or by a Config Name; a later
	 * put for the same key wins.
	 */
	private HashMap<String, String> m_key_values = new HashMap<String, String>();

	public void clear()
	{
		m_key_values.clear();
	}	
	
	/**
	 * Any configuration, parse or read error is logged and yields null, which the private load
	 * treats as nothing to load; the stream is left for the caller to close.
	 */
	public Document getDomElement(InputStream in) 
	{
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try 
        {
 
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(in);
        } 
        catch (ParserConfigurationException e)
        {
            Log.e(TAG, " "+ e.getMessage());
           return null;
        }
        catch (SAXException e)
        {
            Log.e(TAG, " "+ e.getMessage());
            return null;
        } 
        catch (IOException e)
        {
            Log.e(TAG, " "+ e.getMessage());
            return null;
        }
        return doc;
    }
	
	public Document getDomElement(String xml)
	{
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
 
            DocumentBuilder db = dbf.newDocumentBuilder();
 
            InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                doc = db.parse(is); 
        } 
        catch (ParserConfigurationException e)
        {
            Log.e(TAG, " "+ e.getMessage());
           return null;
        }
        catch (SAXException e)
        {
            Log.e(TAG, " "+ e.getMessage());
            return null;
        } 
        catch (IOException e)
        {
            Log.e(TAG, " "+ e.getMessage());
            return null;
        }
 
        return doc;
    }
	
	/**
	 * Any failure to open is printed and returns null, so each caller checks for null before
	 * parsing.
	 */
	private InputStream readFromAsset(String filename, Context context)
	{
	    InputStream fin = null;
	    try
	    {
	    	fin = context.getResources().getAssets().open(filename, AssetManager.ACCESS_RANDOM);
	    } 
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    return fin;
	}

	private InputStream readFromFile(File file)
	{
	    InputStream fin = null;
	    try 
	    {
	    	fin =  new FileInputStream(file);
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    return fin;
	}
	
	private void load(Document doc)
	{
		if (doc != null)
		{
			NodeList nl = null;
			Element e = null;
			String str = null;
			String node_name = null; 
			
			// For each of these tags only the first matching element counts, and its URL attribute
			// is stored under the tag name itself, for example MainURL mapped to that element's
			// URL.
			String[] node_names = new String[]{
				"PatchInfo"
				, "LoginInfo"
				, "RegURL"
				, "MainURL"
				, "TutorialURL"
				, "AccountURL"
				, "BBS"
				, "GM"
				, "FlashNews"
				, "UpdatePackDown"
			};
			
			for (String name : node_names)
			{
				nl = doc.getElementsByTagName(name);
				if (nl != null && nl.getLength() != 0)
				{
					node_name = name;
					e = (Element)nl.item(0);
					str = e.getAttribute("URL");
					Log.i(TAG, name + " => " + str);
					m_key_values.put(node_name, str);
				}
			}
			
			// Config entries are read after the URL tags, so a Config whose Name equals one of
			// those tag names replaces the URL stored for it.
			node_name = "Config";
			nl = doc.getElementsByTagName(node_name);
			if (nl != null && nl.getLength() != 0)
			{
				for (int i = 0; i < nl.getLength(); ++i)
				{
					e = (Element)nl.item(i);
					String key = e.getAttribute("Name");
					String val = e.getAttribute("Value");
					Log.i(TAG, key + " => " + val);
					m_key_values.put(key, val);
				}
			}
		}
	}
	
	public void load(File file)
	{
		InputStream in = this.readFromFile(file);
		if (in != null)
		{
			Document doc = getDomElement(in);
			load(doc);
			try { in.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * A file named Test plus the asset name in the external files directory, or in the internal
	 * one when getExternalFilesDir returns null, takes precedence over the asset; for name
	 * config.xml it looks for Testconfig.xml.
	 */
	public void load(String name, Context context)
	{
		File extFilesDir = context.getExternalFilesDir(null);
		if (extFilesDir == null)
			extFilesDir = context.getFilesDir();
		if (extFilesDir != null)
		{
			File test_filename = new File(extFilesDir, "Test" + name);
			if (test_filename.exists() && test_filename.isFile())
			{
				load(test_filename);
			}
			else
			{
				InputStream in = this.readFromAsset(name, context);
				if (in != null)
				{
					Document doc = getDomElement(in);
					load(doc);
					try { in.close(); } catch (IOException e) { }
				}
			}
		}
		else
		{
			InputStream in = this.readFromAsset(name, context);
			if (in != null)
			{
				Document doc = getDomElement(in);
				load(doc);
				try { in.close(); } catch (IOException e) { }
			}
		}
	}
	
	public String get(String key, String default_value)
	{
		if (m_key_values.containsKey(key))
			return m_key_values.get(key);
		return default_value;
	}
	
	/**
	 * Present values 1 and, ignoring case, true give true; every other present value, such as 0,
	 * FALSE or yes, gives false, and the default is used only when the key is absent.
	 */
	public boolean get(String key, boolean default_value)
	{
		if (m_key_values.containsKey(key))
		{
			String value = m_key_values.get(key);
			if (value.equals("1"))
				return true;
			else if (value.equals("0"))
				return false;
			else if (value.equalsIgnoreCase("true"))
				return true;
			else if (value.equalsIgnoreCase("false"))
				return false;
			else
				return false;
		}
		return default_value;
	}
}

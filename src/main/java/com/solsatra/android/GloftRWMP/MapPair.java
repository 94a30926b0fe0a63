/*
 * Holds two string-to-string maps, a primary and a secondary, which are set in the constructor and
 * returned as the same references without being read or changed.
 */
package com.solsatra.android.GloftRWMP;

import java.util.HashMap;

public class MapPair {

	private HashMap<String,String> primaryMap = null;
	private HashMap<String,String> secondaryMap = null;
	
	public MapPair(HashMap<String, String> primary , HashMap<String, String> secondary){
		primaryMap = primary;
		secondaryMap = secondary;
	}
	
	/**
	 * @return the primaryMap
	 */
	public HashMap<String, String> getPrimaryMap() {
		return primaryMap;
	}

	/**
	 * @return the secondaryMap
	 */
	public HashMap<String, String> getSecondaryMap() {
		return secondaryMap;
	} 
}

package com.zenlerix.equo.contribution.api;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Implementations expose a contribution's JavaScript files by name, resolve each name to a
 * resource URL, and supply its properties.
 */
public interface IEquoContribution {
	
	/**
	 * Returns a list with the javascript file names of this contribution.
	 * @return The list of JavaScript files
	 */
	public List<String> getJavascriptFileNames();
	
	/**
	 * Returns the URL for the given file name.
	 * @param fileName The file name
	 * @return The URL of the resource
	 */
	public URL getJavascriptAPIResource(String fileName);
	
	/**
	 * Returns a map containing the properties of this contribution.
	 * 
	 * @return A map containing the properties
	 */
	public Map<String, Object> getProperties();
	
}

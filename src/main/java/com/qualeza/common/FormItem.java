package com.qualeza.common;

import java.util.HashMap;

/**
 * This is a common contract for form views, so a container can collect results from children of
 * mixed types.
 */
interface FormItem {

	/**
	 * Set the form data entry corresponding @param key for this editbox
	 * @param key
	 */
	public void setResultKey(String key);
	
	/**
	 * Put form details into result map
	 * 
	 * @param resultMap
	 *            the {@link HashMap} that will carry the result.
	 */
	public void setResult(HashMap<String, String> resultMap);
	
	/**
	 * Set enabled status for all formItem components
	 * @param enabled
	 */
	public void setEnabled(boolean enabled);	
}

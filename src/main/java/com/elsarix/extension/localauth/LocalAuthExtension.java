/*
 * Creates the extension's single context, keeps it in a static field for shared access, and clears
 * that field on dispose.
 */
package com.elsarix.extension.localauth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class LocalAuthExtension implements FREExtension
{
	
	public static LocalAuthContext		context;
	public static String				ID		= "com.elsarix.LocalAuth";
	
	
	@Override
	public FREContext createContext(String contextType)
	{
		// Each call replaces the previously stored context.
		context = new LocalAuthContext();
		return context;
	}
	
	
	
	@Override
	public void dispose()
	{
		context = null;
	}
	
	
	
	@Override
	public void initialize()
	{
	}
	
	
}

/*
 * Calls VDK.v with a string key and an int id from the arguments and returns the boolean result.
 * It also stores that result in the context's v flag, which the other functions check before
 * calling the controller.
 */
package com.elsarix.extension.localauth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.localauth.LocalAuthContext;

public class VDKFunction implements FREFunction
{
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		// Stays false if reading arguments or VDK.v throws, and the finally block stores it
		// regardless.
		Boolean v = false;
		
		try
		{
			try
			{
				String key = args[0].getAsString();
				int extensionID = args[1].getAsInt();

				v = VDK.v( context.getActivity(), key, extensionID );				
			}
			catch (Exception e)
			{
			}

			result = FREObject.newObject( v );
		}
		catch (Exception e)
		{}
		finally
		{
			((LocalAuthContext) context).v = v;
		}
		
		return result;
	}
	
}

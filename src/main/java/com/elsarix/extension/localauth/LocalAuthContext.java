/*
 * Acts as the extension context the AIR runtime talks to. getFunctions hands the runtime four
 * callable functions by name, and controller() lazily builds one LocalAuthController around this
 * context. dispatchEvent passes each result code and data string on as a status event. The public
 * flag v is shared with the functions: VDKFunction writes it, and the tests show the other
 * functions answering false while it is false.
 */
package com.elsarix.extension.localauth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.localauth.controller.LocalAuthController;
import com.elsarix.extension.localauth.functions.AuthenticateWithBiometryTypeFunction;
import com.elsarix.extension.localauth.functions.CanAuthenticateWithBiometryTypeFunction;
import com.elsarix.extension.localauth.functions.CancelAuthenticateFunction;
import com.elsarix.extension.localauth.functions.VDKFunction;

import java.util.HashMap;
import java.util.Map;

public class LocalAuthContext extends FREContext implements IExtensionContext
{
	
	/**
	 * False until VDKFunction stores the answer of the developer-key check.
	 */
	public boolean					v;
	
	private LocalAuthController		_controller;
	
	
	/**
	 * Created on first use, once the runtime has handed this context its activity.
	 */
	public LocalAuthController controller()
	{
		if (_controller == null)
			_controller = new LocalAuthController( this );
		return _controller;
	}
	
	
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put( "vdk", new VDKFunction() );
		functions.put( "canAuthenticateWithBiometryType", new CanAuthenticateWithBiometryTypeFunction() );
		functions.put( "authenticateWithBiometryType", new AuthenticateWithBiometryTypeFunction() );
		functions.put( "cancelAuthenticate", new CancelAuthenticateFunction() );
		return functions;
	}
	
	
	
	@Override
	public void dispatchEvent( String code, String data )
	{
		// The data string travels in the level slot of the status event. In the tests, for
		// example, a success arrives as code auth:success with data {}.
		dispatchStatusEventAsync( code, data );
	}
	
	
	
	@Override
	public void dispose()
	{
		// The flag v is left as it is. If controller() is called after this, it builds a new
		// controller around the same context.
		_controller = null;
	}
	
	
}

/*
 * Stand-in for the AIR runtime's extension API (com.adobe.fre), which no registry serves: a
 * function that the runtime looks up by name in FREContext.getFunctions() and calls.
 */
package com.adobe.fre;

public interface FREFunction
{
    FREObject call( FREContext context, FREObject[] args );
}

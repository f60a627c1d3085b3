/*
 * Stand-in for the AIR runtime's extension API (com.adobe.fre), which no registry serves: the
 * interface the runtime calls on an extension's entry class.
 */
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext( String contextType );

    void dispose();
}

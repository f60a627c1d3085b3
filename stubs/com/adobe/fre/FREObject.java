/*
 * Stand-in for the AIR runtime's extension API (com.adobe.fre), which no registry serves: holds a
 * boolean, int or String. Reading it as another type throws, as the runtime's does.
 */
package com.adobe.fre;

public class FREObject
{
    private final Object _value;

    private FREObject( Object value )
    {
        _value = value;
    }

    public static FREObject newObject( boolean value )
    {
        return new FREObject( value );
    }

    public static FREObject newObject( int value )
    {
        return new FREObject( value );
    }

    public static FREObject newObject( String value )
    {
        return new FREObject( value );
    }

    public boolean getAsBool()
    {
        // A wrong type throws ClassCastException here, where AIR's getAsBool throws
        // FRETypeMismatchException.
        return (Boolean) _value;
    }

    public int getAsInt()
    {
        return (Integer) _value;
    }

    public String getAsString()
    {
        return (String) _value;
    }
}

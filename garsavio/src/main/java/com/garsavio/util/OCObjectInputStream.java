/*
 * An ObjectInputStream that resolves every class named in a serialized stream through a chosen
 * class loader rather than the default lookup; FastSerialize.standardDeserialize uses it.
 */
package com.garsavio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class OCObjectInputStream extends ObjectInputStream {

	private static final Class<?>[] PRIMITIVES = { boolean.class, byte.class, char.class, short.class, int.class,
	                                               long.class, float.class, double.class, void.class };

	private final ClassLoader classLoader;

	public OCObjectInputStream(final InputStream in) throws IOException	{
		this(null, in);
	}
	
    public OCObjectInputStream(final ClassLoader classLoader, final InputStream in) throws IOException	{
    	super(in);
    	this.classLoader = classLoader;
	}
    
	/**
	 * Looks the name up with initialize=false through the constructor's loader, or the reading
	 * thread's context loader when none was given. Primitive names, which Class.forName rejects,
	 * are matched against PRIMITIVES before the original exception is rethrown.
	 */
	@Override
    protected Class resolveClass(final ObjectStreamClass v) throws IOException, ClassNotFoundException {
    	try {
        	return Class.forName(v.getName(), false, 
        					(null == classLoader? Thread.currentThread().getContextClassLoader() : classLoader));
    	}
    	catch (ClassNotFoundException e) {
    		for (Class<?> primitive : PRIMITIVES) {
    			if (primitive.getName().equals(v.getName())) return primitive; // no loader knows these by name
    		}
    		throw e;
    	}
    }
}

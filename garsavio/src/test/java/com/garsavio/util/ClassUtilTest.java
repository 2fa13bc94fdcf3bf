package com.garsavio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ClassUtilTest
{
    @Test
    void typeNamesAndDescriptors()
    {
        assertEquals( "[[I", ClassUtil.typeToDescriptor( "int[][]" ) );
        assertEquals( "[Ljava.lang.String;", ClassUtil.typeToDescriptor( "java.lang.String[]" ) );
        assertEquals( "java.lang.String", ClassUtil.typeToDescriptor( "java.lang.String" ) );
        assertEquals( "int[][]", ClassUtil.descriptorToType( "[[I" ) );
        assertEquals( "java.lang.String[]", ClassUtil.descriptorToType( "[Ljava.lang.String;" ) );
        assertEquals( "java.util.Map.Entry[]", ClassUtil.getDeclarativeName( Map.Entry[].class ) );
        assertEquals( "array2$java$lang$String", ClassUtil.getTypeIdentifier( String[][].class ) );
    }

    @Test
    void sourceText()
    {
        assertEquals( "((java.lang.Integer)(o )).intValue()", ClassUtil.getCastObjectToType( "o", int.class ) );
        assertEquals( "(java.lang.String[])(o)", ClassUtil.getCastObjectToType( "o", String[].class ) );
        assertEquals( "(new java.lang.Long(l))", ClassUtil.getCastTypeToObject( "l", long.class ) );
        assertEquals( "s", ClassUtil.getCastTypeToObject( "s", String.class ) );
        assertEquals( "'\\u0000'", ClassUtil.getDefaultInitializer( char.class ) );
        assertEquals( "0L", ClassUtil.getDefaultInitializer( long.class ) );
        assertEquals( "null", ClassUtil.getDefaultInitializer( Object.class ) );
    }

    @Test
    void classLoading() throws ClassNotFoundException
    {
        ClassLoader loader = getClass().getClassLoader();
        assertSame( int.class, ClassUtil.loadClass( "int", loader ) );
        assertSame( String[][].class, ClassUtil.loadClass( "java.lang.String[][]", loader ) );
        assertSame( ClassUtil.class, ClassUtil.loadClass( "com.garsavio.util.ClassUtil", loader ) );

        ClassLoader original = Thread.currentThread().getContextClassLoader();
        ClassLoader other = new ClassLoader( null ) { };
        try {
            assertSame( original, ClassUtil.setContextClassLoader( other ) );
            assertSame( other, ClassUtil.getContextClassLoader() );
            assertSame( other, ClassUtil.setContextClassLoader( ClassUtil.class ) );
            assertSame( loader, ClassUtil.getContextClassLoader() );
        } finally {
            Thread.currentThread().setContextClassLoader( original );
        }
    }
}

package com.garsavio.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class ClassUtil
{
    // ------------------------------------------------------------------------
    //  Public methods
    // ------------------------------------------------------------------------

    public static String getDeclarativeName( Class c )
    {
        String s = "";
        while( c.isArray() ) {
            s += "[]";
            c = c.getComponentType();
        }
        return c.getName().replace( '$', '.' ) + s;
    }

    public static String getTypeIdentifier( Class c )
    {
        if( c.isPrimitive() ) {
            return "primitive$" + c.getName();
        }

        int count = 0;
        while( c.isArray() ) {
            c = c.getComponentType();
            count++;
        }

        if( count > 0 ) { return "array" + count + "$" + c.getName().replace( '.', '$' ); }

        return "class$" + c.getName().replace( '.', '$' );
    }

    public static String getDefaultInitializer( Class c )
    {
        if( c.isPrimitive() ) {
            if( c == Void.TYPE ) {
                return "";
            } else if( c == Boolean.TYPE ) {
                return "false";
            } else if( c == Byte.TYPE ) {
                return "(byte)0";
            } else if( c == Character.TYPE ) {
                return "'\\u0000'";
            } else if( c == Double.TYPE ) {
                return "0.0d";
            } else if( c == Float.TYPE ) {
                return "0.0f";
            } else if( c == Integer.TYPE ) {
                return "0";
            } else if( c == Long.TYPE ) {
                return "0L";
            } else if( c == Short.TYPE ) {
                return "(short)0";
            } else {
                throw new IllegalArgumentException( "unknown primitive type" );
            }
        }
        return "null";
    }

    public static String getCastTypeToObject( String expr, Class type )
    {
        if( type.isPrimitive() ) {
            if( type == Void.TYPE ) {
                return "(null)";
            } else if( type == Boolean.TYPE ) {
                return "(new java.lang.Boolean(" + expr + "))";
            } else if( type == Byte.TYPE ) {
                return "(new java.lang.Byte(" + expr + "))";
            } else if( type == Character.TYPE ) {
                return "(new java.lang.Character(" + expr + "))";
            } else if( type == Double.TYPE ) {
                return "(new java.lang.Double(" + expr + "))";
            } else if( type == Float.TYPE ) {
                return "(new java.lang.Float(" + expr + "))";
            } else if( type == Integer.TYPE ) {
                return "(new java.lang.Integer(" + expr + "))";
            } else if( type == Long.TYPE ) {
                return "(new java.lang.Long(" + expr + "))";
            } else if( type == Short.TYPE ) {
                return "(new java.lang.Short(" + expr + "))";
            } else {
                throw new IllegalArgumentException( "unknown primitive type" );
            }
        }
        return expr;
    }

    public static String getCastObjectToType( String expr, Class type )
    {
        if( type.isPrimitive() ) {
            if( type == Void.TYPE ) {
                return "";
            } else if( type == Boolean.TYPE ) {
                return "((java.lang.Boolean)(" + expr + " )).booleanValue()";
            } else if( type == Byte.TYPE ) {
                return "((java.lang.Byte)(" + expr + " )).byteValue()";
            } else if( type == Character.TYPE ) {
                return "((java.lang.Character)(" + expr + " )).charValue()";
            } else if( type == Double.TYPE ) {
                return "((java.lang.Double)(" + expr + " )).doubleValue()";
            } else if( type == Float.TYPE ) {
                return "((java.lang.Float)(" + expr + " )).floatValue()";
            } else if( type == Integer.TYPE ) {
                return "((java.lang.Integer)(" + expr + " )).intValue()";
            } else if( type == Long.TYPE ) {
                return "((java.lang.Long)(" + expr + " )).longValue()";
            } else if( type == Short.TYPE ) {
                return "((java.lang.Short)(" + expr + " )).shortValue()";
            } else {
                throw new IllegalArgumentException( "unknown primitive type" );
            }
        } else {
            return "(" + getDeclarativeName( type ) + ")(" + expr + ")";
        }
    }

    public static String descriptorToType( String descriptor )
    {
        if( descriptor == null ) { return null; }

        if( !descriptor.startsWith( "[" ) ) { return descriptor; }

        String postfix = "";
        while( descriptor.startsWith( "[" ) ) {
            postfix += "[]";
            descriptor = descriptor.substring( 1, descriptor.length() );
        }
        if( descriptor.startsWith( "I" ) ) {
            descriptor = "int";
        } else if( descriptor.startsWith( "Z" ) ) {
            descriptor = "boolean";
        } else if( descriptor.startsWith( "C" ) ) {
            descriptor = "char";
        } else if( descriptor.startsWith( "D" ) ) {
            descriptor = "double";
        } else if( descriptor.startsWith( "F" ) ) {
            descriptor = "float";
        } else if( descriptor.startsWith( "S" ) ) {
            descriptor = "short";
        } else if( descriptor.startsWith( "J" ) ) {
            descriptor = "long";
        } else if( descriptor.startsWith( "B" ) ) {
            descriptor = "byte";
        } else if( descriptor.startsWith( "V" ) ) {
            descriptor = "void";
        } else if( descriptor.startsWith( "L" ) ) {
            descriptor = descriptor.substring( 1, descriptor.indexOf( ';' ) );
        }

        return descriptor + postfix;
    }

    public static String typeToDescriptor( String type )
    {
        if( type == null ) { return null; }

        if( !type.endsWith( "[]" ) ) { return type; }

        String prefix = "";
        while( type.endsWith( "[]" ) ) {
            prefix += "[";
            type = type.substring( 0, type.length() - 2 );
        }
        if( type.equals( "int" ) ) {
            type = "I";
        } else if( type.equals( "boolean" ) ) {
            type = "Z";
        } else if( type.equals( "char" ) ) {
            type = "C";
        } else if( type.equals( "double" ) ) {
            type = "D";
        } else if( type.equals( "float" ) ) {
            type = "F";
        } else if( type.equals( "short" ) ) {
            type = "S";
        } else if( type.equals( "long" ) ) {
            type = "J";
        } else if( type.equals( "byte" ) ) {
            type = "B";
        } else if( type.equals( "void" ) ) {
            type = "V";
        } else if( prefix.length() > 0 ) {
            type = "L" + type + ";";
        }

        return prefix + type;
    }

    public static Class loadClass( String type, ClassLoader classloader )
        throws ClassNotFoundException
    {
        if( type.equals( "int" ) ) {
            return Integer.TYPE;
        } else if( type.equals( "boolean" ) ) {
            return Boolean.TYPE;
        } else if( type.equals( "char" ) ) {
            return Character.TYPE;
        } else if( type.equals( "double" ) ) {
            return Double.TYPE;
        } else if( type.equals( "float" ) ) {
            return Float.TYPE;
        } else if( type.equals( "short" ) ) {
            return Short.TYPE;
        } else if( type.equals( "long" ) ) {
            return Long.TYPE;
        } else if( type.equals( "byte" ) ) {
            return Byte.TYPE;
        } else if( type.equals( "void" ) ) {
            return Void.TYPE;
        }
        return Class.forName( typeToDescriptor( type ), true, classloader );
    }

    public static ClassLoader getContextClassLoader() {
        return (ClassLoader) AccessController.doPrivileged
                ( new PrivilegedAction() { public Object run() {
                   return Thread.currentThread().getContextClassLoader();
                }});
    }

    public static ClassLoader setContextClassLoader( ClassLoader cl ) {
        final ClassLoader classloader = cl;
        return (ClassLoader) AccessController.doPrivileged
                ( new PrivilegedAction() { public Object run() {
                   ClassLoader old = Thread.currentThread().getContextClassLoader();
                   Thread.currentThread().setContextClassLoader( classloader );
                   return old;
                }});
    }

    public static ClassLoader setContextClassLoader( Class c ) {
        final Class cls = c;
        return (ClassLoader) AccessController.doPrivileged
                ( new PrivilegedAction() { public Object run() {
                   ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
                   Thread.currentThread().setContextClassLoader( cls.getClassLoader());
                   return oldClassLoader;
                }});
    }

    public static String getCaller( int depth )
    {
        StackTraceElement[] e = new Throwable().getStackTrace();
        if( e == null || e.length < 3 ) { return "unknown"; }

        StringBuffer buf = new StringBuffer();
        for( int i = 2; i < ( depth + 2 ) && i < e.length; i++ ) {
            if( i > 2 ) {
                buf.append( "\n\tat " );
            }

            buf.append( e[i].toString() );
        }

        return buf.toString();
    }
}

/*
 * Writes verbose log lines under the tag "TAG", each prefixed with the simple class name, method
 * and line of the code that called v. getLocation walks the current stack to the first frame of
 * this class and returns the first later frame from another class. getClassName climbs to the
 * enclosing class when the simple name is empty, as it is for anonymous classes.
 */
package application.WomanCalendarLite.support.other;

import android.text.TextUtils;

public final class Log
{
	public static void v(String message)
	{
		android.util.Log.v("TAG", getLocation() + message);
	}
	
	private static String getLocation() 
	{
		final String className = Log.class.getName();
	    final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
	    boolean found = false;

	    for (int i = 0; i < traces.length; i++) 
	    {
	        StackTraceElement trace = traces[i];

	        try 
	        {
	            if (found) 
	            {
	                // startsWith also skips frames of this class's nested classes.
	                if (!trace.getClassName().startsWith(className)) 
	                {
	                    Class<?> clazz = Class.forName(trace.getClassName());
	                    return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
	                }
	            } 
	            else if (trace.getClassName().startsWith(className)) 
	            {
	                found = true;
	                continue;
	            }
	        } 
	        catch (ClassNotFoundException e) 
	        {}
	    }

	    return "[]: ";
	}
	
	private static String getClassName(Class<?> clazz) 
	{
	    if (clazz != null) 
	    {
	        if (!TextUtils.isEmpty(clazz.getSimpleName())) 
	        {
	            return clazz.getSimpleName();
	        }
	        return getClassName(clazz.getEnclosingClass());
	    }
	    return "";
	}
}

/*
 * Two static helpers: one copies an input stream into an output stream in 1024-byte chunks, and
 * the other joins strings with a separator.
 */
package com.draberen.doreen.utility;

import java.io.InputStream;
import java.io.OutputStream;

public class F4AUtility {

	/**
	 * Copies until read returns -1. Neither stream is closed here, and any exception stops the
	 * copy without being reported.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
	
	public static String StringJoin(String seperator, String... strings) {
	    if (strings == null) {
	        return "";
	    }

	    final int length = strings.length;

	    if (length == 0) {
	        return "";
	    }

	    StringBuffer sb = new StringBuffer();

	    // Empty strings are skipped, and the separator goes only between kept items, so
	    // StringJoin(", ", "a", "", "b") gives "a, b".
	    for (String s : strings) {
	        if (!s.equals(""))  {
	            if (sb.length() > 0) {
	                sb.append(seperator);
	            }
	            sb.append(s);
	        }
	    }

	    return sb.toString();
	}
}

/*
 * Static helpers for the printing app: hex text to and from byte arrays, byte and subsequence
 * searches, range copying and comparison, file copying, saving a bitmap as JPEG, recursive
 * deletion, and small conversions for timestamps, millimetres to printer dots and address strings.
 * The class keeps only its log tag as state. The subsequence search relies on
 * checkBinarySearchBounds and copyOfRange, and mmToDot reads the current DPI from
 * MainActivity.mServiceManager. Debug logging is gated by Constants.DEBUG, and the file helpers
 * print IOExceptions instead of throwing them, so callers get no failure signal.
 */
package com.bixolon.mprint.utility;

import android.graphics.Bitmap;
import android.util.Log;

import com.bixolon.mprint.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

final public class BXLUtility {
	/**
	 * Tag for the Log.d calls below, which are written only while Constants.DEBUG is true.
	 */
	private static String TAG = BXLUtility.class.getCanonicalName(); 
	/**
	 * Returns null for null input and "" for an empty array; otherwise each byte becomes two
	 * lowercase hex digits with single spaces between them, e.g. {0x0A, 0x1B} gives "0a 1b".
	 */
	public static String toHexString(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int len = value.length;

        for (int i = 0; i < len; i++) {
            // Masking with 0xFF keeps a negative byte such as -1 from printing as "ffffffff"; it
            // prints as "ff".
            String status = Integer.toHexString(value[i] & 0xFF);

            // Pads values below 0x10, so 0x0A prints "0a" rather than "a".
            if (status.length() == 1) {
                sb.append("0");
            }
            sb.append(status);

            // Adds no separator after the last byte, so the result never ends with a space.
            if (i < (len - 1)) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
	
	/**
	 * Returns the first index in [fromIndex, toIndex) that holds value, or -1 if there is none. A
	 * range reaching outside the array throws ArrayIndexOutOfBoundsException, while a fromIndex
	 * above toIndex simply finds nothing.
	 */
	public static int linearSearch(byte a[], int fromIndex, int toIndex, byte value) {
		int i = 0;
		
		if(a.length < 0){
			throw new IllegalArgumentException();
		}
		if (fromIndex < 0 || toIndex > a.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		for(i=fromIndex; i<toIndex; i++){
			if(a[i] == value){
				return i;
			}			
		}
		
		return -1;
	}
	
	public static int linearSearch(byte a[], byte value) {
		return linearSearch(a, 0, a.length, value);
	}
	
    /**
     * Throws IllegalArgumentException for a reversed range and ArrayIndexOutOfBoundsException for
     * one outside [0, length]; endIndex may equal length because it is exclusive.
     */
    private static void checkBinarySearchBounds(int startIndex, int endIndex, int length) {
        if (startIndex > endIndex) {
            throw new IllegalArgumentException();
        }
        if (startIndex < 0 || endIndex > length) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
    
    public static int linearSearch(byte[] sourceBytes, byte[] searchBytes) {
    	return linearSearch(sourceBytes, 0, sourceBytes.length, searchBytes);
    }
    
    /**
     * Returns the first start index in [fromIndex, toIndex) at which searchBytes occurs; the match
     * itself may run past toIndex if it fits in the array. With no match it returns -i - 1 with i
     * equal to toIndex, so a full search of a 4-byte array returns -5.
     */
    public static int linearSearch(byte[] sourceBytes, int fromIndex, int toIndex, byte[] searchBytes){
		int i;
		
		checkBinarySearchBounds(fromIndex, toIndex, sourceBytes.length);

		for(i=fromIndex; i<toIndex; i++){
			// The length test skips start positions where the pattern would run past the array
			// end, because copyOfRange would pad that copy with zeros and could report a false
			// match.
			if(i + searchBytes.length <= sourceBytes.length && Arrays.equals(BXLUtility.copyOfRange(sourceBytes, i, i + searchBytes.length), searchBytes)){
				return i;
			}
		}

		return -i - 1;
	}
    
    /**
     * Parses whitespace-separated hex tokens, e.g. "1B 40" gives {0x1B, 0x40}. Each token is read
     * in base 16 and cast to byte, so "FF" becomes -1, and a non-hex token throws
     * NumberFormatException.
     */
    public static byte[] stringToBytes(String stringData) {
    	String[] stringHexData = stringData.split("\\s+");
    	ByteBuffer buffer = ByteBuffer.allocate(stringData.length()/2);
    	
    	for (String hexData : stringHexData) {
    		byte data = (byte) Integer.parseInt(hexData, 16);
    		buffer.put(data);
    	}
    	
    	// Trims the backing array to the bytes actually written.
    	return BXLUtility.copyOfRange(buffer.array(), 0, buffer.position());
    }
    
    /**
     * Reads two characters per byte with no separators, e.g. "1b40" gives {0x1B, 0x40}. The input
     * must have an even length, because each step also reads charAt(i+1).
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    
    /**
     * Copies original[startIndex, endIndex) into a new array of length endIndex - startIndex. An
     * endIndex past the end is allowed and leaves a zero tail, e.g. copying [2, 6) from a 4-byte
     * array gives its last two bytes followed by two zeros.
     */
    public static byte[] copyOfRange(byte[] original, int startIndex, int endIndex) {		
		if (startIndex > endIndex) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (startIndex < 0 || startIndex > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = endIndex - startIndex;
        // Copies only the bytes that exist after startIndex; the rest of result keeps Java's
        // default zeros.
        int copyLength = Math.min(resultLength, originalLength - startIndex);
        byte[] result = new byte[resultLength];
        System.arraycopy(original, startIndex, result, 0, copyLength);
        return result;
    }
    
    /**
     * The same reference, including two nulls, counts as equal. A single null or different lengths
     * give false; otherwise every byte must match.
     */
    public static boolean equals(byte[] p1, byte[] p2){
    	boolean result = true;
    	int i;

    	if (p1 == p2) {
            return true;
        }
    	
    	if(p1 == null || p2 == null || p1.length != p2.length){
    		return false;
    	}

    	for (i = 0; i < p1.length; i++) {
    		if(p1[i] != p2[i]){
    			result = false;
    			break;
    		}
    	}
    	
        return result;
    }

    /**
     * Compares only the first length bytes, so {1,2,3} and {1,2,9} with length 2 give true. An
     * array shorter than length gives false, and length 0 with two non-null arrays gives true.
     */
    public static boolean equals(byte[] p1, byte[] p2, int length){
        int i;
        if (p1 == p2) {
            return true;
        }

        if(p1 == null || p2 == null || p1.length < length || p2.length < length){
            return false;
        }

        for (i = 0; i < length; i++) {
            if(p1[i] != p2[i]){
                return false;
            }
        }

        return true;
    }
    
    /**
     * Copies the file in 1 KB chunks. Passing false for append truncates an existing target, and
     * both streams are closed in the finally block.
     */
    public static void savefile(String from, String to){
    	BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try{
			in = new BufferedInputStream( new FileInputStream( from ) );
			out = new BufferedOutputStream(new FileOutputStream( to ,false));
			byte[] buffer = new byte[1024];

			int count = in.read(buffer);
			while (count != -1) {
				out.write(buffer, 0, count);
				count = in.read(buffer);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			try{
				if (in != null) in.close();
				
				if (out != null) out.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
	
    /**
     * Saves the bitmap as a JPEG at quality 100 after creating the directory tree. sPath and the
     * file name are joined with no separator, so sPath must end with "/", as the Constants image
     * path does.
     */
    public static void SaveBitmapToFile( Bitmap bitmap, String sPath, String sFIleName ) {
		OutputStream output = null;
		File file = null;
		
		file = new File(sPath);
        if( file.exists() == false ) file.mkdirs();   
		  
		file = new File( sPath + sFIleName);
			  
		try{
			// createNewFile returns false if the file already exists; FileOutputStream then
			// overwrites it.
			file.createNewFile();
			
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			 try {
				 if(output != null) output.close();
			 }catch (IOException e) {
				 e.printStackTrace();
			 }
		}
    }

    /**
     * Deletes depth first: files go, subdirectories recurse, then the emptied directory is
     * removed. For a plain file or a missing path listFiles returns null, so nothing is deleted.
     */
    public static void removeDir(String path) {
        File f = new File(path);
        File[] files = f.listFiles();

        if(files != null) {		// if path is a directory
            for( File child : files ) {
                if(child.isDirectory()) {	// is directory
                    removeDir(child.getAbsolutePath());
                } else {	// is file
                    child.delete();
                }
            }
            f.delete();
        }
    }

    /**
     * Deletes one file or one empty directory; the outcome is only logged, never returned.
     */
    public static void removeFile(String path) {
        if (Constants.DEBUG) Log.d(TAG, "++ [S] removeFile ( " + path + ") ++");
        boolean isSuccess = false;
        File file = new File(path);
        isSuccess = file.delete();

        if (Constants.DEBUG) Log.d(TAG, "++ [e] removeFile : " + isSuccess + " ++");

    }

    /**
     * Formats the current time with the pattern yyyy/MM/dd HH:mm:ss in the default locale and time
     * zone. A new formatter is created on each call because SimpleDateFormat is not thread-safe.
     */
    public static String getDatenTime() {
        String DatenTime = null;
        SimpleDateFormat day_time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date DATE = new Date(System.currentTimeMillis());
        DatenTime = day_time.format(DATE);
        return DatenTime;
    }
    /**
     * MainActivity.mServiceManager must be set before this call. At 203 DPI, 10 mm gives 80 dots;
     * at 300 DPI it gives 110; any other DPI multiplies by 23.
     */
    public static double mmToDot(double mm) {
        double dpt;
        if (Constants.DEBUG) Log.d(TAG, "++ cmToDot ( " + mm + ") ++");
        int dpi = MainActivity.mServiceManager.getDPI();
        if (Constants.DEBUG) Log.d(TAG, "++ dpi ( " + dpi + ") ++");
        if (dpi == 203) {
            dpt = mm * 8;
        } else if (dpi == 300) {
            dpt = mm * 11;
        } else {
            dpt = mm * 23;
        }
        if (Constants.DEBUG) Log.d(TAG, "dpt : " + dpt);
        return dpt;
    }

    /**
     * A five-character window slides from the start of the string until it matches one of the
     * listed prefixes, and the string is returned from that window onward. If nothing matches,
     * nStartPoint resets to offset and the whole string comes back. A string shorter than five
     * characters skips the loop and is also returned whole.
     */
    public static String getBTMacAddress(String rawMacAddress) {
        boolean bParsingSuccess = false;
        String tempStr;
        int offset = 5;
        int nStartPoint = offset;
        // Look for a known vendor prefix and cut off anything in front of it
        while (nStartPoint < rawMacAddress.length()){
            tempStr = rawMacAddress.substring(nStartPoint - offset, nStartPoint);
            if(tempStr.equals("00:06") || tempStr.equals("00:19") ||tempStr.equals("74:F0") || tempStr.startsWith("00:10") || tempStr.startsWith("00:15")) {
                bParsingSuccess = true;
                break;
            }
            nStartPoint++;
        }
        if(!bParsingSuccess){
            nStartPoint = offset;
        }
        tempStr = rawMacAddress.substring(nStartPoint-offset, rawMacAddress.length());

        return tempStr;
    }

    /**
     * Returns 0 when splitting on ":" gives six parts, 1 when splitting on "." gives four, and 2
     * otherwise. String.split drops trailing empty strings, so an input with a trailing ":" still
     * counts as six parts.
     */
    public static int getPortType(String address) {

        int type;
        String[] sp = address.split(":");
        if (sp.length == 6) { // MAC address
            type = 0;
        } else {
            sp = address.split("\\.");
            if (sp.length == 4) {   // IPv4 address
                type = 1;
            } else  {
                type = 2;
            }
        }
        return type;
    }




}

/*
 * Masks off sign-extension bits to read signed values as unsigned: byte -1 gives 255, and int -1
 * gives 4294967295 because the long mask widens first.
 */
package com.bravevan.library.utils;

public class UnsignedUtils {
	
	/*
	 * Java byte value is signed, we need unsigned value
	 */
	 public static int getUnsignedByte (byte data){
	     return data&0xFF; 
	 }

	 public static int getUnsignedChar (byte data){
     
	     return data&0xFF; 
     }
    
     public static int getUnsignedShort (short data){
	     return data&0xFFFF; 
     }
     
     public static long getUnsignedInt (int data){
    	 
	     return data&0xFFFFFFFFL; 
     }
     
     public static long getUnsignedLong (int data){   
    	 
    	 return data&0xffffffffL; 
     }
	 
}

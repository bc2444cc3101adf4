/*
 * Copies album cover images into a "MediaServerPics" folder under the SD directory and reads
 * bitmaps back, either from that folder or from the Android media store. Every method first calls
 * getFileRootDir, which recomputes the static FileRootDir and creates the folder; the later path
 * building depends on that field being set. copyImage copies with plain file streams.
 * copyImageByMedia instead adds a MediaStore Files row for the target path and writes through the
 * ContentResolver's output stream. Both return the stored file name, which getImage later resolves
 * against the same folder.
 */
package org.lanvalia.mediaserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaveTask {

	/**
	 * Holds the folder path last computed by getFileRootDir; it is null until that method first
	 * runs.
	 */
	public static String FileRootDir;
	public static final String MediaServerPics = "MediaServerPics"; //图片文件保存目录
	
	public static String getFileRootDir(){
		// The path is rebuilt on each call, so a change in FileUtils.getSDDirt() shows up the next
		// time.
		FileRootDir = FileUtils.getSDDirt() + "/" + MediaServerPics;
		File fname = new File(FileRootDir);
		if (!fname.exists()){
			fname.mkdir();
		}
		return FileRootDir;
	}
	
	public static String getFileName(String album){ //获取图片的保存名称，这里是以album为标准
		String fname;
		// Keeps the text after the last "/" and appends ".jpeg", so "/a/b/cover" gives
		// "cover.jpeg". With no "/", lastIndexOf returns -1 and the whole string is kept.
		fname = album.substring(album.lastIndexOf("/")+1);
		return fname + ".jpeg";
	}
	
	public static void makeRootDir(){
		getFileRootDir();
		File fname = new File(FileRootDir);
		if (!fname.exists()){
			fname.mkdir();
		}
	}
	
	//获取专辑图片
	public static Bitmap getArtAlbum(Activity activity,long imageid){
		getFileRootDir();
		Bitmap bm = null;
		// Asks for the art of one song by its media id.
		String uri = "content://media/external/audio/media/" + imageid + "/albumart";
		Uri sArtworkUri = Uri.parse(uri);
		ParcelFileDescriptor pfd;
		try {
			pfd = activity.getContentResolver().openFileDescriptor(sArtworkUri, "r");
			// Returns null when the provider gives no descriptor or the file is not found; the
			// decoded bitmap may also be null.
			if( pfd == null ){
				return bm;
			}
			FileDescriptor fd = pfd.getFileDescriptor();
			bm = BitmapFactory.decodeFileDescriptor(fd);
			Log.e("imagecopy", "getArtAlbum:imageid:"+imageid);
		} catch (FileNotFoundException e) {
		}
	  return bm;  
	}
	

	public static Bitmap getMusicBitemp(Context context, long songid, long albumid) { 
		    getFileRootDir();
		    Bitmap bm = null;  
		    // Album art  
		    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");  
		    // Embedded art  
		    String uri = "content://media/external/audio/media/" + songid + "/albumart";  
		    // With both ids negative there is nothing to look up, so the result is null.
		    if (albumid < 0 && songid < 0) {  
		    	 return null;
		    }  
		    try {  
		        ParcelFileDescriptor pfd = null;
		        Uri sArtworkUri1 = null;
		        // A negative albumid falls back to the art of the song; otherwise the album id is
		        // appended, so albumid 7 gives ".../audio/albumart/7".
		        if (albumid < 0) {  
		        	sArtworkUri1=Uri.parse(uri);
		            pfd =context.getContentResolver().openFileDescriptor(sArtworkUri1, "r");
		        } else {  
		        	sArtworkUri1=ContentUris.withAppendedId(sArtworkUri, albumid);
		            pfd =context.getContentResolver().openFileDescriptor(sArtworkUri1, "r");
		        }
		         
		        if (pfd == null) {  
		            return null;  
		        }  
		        FileDescriptor fd = pfd.getFileDescriptor();  
		         
		        bm = BitmapFactory.decodeFileDescriptor(fd);  
		         
		    } catch (FileNotFoundException e) {  
		    }  
		    return bm;  
	}  
	
	public static String copyImage(String album){
		getFileRootDir(); //初始化图片保存目录
		String ftname = album;
		// The target is named from the source path alone, so two sources with the same last path
		// part share one target file.
		String fname =  getFileName(ftname); //获取图片的名称
		makeRootDir();  //创建目录
		try{
			BufferedInputStream in =  new BufferedInputStream(new FileInputStream(new File(album)));
			File of = new File(FileRootDir+"/"+fname);
			if ( ! of.exists()){
				try {
					of.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			// FileOutputStream truncates an existing target, so a repeat copy overwrites it.
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(of));

			// The buffer size comes from available() and is filled by one read call.
			byte[] buffers = new byte[in.available()+8];
			int len = in.read(buffers); 
			if ( len != -1 ){
				out.write(buffers,0,len);
			}
			out.flush();
			in.close();
			out.close();
		}catch(Exception e){
			e.printStackTrace();
			try {
				// Any failure while copying makes the method return null; success returns the file
				// name, not a full path.
				return null;
			} catch (Exception exe) {
				exe.printStackTrace();
			}
		}
		return fname;
	}
	
	public static void mkdirByMedia(Activity act){
		getFileRootDir();
		File fname = new File(FileRootDir);
		// Passes the folder and the application's resolver to MediaFile.mkdir; an IOException is
		// only printed.
		MediaFile mf = new MediaFile(act.getContentResolver(), fname);
		try {
			mf.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public synchronized static String copyImageByMedia(String[] params) throws Exception{	
		 getFileRootDir();
		 File file = new File(FileRootDir);
		    ContentResolver cr = WiimuUpnpApplication.instance.getContentResolver();
	        Uri mFileUri= MediaStore.Files.getContentUri("external");
	        Uri mImageUri	= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;	 
	        // When the folder is missing, a Files row is added for the folder and an image row for
	        // temp.jpg inside it, and the image row is then deleted again.
	        if(!file.exists()){
	        	ContentValues  contentValues 	= new ContentValues();
	        	contentValues .put("_data", file.getAbsolutePath()); 
	        	cr.insert(mFileUri,contentValues);
	            ContentValues  contentValues1 	= new ContentValues();	        
	            contentValues1.put("_data", file.getAbsolutePath()+"/temp.jpg"); 
	            Uri uriTemp = cr.insert(mImageUri, contentValues1); 
	            cr.delete(uriTemp, null, null);
	        }   
		
		String ftname = params[0];
		String fname =  params[1]+"_"+getFileName(ftname); //获取图片的名称
		File of = new File(FileRootDir+"/"+fname);
		ContentResolver cr1 = WiimuUpnpApplication.instance.getContentResolver();
		
		Uri mFileUri1= MediaStore.Files.getContentUri("external");
		Uri mImageUri1	= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;		
		// 图片已存在时不再写入
		if(!of.exists() && !of.isDirectory()){
			// Runs only when the target file is absent; otherwise the method returns null without
			// writing. Any leftover Files row for the same path is deleted first so that the
			// insert adds a single row.
			cr1.delete(mFileUri1, "_data=?", new String[]{of.getAbsolutePath()});
     
    ContentValues  cv = new ContentValues();
    cv.put("_data", of.getAbsolutePath());     
    Uri uriTemp2 = cr1.insert(mFileUri1, cv);
    Log.e("imagecopy", "uri:"+uriTemp2);
    // A null URI from insert, a null output stream, or any exception leads to null.
    if(uriTemp2!=null){
    try {  
		OutputStream os = cr1.openOutputStream(uriTemp2);
		Log.e("imagecopy", "outStream:"+os);
		if(os!=null){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the source cannot be opened, the name is still returned without any bytes being
			// written.
			if(fis==null){
				return fname;
			}
			Log.e("imagecopy", "outStream:fis:"+fis);
			BufferedInputStream in =  new BufferedInputStream(fis);	  		

			// Bytes go to the stream from the provider.
			BufferedOutputStream out = new BufferedOutputStream(os);
			byte[] buffers = new byte[in.available()+8];
			Log.e("imagecopy", "outStream:size:"+buffers.length);
			int len = in.read(buffers); 
			if ( len != -1 ){
				out.write(buffers,0,len);
			}
			out.flush();
			in.close();
			out.close();
			// The buffered stream wraps os, so os is closed once more after out.
			os.close();  
            fis.close();
			Log.e("imagecopy", "image copy ok:fname-->"+fname);
			return fname;
		}
    } catch (Exception e) {  
        e.printStackTrace();  
    } 
    }
		}
		return null;
	} 

	/**
	 * Looks up fname inside the folder; a missing file gives null.
	 */
	public static Bitmap getImage(String fname) {
		getFileRootDir();

		Bitmap bm = null;
		try {
			File f = new File(FileRootDir+"/"+fname);
			if ( f.exists()){
				bm = BitmapFactory.decodeStream(new FileInputStream(f));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bm;
	}
}

/*
 * Maps file extensions and file names to drawable icon ids, maps small icons to background
 * colours, and formats byte counts as readable sizes. Extensions come from getSuffix, which the
 * three name-based lookups lowercase before searching their own tables. getImageId and the is*File
 * checks use the shared getFileImages table with the key exactly as given. Every table is rebuilt
 * as a new HashMap on each call, so no state is shared between calls. Each table holds an sEmpty
 * entry, and any extension that is not listed falls back to that question-mark icon.
 */
package com.cms.activity;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件类型图标与文件大小格式化工具
 */
public class FileListActivity {
	
	public static String tag = "FileListActivity";
	
	public static String SELECTED_RESULT = "selectedResult";
	/**
	 * Keys for getFileImages: "/" and ".." both give the root-folder icon and "." gives the folder
	 * icon. sEmpty is both what getSuffix returns for a name with no extension and the key of the
	 * unknown-file fallback in every table.
	 */
	public static final String sRoot = "/";
	public static final String sParent = "..";
	public static final String sFolder = ".";
	public static final String sEmpty = "";

	/**
	 * Returns a fresh map on each call, so callers may change it without affecting later lookups.
	 * Keys are lowercase extensions without the dot, plus the three folder keys above.
	 */
	public static Map<String,Integer> getFileImages(){
		Map<String,Integer> images = new HashMap<String,Integer>();
		images.put(sRoot, R.drawable.folder_root);  // 根目录图标
	    images.put(sParent, R.drawable.folder_root); //返回上一层的图标
		images.put(sFolder, R.drawable.file_folder);  //文件夹图片
		images.put("txt", R.drawable.attach_txt);
		images.put("xls", R.drawable.attach_xls);
		images.put("xlsx", R.drawable.attach_xls);
		images.put("docx", R.drawable.attach_xls);
		images.put("docm", R.drawable.attach_xls);
		images.put("dotx", R.drawable.attach_xls);
		images.put("doc", R.drawable.attach_word);
		// This second put for docx replaces the attach_xls entry above, so docx resolves to the
		// Word icon. The same overwrite happens in the small, circle and big tables below.
		images.put("docx", R.drawable.attach_word);
		images.put("pdf", R.drawable.attach_pdf);
		images.put("ppt", R.drawable.attach_ppt);
		images.put("pptx", R.drawable.attach_ppt);
		images.put("mp3", R.drawable.attach_yuyin);
		images.put("wma", R.drawable.attach_yuyin);
		images.put("wav", R.drawable.attach_yuyin);
		images.put("3gpp", R.drawable.attach_yuyin);
		images.put("3gp", R.drawable.attach_shipin);
		images.put("mp4", R.drawable.attach_shipin);
		images.put("db", R.drawable.database);
		images.put("html", R.drawable.html);
		images.put("zip", R.drawable.attach_rar);
		images.put("tar", R.drawable.attach_rar);
		images.put("gzip", R.drawable.attach_rar);
		images.put("rar", R.drawable.attach_rar);
		images.put("png", R.drawable.mos_attach_img);
		images.put("bmp", R.drawable.mos_attach_img);
		images.put("wbmp", R.drawable.mos_attach_img);
		images.put("ico", R.drawable.mos_attach_img);
		images.put("jpg", R.drawable.mos_attach_img);
		images.put("jpeg", R.drawable.mos_attach_img);
		images.put("gif", R.drawable.mos_attach_img);
		images.put(sEmpty, R.drawable.attach_file_wenhao);  //未知文件图标
		return images;
	}
	
	/**
	 * The key is used exactly as passed and is not lowercased. "png" gives mos_attach_img, while
	 * "PNG" falls through to the unknown-file icon. The starting 0 is always replaced, because the
	 * table always holds the sEmpty key.
	 */
	public static int getImageId(String s){
		
		int id = 0;
		Map<String,Integer> imagemap = getFileImages();
		if(imagemap != null){
			if(imagemap.containsKey(s)){
				id = imagemap.get(s);
			}
			else{
				if (imagemap.containsKey(sEmpty)){
					id = imagemap.get(sEmpty);
				}
					
			}
		}
	
		return id;
	}
	
	/**
	 * Unlike getImageId, this takes a whole file name and lowercases its extension. For example,
	 * "Report.DOCX" becomes "docx" and then attach_word. This table has no folder, db or html
	 * keys, so those names get the att_wenjian fallback.
	 */
	public static int getSmallImageId(String fileName){
		int id = R.drawable.att_wenjian;
		Map<String,Integer> images = new HashMap<String,Integer>();
		images.put("txt", R.drawable.attach_txt);
		images.put("xls", R.drawable.attach_xls);
		images.put("xlsx", R.drawable.attach_xls);
		images.put("docx", R.drawable.attach_xls);
		images.put("docm", R.drawable.attach_xls);
		images.put("dotx", R.drawable.attach_xls);
		images.put("doc", R.drawable.attach_word);
		images.put("docx", R.drawable.attach_word);
		images.put("pdf", R.drawable.attach_pdf);
		images.put("ppt", R.drawable.attach_ppt);
		images.put("pptx", R.drawable.attach_ppt);
		images.put("mp3", R.drawable.attach_yuyin);
		images.put("wma", R.drawable.attach_yuyin);
		images.put("wav", R.drawable.attach_yuyin);
		images.put("3gpp", R.drawable.attach_yuyin);
		images.put("3gp", R.drawable.attach_shipin);
		images.put("mp4", R.drawable.attach_shipin);
		images.put("zip", R.drawable.attach_rar);
		images.put("tar", R.drawable.attach_rar);
		images.put("gzip", R.drawable.attach_rar);
		images.put("rar", R.drawable.attach_rar);
		images.put("png", R.drawable.attach_image);
		images.put("bmp", R.drawable.attach_image);
		images.put("wbmp", R.drawable.attach_image);
		images.put("ico", R.drawable.attach_image);
		images.put("jpg", R.drawable.attach_image);
		images.put("jpeg", R.drawable.attach_image);
		images.put("gif", R.drawable.attach_image);
		images.put(sEmpty, R.drawable.att_wenjian);
		
		// getSuffix never returns null, so toLowerCase cannot fail here. A name without a dot
		// yields sEmpty and so the fallback icon.
		String s = getSuffix(fileName).toLowerCase();
		if(images.containsKey(s)){
			id = images.get(s);
		}else if (images.containsKey(sEmpty))
				id = images.get(sEmpty);
		
		return id;
	}
	
	
	/**
	 * Same keys and lookup as getSmallImageId, but with the circular icon set. Unknown or missing
	 * extensions give attach_file_wenhao_circle.
	 */
	public static int getCircleSmallImageId(String fileName){
		int id = R.drawable.attach_file_wenhao_circle;
		Map<String,Integer> images = new HashMap<String,Integer>();
		images.put("txt", R.drawable.attach_txt_circle);
		images.put("xls", R.drawable.attach_xls_circle);
		images.put("xlsx", R.drawable.attach_xls_circle);
		images.put("docx", R.drawable.attach_xls_circle);
		images.put("docm", R.drawable.attach_xls_circle);
		images.put("dotx", R.drawable.attach_xls_circle);
		images.put("doc", R.drawable.attach_word_circle);
		images.put("docx", R.drawable.attach_word_circle);
		images.put("pdf", R.drawable.attach_pdf_circle);
		images.put("ppt", R.drawable.attach_ppt_circle);
		images.put("pptx", R.drawable.attach_ppt_circle);
		images.put("mp3", R.drawable.attach_yuyin_circle);
		images.put("wma", R.drawable.attach_yuyin_circle);
		images.put("wav", R.drawable.attach_yuyin_circle);
		images.put("3gpp", R.drawable.attach_yuyin_circle);
		images.put("3gp", R.drawable.attach_shipin_circle);
		images.put("mp4", R.drawable.attach_shipin_circle);
		images.put("zip", R.drawable.attach_rar_circle);
		images.put("tar", R.drawable.attach_rar_circle);
		images.put("gzip", R.drawable.attach_rar_circle);
		images.put("rar", R.drawable.attach_rar_circle);
		images.put("png", R.drawable.attach_image_circle);
		images.put("bmp", R.drawable.attach_image_circle);
		images.put("wbmp", R.drawable.attach_image_circle);
		images.put("ico", R.drawable.attach_image_circle);
		images.put("jpg", R.drawable.attach_image_circle);
		images.put("jpeg", R.drawable.attach_image_circle);
		images.put("gif", R.drawable.attach_image_circle);
		images.put(sEmpty, R.drawable.attach_file_wenhao_circle);
		
		String s = getSuffix(fileName).toLowerCase();
		if(images.containsKey(s)){
			id = images.get(s);
		}else if (images.containsKey(sEmpty))
				id = images.get(sEmpty);
		
		return id;
	}
	
	/**
	 * Same keys and lookup again, using the large icon set. Unknown or missing extensions give
	 * attach_file_wenhao_big.
	 */
	public static int getBigImageId(String fileName){
		int id = R.drawable.attach_file_wenhao_big;
		Map<String,Integer> images = new HashMap<String,Integer>();
		images.put("txt", R.drawable.attach_txt_big);
		images.put("xls", R.drawable.attach_xls_big);
		images.put("xlsx", R.drawable.attach_xls_big);
		images.put("docx", R.drawable.attach_xls_big);
		images.put("docm", R.drawable.attach_xls_big);
		images.put("dotx", R.drawable.attach_xls_big);
		images.put("doc", R.drawable.attach_word_big);
		images.put("docx", R.drawable.attach_word_big);
		images.put("pdf", R.drawable.attach_pdf_big);
		images.put("ppt", R.drawable.attach_ppt_big);
		images.put("pptx", R.drawable.attach_ppt_big);
		images.put("mp3", R.drawable.attach_yuyin_big);
		images.put("wma", R.drawable.attach_yuyin_big);
		images.put("wav", R.drawable.attach_yuyin_big);
		images.put("3gpp", R.drawable.attach_yuyin_big);
		images.put("3gp", R.drawable.attach_shipin_big);
		images.put("mp4", R.drawable.attach_shipin_big);
		images.put("zip", R.drawable.attach_rar_big);
		images.put("tar", R.drawable.attach_rar_big);
		images.put("gzip", R.drawable.attach_rar_big);
		images.put("rar", R.drawable.attach_rar_big);
		images.put("png", R.drawable.attach_image_big);
		images.put("bmp", R.drawable.attach_image_big);
		images.put("wbmp", R.drawable.attach_image_big);
		images.put("ico", R.drawable.attach_image_big);
		images.put("jpg", R.drawable.attach_image_big);
		images.put("jpeg", R.drawable.attach_image_big);
		images.put("gif", R.drawable.attach_image_big);
		images.put(sEmpty, R.drawable.attach_file_wenhao_big);
		
		String s = getSuffix(fileName).toLowerCase();
		if(images.containsKey(s)){
			id = images.get(s);
		}else if (images.containsKey(sEmpty))
				id = images.get(sEmpty);
		
		return id;
	}
	
//	只取扩展名（不含小数点），如：jpg；没有扩展名时返回空串
	public static String getSuffix(String filename) { 
	    if (filename == null) {  
	        return sEmpty;  
	    }  
	    
	    // Only the last dot counts. "a.tar.gz" gives "gz", ".profile" gives "profile", and "name."
	    // gives an empty string.
	    int dix = filename.lastIndexOf('.');  
	    if (dix < 0) {  
	        return sEmpty;  
	    }
	    else {  
	    	return filename.substring(dix + 1);  
	    }  
	}
	
	/**
	 * Returns the text after the last '/'. "/sdcard/a.txt" gives "a.txt" and "/dir/" gives an
	 * empty string. A null path gives sEmpty, but a path with no slash gives null, so callers must
	 * handle both.
	 */
	public static String getPathFileName(String fullPath){
		if (fullPath == null) {  
	        return sEmpty;  
	    }  
		
		int dix = fullPath.lastIndexOf('/');
		if (dix < 0) {  
	        return null;  
	    }
		else {  
			return fullPath.substring(dix+1, fullPath.length());
	    }
	}
	
	// 文件格式化单位
		public static String[] getFormatFilesLength(long total) {
			// The first slot holds the formatted size with its unit. The second slot is always the
			// empty string.
			String[] returnSize = new String[2];
			returnSize[0] = getPrintSize(total);
			returnSize[1] = "";
			return returnSize;
		}
		
		/*根据文件大小，返回不同单位，如：KB、MB、GB*/
		public static String getPrintSize(long size) {   
		// Uses binary units: 1024 bytes per KB and 1048576 per MB. Sizes below 1024, including
		// negative ones, print as bytes, so 500 gives "500B".
		long kb = 1024;  
		long mb = (kb * 1024);   
		
		String s = "";
		if (size < kb) { 
		s = String.valueOf(size) + "B";
		return s;
		}
		else {     
		// From here on, size is in whole KB. Integer division truncates, so 2047 bytes becomes 1
		// and prints "1KB".
		size /= kb;     
		if(size < kb) {     
		  s = String.valueOf(size) + "KB";   
		return s; 
		}
		else if(size < mb) {     
		double double2 = (double)size/(double)kb;  
		// The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints
		// as "1.5" and 2.00 as "2".
		DecimalFormat df  = new DecimalFormat("#.##");  
		s = df.format(double2)+ "MB";
		} 
		else {     
		// The KB count is divided by 1048576. For example, 2147483648 bytes is 2097152 KB, which
		// gives "2GB".
		double double2 = (double)size/((double)kb * (double)kb);
		DecimalFormat df  = new DecimalFormat("#.##");  
		s = df.format(double2)+ "GB"; 
		} 
		} 
		return s;
		}  



	/**
	 * Takes a bare extension, not a file name, and matches it against getImageId's table. This
	 * means "jpg" is true but "JPG" and "photo.jpg" are false.
	 */
	public static boolean isImageFile(String fileext){
		return getImageId(fileext) == R.drawable.mos_attach_img;
	}
	
	public static boolean isVideoFile(String fileext){
		return getImageId(fileext) == R.drawable.attach_shipin;
	}
	
	public static boolean isVoiceFile(String fileext){
		return getImageId(fileext) == R.drawable.attach_yuyin;
	}


	/**
	 * Maps an icon id from the getSmallImageId set to its background colour resource. Word and pdf
	 * share one colour, as do voice and video. Ids not listed, such as att_wenjian or
	 * mos_attach_img, get the question-mark background. The annotation silences lint's advice to
	 * use SparseArray for the Integer keys.
	 */
	@SuppressLint("UseSparseArrays")
	public static int getSmallImageBg(int imageId){
		Map<Integer,Integer>images = new HashMap<Integer,Integer>();
		images.put(R.drawable.attach_txt, R.color.file_small_text_bg);
		images.put(R.drawable.attach_xls, R.color.file_small_excel_bg);
		images.put(R.drawable.attach_word, R.color.file_small_doc_bg);
		images.put(R.drawable.attach_pdf, R.color.file_small_doc_bg);
		images.put(R.drawable.attach_ppt, R.color.file_small_ppt_bg);
		images.put(R.drawable.attach_yuyin, R.color.file_small_voice_bg);
		images.put(R.drawable.attach_shipin, R.color.file_small_voice_bg);
		images.put(R.drawable.attach_rar, R.color.file_small_rar_bg);
		images.put(R.drawable.attach_image, R.color.file_small_picture_bg);
		images.put(R.drawable.attach_file_wenhao, R.color.file_small_wenhao_bg);
		
		
		Integer color = images.get(imageId);
		return color != null ? color : images.get(R.drawable.attach_file_wenhao);
	}
	
}

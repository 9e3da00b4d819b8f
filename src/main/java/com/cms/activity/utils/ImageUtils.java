/*
 * Static helpers for image views: loading an image from a URL through Universal Image Loader, and
 * choosing a file-type icon from a file extension.
 */
package com.cms.activity.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.base.filemanager.FileManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Locale;

public class ImageUtils {
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;
	
	/**
	 * Rebuilds the options and fetches the loader singleton on each call, so nothing is reused
	 * between loads. Empty or failed URIs show the default background, and memory and disk caching
	 * are off. RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and IN_SAMPLE_INT
	 * downsamples by whole-number factors.
	 */
	private static void SetImageLoader()
	{
		options=new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		imageLoader=ImageLoader.getInstance();
	}
	
	public static void LoadImage(String url,ImageView img)
	{
		// Must run before displayImage because both static fields are null until first set.
		SetImageLoader();
		imageLoader.displayImage(url, img, options);
	}
    
	/**
	 * 依据文件扩展名显示相关图片
	 * @param view
	 * @param ext 文件扩展名
	 */
	public static void LoadFileIcon(ImageView view,String ext){
		if(ext==null){
			view.setImageResource(R.drawable.attach_file_wenhao);
		}else{
			// Lower-casing lets uppercase extensions such as ".PDF" match the lists.
			String _ext=ext.toLowerCase(Locale.getDefault());
			// The checks run in this order and the first match wins, so an extension found in two
			// lists gets the earlier icon.
			if(FileManager.FILE_EXT_EXCEL.contains(_ext))
	             view.setImageResource(R.drawable.attach_xls);
	        else if(FileManager.FILE_EXT_HTML.contains(_ext))
	             view.setImageResource(R.drawable.html);
	        else if(FileManager.FILE_EXT_MUSIC.contains(_ext))
	             view.setImageResource(R.drawable.attach_yuyin);
	        else if(FileManager.FILE_EXT_TXT.contains(_ext))
	             view.setImageResource(R.drawable.attach_txt);
	        else if(FileManager.FILE_EXT_VIDEO.contains(_ext))
	             view.setImageResource(R.drawable.attach_shipin);
	        else if(FileManager.FILE_EXT_WORD.contains(_ext))
	             view.setImageResource(R.drawable.attach_word);
	        else if(FileManager.FILE_EXT_PDF.contains(_ext))
	             view.setImageResource(R.drawable.attach_pdf);
	        else if(_ext.equalsIgnoreCase(".ppt")){
	        	 // These literal comparisons include the dot, so ext is expected in ".ppt" form;
	        	 // without the dot these cases get the fallback icon.
	        	 view.setImageResource(R.drawable.attach_ppt);
	        }else if(_ext.equalsIgnoreCase(".rar")||_ext.equalsIgnoreCase(".zip")){
	        	view.setImageResource(R.drawable.attach_rar);
	        }else{
	        	view.setImageResource(R.drawable.attach_file_wenhao);
	        }
		}
	}
}

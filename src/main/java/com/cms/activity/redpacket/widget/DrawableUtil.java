/*
 * Draws text onto an enlarged copy of a drawable resource and returns the result as a new
 * Drawable. The constructor prepares one TextPaint with a color, an sp size and an optional bold
 * face. Each getTextAtDrawable call reuses that paint to stretch a bitmap and draw one centered
 * line of text.
 */
package com.cms.activity.redpacket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import com.cms.common.Util;

public class DrawableUtil{

	private Context mContext;
	private Resources mResources;
	/**
	 * The constructor's mTextSize parameter shadows this field, so the paint size comes from the
	 * argument and this field stays 15.
	 */
	private float mTextSize = 15F;
	
	/**
	 * 在目标点居中位置文字处理
	 */
	TextPaint mTextPaint;
	private int mTextHeight;  
    private int textTopDelBaseLine;  


	public DrawableUtil(Context context,String textColor,int mTextSize,boolean isfontbold) {
		mContext = context;
		mResources = context.getResources();
		
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        
        mTextPaint.density = mResources.getDisplayMetrics().density; 
        
        // Color.parseColor accepts strings such as "#333333" and throws IllegalArgumentException
        // for text it cannot parse.
        mTextPaint.setColor( Color.parseColor(textColor));
        // The sp size is converted to pixels using the display metrics; for example, 12sp at a
        // scaled density of 2 gives 24px.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, mResources.getDisplayMetrics()));
        if(isfontbold){
        	mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
	
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();  
        // The line height is measured from the top of the ascent to the bottom of the descent, and
        // ascent is negative.
        mTextHeight = Math.round(fontMetrics.descent-fontMetrics.ascent);         
        //将draw时的基准线定到字体的附加渲染空间之上，原有基准线相对坐标为0，控制字体的视觉上下边缘  
        textTopDelBaseLine = Math.round(-fontMetrics.ascent-fontMetrics.leading); 
		}
	
	
	public Drawable getTextAtDrawable(int drawableResId,String text,int mHeightestercount){
		
		Bitmap bitmap = BitmapFactory.decodeResource(mResources,drawableResId);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int mBgWidth = Util.dp2Pixel(mContext, 15F);
		// The new bitmap is 15dp wider and taller than the source, and the source is stretched to
		// fill it. At a density of 2, a 100x80 source becomes 130x110.
		Bitmap newbit = Bitmap.createBitmap(width+mBgWidth, height+mBgWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);
		
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		
		Rect src = new Rect(0,0,width,height);
		Rect dst = new Rect(0,0,width+mBgWidth,height+mBgWidth);
		canvas.drawBitmap(bitmap, src,dst,paint);
		
		// Math.round runs before the integer division, so the left offset is truncated. For a
		// width of 130 and text measuring 41.4, the offset is round(88.6)=89, then 89/2=44.
		int textLeft=Math.round(newbit.getWidth() - mTextPaint.measureText(text))/2;
		// The baseline sits mHeightestercount pixels above the bottom edge; for example, a height
		// of 110 with 20 places it at y 90.
		canvas.drawText(text, textLeft, newbit.getHeight()-mHeightestercount, mTextPaint);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// The source bitmap can be recycled here because its pixels have already been drawn into
		// newbit.
		bitmap.recycle();
		
		return new  BitmapDrawable(newbit);
	}


}

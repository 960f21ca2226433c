/*
 * Renders one or more lines of outlined text, optionally with a bitmap icon on one side, into a
 * new bitmap wrapped as a BitmapDrawable. The constructor builds a fill paint and a stroke paint
 * from one shared base paint and splits the text into lines. setDrawable optionally attaches the
 * icon and its side. getTextStrokDrawable sizes the bitmap from the measured text and icon, scales
 * the canvas, and hands off to one draw method per icon side; these lay out in unscaled units
 * against mBitmapRect. getOffsetTextStrokeDrawable also shifts the result's bounds, and recycle
 * frees the last bitmap built.
 */
package com.synero.ui.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.apache.commons.lang3.StringUtils;

public class StrokeTextBitmap
{     
	/**
	 * Side constants for the icon; setDrawable without a side uses LEFT, and createBitmap treats
	 * every value other than TOP or BOTTOM as side by side.
	 */
	public static int TOP = 1; // DrawableÔÚÎÄ×ÖµÄÉÏ·½ 
    public static int BOTTOM = 2; 
    public static int LEFT = 3; 
    public static int RIGHT = 4; 
      
    /**
     * Outline width in unscaled units; field initializers run before the constructor body, so
     * bPaint receives this value.
     */
    private int strokeSize = 3; // ±ß½ç¿í¶È 
   
    private Typeface font; 
      
    private String[] textList;// Ð´ÈëµÄ×Ö·û´®(×Ö·û´®ÖÐÈç¹ûÓÐ'\n'ÔòÊÇ¶àÐÐ) 
      
    private Paint fPaint;     // ÎÄ×ÖÍ¼³éÏÊÑÕÉ«£¬Ã»ÓÐ±ß¿ò 
    private Paint bPaint;     // ÎÄ×Ö±ß¿ò£¬¾ö¶¨±ß¿ò´ÖÏ¸ 
    private Paint basePaint;  // ¸ù¾ÝfPaintÓ¦ÓÃ×îÖÕÉèÖÃºÃµÄPaint 
      
    private BitmapDrawable drawable; // ¸½¼ÓµÄÐ¡Í¼¼Æ 
    /**
     * Unscaled content size set by createBitmap; the draw methods center and align against it
     * because the canvas is scaled separately.
     */
    private Rect mBitmapRect; 
      
    /**
     * Factor from layout units to bitmap pixels, applied both to the bitmap size and to the
     * canvas.
     */
    private float scale;      // ³¤¿í·Å´óµÄ·Å´ó±ÈÀý 
    private int position = 0; // ½â¾öÍ¼Æ¬Óë×ÖÌåµÄÏà¶ÔÎ»ÖÃ¹ØÏµ 
      
    private Bitmap bitmap; // ×îÖÕÉú³ÉµÄBitmap  

    /** 
     *  
     * @param txt  ÎÄ×ÖÄÚÈÝ 
     * @param textSize ×ÖºÅ¿í×Ó 
     * @param fColor   ÎÄ×ÖÑÕÉ« 
     * @param bColor   ±ß½çÑÕÉ«  
     */ 
    public StrokeTextBitmap(String txt, float textSize, int fColor, int bColor, float scale) 
    { 
    	this.text = txt;
    	this.scale = scale; 
          
        this.font = Typeface.DEFAULT ; // ÈÎÒâÌî³ää¯ÀÀÆ÷Ä¬ÈÏµÄ×ÖÌå 
          
        this.basePaint = new Paint(); 
        this.basePaint.setTextSize(textSize); 
        this.basePaint.setTypeface(font); 
        this.basePaint.setAntiAlias(true); 
          
        // Both paints copy basePaint, so its size, typeface and antialiasing must be set before
        // these copies; later changes to basePaint do not reach them.
        fPaint = new Paint(basePaint); 
        fPaint.setColor(fColor); 
          
        bPaint = new Paint(basePaint); 
        bPaint.setColor(bColor); 
        bPaint.setStrokeWidth(strokeSize); 
        // Draws only glyph outlines; the draw methods paint this first and the fill on top, so the
        // fill covers the inner half of the stroke and a colored border remains.
        bPaint.setStyle(Paint.Style.STROKE); 
        
        // StringUtils.split treats adjacent separators as one and drops empty pieces, so blank
        // lines vanish; "a\n\nb" gives two lines.
        textList = StringUtils.split(txt, "\n");
    } 
      
    public void setDrawable(Drawable drawable, int position) 
    { 
        // The cast requires a BitmapDrawable because the draw methods read its bitmap; any other
        // Drawable throws ClassCastException here.
        this.drawable = (BitmapDrawable)drawable; 
        this.position = position; 
    } 
      
    public void setDrawable(Drawable drawable) 
    { 
        setDrawable(drawable, LEFT); 
    } 
      
    private Bitmap createBitmap() 
    { 
        Point size = new Point();       
        // ¼ÆËã³¤¿í 
        int width = getTextWidth(); 
        // Each line is allotted descent minus ascent, so the block height is that value times the
        // number of lines.
        int height = getTextHeight() * textList.length; 
        size.x = width; 
        size.y = height; 
        if (drawable != null) // Èç¹û´æÔÚDrawable£¬ÖØÐÂ¼ÆËã³¤¿í 
        { 
            // TOP and BOTTOM stack icon and text, adding heights and taking the larger width;
            // otherwise they sit side by side. Example: text 100 by 40 with a 30 by 30 icon on the
            // LEFT gives 130 by 40.
            if (position == TOP || position == BOTTOM) 
            { 
                size.y += drawable.getIntrinsicHeight(); 
                size.x = getMax(size.x, drawable.getIntrinsicWidth()); 
            }
            else 
            { 
                size.x += drawable.getIntrinsicWidth(); 
                size.y = getMax(size.y, drawable.getIntrinsicHeight()); 
            } 
        } 
        // Pixel size is the layout size times scale, clamped to at least 1 so empty text still
        // yields a valid bitmap; the example above with scale 2 gives 260 by 80.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int)(size.x * scale)), Math.max(1, (int)(size.y * scale)), Bitmap.Config.ARGB_8888); 
        
    	mBitmapRect = new Rect(0, 0, size.x, size.y);
    	return bitmap; 
    } 
      
    public BitmapDrawable getTextStrokDrawable() 
    { 
        // Builds a fresh bitmap on each call and keeps it in the field so recycle can release it.
        bitmap = createBitmap(); 
        Canvas canvas = new Canvas(bitmap); 
        // After scaling, all drawing uses unscaled coordinates that match mBitmapRect.
        canvas.scale(scale, scale); 
          
        if (drawable != null) // ÓÐDrawable£¬ÐèÒª»æÖÆDrawable 
        { 
            if (position == LEFT) 
                drawLeft(canvas); 
            else if (position == RIGHT) 
                drawRight(canvas); 
            else if (position == TOP) 
                drawTop(canvas); 
            else if (position == BOTTOM) 
                drawBottom(canvas); 
        } 
        else 
            drawText(canvas); 
          
        return new BitmapDrawable(bitmap); 
    } 
      
    public BitmapDrawable getOffsetTextStrokeDrawable() 
    { 
        // The local drawable is the generated image, while this.drawable is still the icon whose
        // scaled size feeds the offsets below.
        BitmapDrawable drawable = getTextStrokDrawable(); 
        int dx = 0;
        int dy = 0; 
        // The offsets move the bounds so their origin falls on the icon's center: for LEFT with a
        // 30-wide icon, scale 2 and an 80-high image, dx is -30 and dy is -40. Without an icon
        // both stay 0.
        if (this.drawable != null){ 
            if (position == LEFT) 
            { 
                dx = -(int)(this.drawable.getIntrinsicWidth() * scale / 2); 
                dy = -drawable.getIntrinsicHeight() / 2; 
            } 
            else if (position == RIGHT) 
            { 
                dx = -(drawable.getIntrinsicWidth() - (int)(this.drawable.getIntrinsicWidth() * scale / 2)); 
                dy = -drawable.getIntrinsicHeight() / 2; 
            } 
            else if (position == TOP) 
            { 
                dx = -drawable.getIntrinsicWidth() / 2; 
                dy = -(int)(this.drawable.getIntrinsicHeight() * scale / 2); 
            } 
            else if (position == BOTTOM) 
            { 
                dx = -drawable.getIntrinsicWidth() / 2; 
                dy = -(drawable.getIntrinsicHeight() - (int)(this.drawable.getIntrinsicHeight() * scale / 2)); 
            } 
        } 
        Rect rect = drawable.getBounds(); 
        rect.offset(dx, dy); 
        drawable.setBounds(rect); 
        return drawable; 
    } 
      
    // »æÖÆÎÄ×Ö 
    private void drawText(Canvas canvas) 
    { 
    	Paint.FontMetrics fontMetrics = this.basePaint.getFontMetrics();
    	// Ascent is negative, so this is the distance from a line's top to its baseline; line i's
    	// baseline sits at that distance times i+1.
    	float perheight = 0 - fontMetrics.ascent;
        for(int i = 0; i < textList.length; i ++){ 
            canvas.drawText(textList[i], 0, perheight * (i + 1), this.bPaint); 
            canvas.drawText(textList[i], 0, perheight * (i + 1), this.fPaint); 
        } 
    } 
      
    private void drawBottom(Canvas canvas) 
    { 
    	Paint.FontMetrics fontMetrics = this.basePaint.getFontMetrics();
    	int width = getTextWidth();
    	// Centers the icon across the content width and aligns it to the bottom edge; the text is
    	// centered the same way using the widest line's width.
    	canvas.drawBitmap(this.drawable.getBitmap(), Math.abs(this.drawable.getIntrinsicWidth() - mBitmapRect.width()) /2, mBitmapRect.height() - this.drawable.getIntrinsicHeight(), new Paint());


    	float perheight = 0 - fontMetrics.ascent;
        for(int i = 0; i < textList.length; i ++){ 
            canvas.drawText(textList[i], Math.abs(width - mBitmapRect.width()) /2, perheight * (i + 1), this.bPaint); 
            canvas.drawText(textList[i], Math.abs(width - mBitmapRect.width()) /2, perheight * (i + 1), this.fPaint); 
        } 
    } 
   
    private void drawTop(Canvas canvas) 
    { 
    	Paint.FontMetrics fontMetrics = this.basePaint.getFontMetrics();
    	int width = getTextWidth();
        // Centers the icon across the content width at the top edge.
        canvas.drawBitmap(this.drawable.getBitmap(), Math.abs(this.drawable.getIntrinsicWidth() - mBitmapRect.width()) /2, 0, new Paint());
        // text lines start below the drawable
        float top = this.drawable.getIntrinsicHeight();
        float perheight = 0 - fontMetrics.ascent;
    	for(int i = 0; i < textList.length; i ++){ 
            canvas.drawText(textList[i], Math.abs(width - mBitmapRect.width()) /2, top + perheight * (i + 1), this.bPaint); 
            canvas.drawText(textList[i], Math.abs(width - mBitmapRect.width()) /2, top + perheight * (i + 1), this.fPaint); 
        } 
    } 
      
    private void drawLeft(Canvas canvas) 
    { 
    	Paint.FontMetrics fontMetrics = this.basePaint.getFontMetrics();
    	// The icon sits at the left edge, vertically centered; the text starts after the icon's
    	// width with top-aligned baselines.
    	canvas.drawBitmap(this.drawable.getBitmap(), 0, Math.abs(this.drawable.getIntrinsicHeight() - mBitmapRect.height()) /2, new Paint());


    	float perheight = 0 - fontMetrics.ascent;
        for(int i = 0; i < textList.length; i ++){ 
            canvas.drawText(textList[i], this.drawable.getIntrinsicWidth(), perheight * (i + 1), this.bPaint); 
            canvas.drawText(textList[i], this.drawable.getIntrinsicWidth(), perheight * (i + 1), this.fPaint); 
        } 
    } 
      
    private void drawRight(Canvas canvas) 
    { 
    	Paint.FontMetrics fontMetrics = this.basePaint.getFontMetrics();
    	// Pins the icon to the right edge, vertically centered, while the text starts at x 0.
    	canvas.drawBitmap(this.drawable.getBitmap(), mBitmapRect.width() - this.drawable.getIntrinsicWidth(), Math.abs(this.drawable.getIntrinsicHeight() - mBitmapRect.height()) /2, new Paint());


    	float perheight = 0 - fontMetrics.ascent;
        for(int i = 0; i < textList.length; i ++){ 
            canvas.drawText(textList[i], 0, perheight * (i + 1), this.bPaint);
            canvas.drawText(textList[i], 0, perheight * (i + 1), this.fPaint); 
        } 
    } 
      
    // »ñµÃ×ÖºÅ¸ß¶È 
    public int getTextHeight() 
    { 
    	android.graphics.Paint.FontMetrics fontMetrics = this.basePaint.getFontMetrics();
        // Truncated to int; createBitmap multiplies this by the line count.
        return (int)(fontMetrics.descent - fontMetrics.ascent);
    } 
      
    // »ñµÃ×ÖºÅ³¤¶È 
    public int getTextWidth() 
    { 
    	int iRet = 0;
    	if(this.text != null && this.text.length() > 0){
    		int len = 0;
    		String widestText = "";
    		// Picks the line with the most characters, ties keeping the first, not the one with
    		// the largest measured width.
    		for(String item: textList){
    			int tmpText = StringUtils.length(item);
    			if(tmpText > len){
    				len = tmpText;
    				widestText = item;
    			}
    		}
    		float[] widths = new float[widestText.length()]; 
    	    basePaint.getTextWidths(widestText, widths); 
    	    // Each glyph width is rounded up before summing, so the result is never below the
    	    // measured width; widths 6.2, 5.1 and 7.0 give 7 + 6 + 8 = 21.
    	    for (float width : widths) 
    	    { 
    	        iRet += (int)Math.ceil(width); 
    	    } 
    	}
        return iRet; 
    } 
      
    private int getMax(int num1, int num2) 
    { 
        return num1 > num2 ? num1 : num2; 
    } 
      
   public void recycle(){
	   // Needs a prior getTextStrokDrawable call to set the bitmap field; afterwards the bitmap
	   // behind the drawable returned there is unusable.
	   bitmap.recycle();
   }
   
   /**
    * Original unsplit text, read only by getTextWidth to return 0 for null or empty input.
    */
   private String text;
}

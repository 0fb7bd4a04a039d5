/*
 * A SeekBar that draws its current value as text beside the thumb image on every redraw. init
 * reads the text size and thumb image from XML attributes and decodes the image to learn its size.
 * It then pads the view horizontally by half that width. onDraw calls setTextLocation, which
 * builds the label from progress, minValue and unit and picks the offset and baseline for
 * textAlign. onDraw then draws the label at the x given by the progress ratio along the progress
 * drawable.
 */
package com.smarthome.ys.smarthomeapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

public class TextSeekBar extends AppCompatSeekBar {

    /**
     * Each flag uses its own hex digit, so a horizontal and a vertical flag OR together without
     * overlap. setTextLocation matches only the nine exact pairs.
     */
    public static final int TEXT_ALIGN_LEFT                     = 0x00000001;

    public static final int TEXT_ALIGN_RIGHT                    = 0x00000010;
    public static final int TEXT_ALIGN_CENTER_VERTICAL          = 0x00000100;
    public static final int TEXT_ALIGN_CENTER_HORIZONTAL        = 0x00001000;

    public static final int TEXT_ALIGN_TOP                      = 0x00010000;
    public static final int TEXT_ALIGN_BOTTOM                   = 0x00100000;

    /************自定义属性************/

    private String mTitleText;
    private int mTitleTextColor;
    private float mTitleTextSize;
    private int imgResId = R.drawable.grey_circle_big;
    private String unit;

    /**
     * Added to the progress only in the label text; the bar's range and getProgress are unchanged.
     */
    private int minValue=0;


    private float img_width, img_height,numTextWidth;

    Paint paint;


    private Paint.FontMetrics fm;

    private int textAlign;
    //文字竖直位置的基准点高度

    private float textBaselineY;


    //文字水平居中的位置
    private float textCenterX;
    private Bitmap bitmap;
    private Rect rect_seek;

    public TextSeekBar(Context context) {
        this(context,null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        /***********获取自定义属性的值***************/
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextSeekBar,
                defStyleAttr, 0);

        //获取自定义属性和默认值
        int n = a.getIndexCount();
        // getIndexCount covers only attributes actually supplied, so each case runs only when that
        // attribute is set in XML or the style.
        for(int i = 0; i < n; i++){
            int attr = a.getIndex(i);
            switch (attr){
                case R.styleable.TextSeekBar_text_textSize:
                    if(CommonUtil.isPad(getContext())){
                        mTitleTextSize = a.getDimension(attr,
                                15);
                    }else{
                        mTitleTextSize = a.getDimension(attr,
                                12);
                    }

                    break;
                case R.styleable.TextSeekBar_text_textColor:
                    mTitleTextColor = a.getColor(attr, Color.BLACK);
                    break;

                case R.styleable.TextSeekBar_seekBar_imgResId:
                    imgResId=a.getResourceId(attr,R.drawable.grey_circle_big);
                    break;
            }
        }
        a.recycle();


        // Must run after the loop so that a custom seekBar_imgResId is the image measured, and
        // before setPadding, which needs img_width.
        getImgWH();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(mTitleTextSize);
        paint.setColor(Color.BLACK);

        if(CommonUtil.isPad(getContext())){
            // Half the image width, rounded up to whole pixels before integer halving: a 41-pixel
            // image gives 20 on each side. Phones also get 5 pixels at the top and bottom.
            setPadding((int)Math.ceil(img_width)/2,0,(int)Math.ceil(img_width)/2,0);
        }else{
            setPadding((int)Math.ceil(img_width)/2,5,(int)Math.ceil(img_width)/2,5);
        }


        //默认设置文字位置
        this.textAlign = 0x00001100;
    }

    private void getImgWH() {
        bitmap = BitmapFactory.decodeResource(this.getResources(), imgResId);
        img_width = bitmap.getWidth();
        img_height = bitmap.getHeight();
    }

    /**
     * invalidate redraws the label with the new offset.
     */
    public void setMinVal(int min){
        minValue=min;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputes the text and its position on every draw, so a unit set by setUnit appears on
        // the next redraw.
        setTextLocation();
        rect_seek = this.getProgressDrawable().getBounds();
        // Integer arithmetic truncates the result, and max must be non-zero: width 600, progress
        // 30 and max 100 give 180.
        float progressX=rect_seek.width()*this.getProgress()/this.getMax();
        float textY=rect_seek.height()+15;
        float imageCenterX=rect_seek.width()*this.getProgress()/this.getMax()+img_width/2 ;
        // In the centred case, x = progressX + img_width/2 - text width/2, which centres the text
        // half an image to the right of progressX. With progressX 180, img_width 40 and text width
        // 30, the text starts at 185.
        canvas.drawText(mTitleText, progressX + textCenterX - numTextWidth / 2, textBaselineY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Invalidating before SeekBar handles the event makes every touch, drags included, redraw
        // the label.
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 设置文字位置
     */
    private void setTextLocation(){

        fm = paint.getFontMetrics();
       // Integer addition happens before concatenation: progress 30, minValue 16 and unit "°C"
       // give "46°C". With no unit set, the label is "46".
       if(TextUtils.isEmpty(unit)){
           mTitleText = getProgress()+minValue+"";
       }else{
           mTitleText = getProgress()+minValue+unit;
       }

        //求出文字宽度
        numTextWidth = paint.measureText(mTitleText);

        // A value that matches no case leaves textCenterX and textBaselineY at their previous
        // values. In the centred case the baseline is half the image height minus the descent,
        // which puts the glyph bottoms on the image's middle line. For example, height 40 and
        // descent 4 give 16.
        switch(textAlign){

            //左上角
            case (TEXT_ALIGN_LEFT | TEXT_ALIGN_TOP):
                //文字水平居中位置 = 文字水平长度/2
                textCenterX = numTextWidth/2;
                //- 文字竖直位置的基准点高度 = - paint.getFontMetrics().ascent
                textBaselineY = - paint.getFontMetrics().ascent;
                break;

            //上 居中
            case (TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_TOP):
                //文字水平居中位置 = 图片的宽度/2
                textCenterX = img_width/2;
                //文字竖直位置的基准点高度 = - paint.getFontMetrics().ascent
                textBaselineY = - paint.getFontMetrics().ascent;
                break;

            //右上角
            case (TEXT_ALIGN_RIGHT | TEXT_ALIGN_TOP):
                //文字水平居中位置 = 图片的宽度 - 文字水平长度/2
                textCenterX = img_width - numTextWidth/2;
                //文字竖直位置的基准点高度 = - paint.getFontMetrics().ascent
                textBaselineY = - paint.getFontMetrics().ascent;
                break;

            //左 居中
            case (TEXT_ALIGN_LEFT | TEXT_ALIGN_CENTER_VERTICAL):
                //文字水平居中位置 = 文字水平长度/2
                textCenterX = numTextWidth/2;
                // 文字竖直位置的基准点高度 = 图片的高度/2 - paint.getFontMetrics().descent
                textBaselineY = img_height/2 - paint.getFontMetrics().descent;
                break;

            //居中
            case (TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL):
                //文字水平居中位置 = 图片的宽度/2
                textCenterX = img_width/2;
                // 文字竖直位置的基准点高度 = 图片的高度/2 - paint.getFontMetrics().descent
                textBaselineY = img_height/2 - paint.getFontMetrics().descent;
                break;

            //右 居中
            case (TEXT_ALIGN_RIGHT | TEXT_ALIGN_CENTER_VERTICAL):
                //文字水平居中位置 = 图片的宽度 - 文字水平长度/2
                textCenterX = img_width - numTextWidth/2;
                // 文字竖直位置的基准点高度 = 图片的高度/2 - paint.getFontMetrics().descent
                textBaselineY = img_height/2 - paint.getFontMetrics().descent;
                break;

            //左 下
            case (TEXT_ALIGN_LEFT | TEXT_ALIGN_BOTTOM):
                //文字水平居中位置 = 文字水平长度/2
                textCenterX = numTextWidth/2;
                // 文字竖直位置的基准点高度 = 图片的高度 - paint.getFontMetrics().bottom
                textBaselineY = img_height - paint.getFontMetrics().bottom;
                break;

            //下 居中
            case (TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_BOTTOM):
                //文字水平居中位置 = 图片宽度/2
                textCenterX = img_width/2;
                // 文字竖直位置的基准点高度 = 图片的高度 - paint.getFontMetrics().bottom
                textBaselineY = img_height - paint.getFontMetrics().bottom;
                break;

            //右下角
            case (TEXT_ALIGN_RIGHT | TEXT_ALIGN_BOTTOM):
                //文字水平居中位置 = 图片的宽度 - 文字水平长度/2
                textCenterX = img_width - numTextWidth/2;
                // 文字竖直位置的基准点高度 = 图片的高度 - paint.getFontMetrics().bottom
                textBaselineY = img_height - paint.getFontMetrics().bottom;
                break;
        }

    }

}

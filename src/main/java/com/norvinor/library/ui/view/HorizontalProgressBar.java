/*
 * Draws a rounded progress bar for downloading or unpacking, with a moving flicker over the filled
 * part and a centered status text. onMeasure sizes the view, and once it has an area initPaints
 * builds the paints, bounds, flicker image and offscreen bitmap. onDraw then paints the border,
 * the fill, the text in the current color and a white copy of the text clipped to the filled part.
 * A background thread running run() moves flickerX and calls postInvalidate every 20 ms until
 * stopped is set or the thread is interrupted. setProgress and updateProgress ignore input while
 * stopped, and on reaching maxProgress they mark the bar finished, which also stops it until
 * reset.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norvinor.ColorRes;
import com.norvinor.DrawableRes;
import com.norvinor.StyleableIds;
import com.norvinor.library.ui.DisplayUtils;

/**
 * 水平进度条控件
 */
public class HorizontalProgressBar extends View implements Runnable {
    /**
     * SRC_ATOP keeps the flicker only where progressBitmap already has opaque pixels, so it shows
     * over the filled part and not over the empty part.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * View的默认高度，以DP为单位
     */
    private int defaultHeight = 35;
    /**
     * 字号
     */
    private int textSize;
    /**
     * 加载中颜色
     */
    private int loadingColor;
    /**
     * 暂停时颜色
     */
    private int stopColor;
    /**
     * 进度条圆角半径
     */
    private int radius;
    /**
     * 边框宽度
     */
    private int borderWidth;
    /**
     * 画笔相关
     */
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint textPaint;
    /**
     * Rebuilt on every drawProgress call from the latest contents of progressBitmap.
     */
    BitmapShader shader;
    /**
     * 进度条bitmap
     */
    private Bitmap progressBitmap;
    /**
     * 画布，配合bitmap使用
     */
    private Canvas progressCanvas;
    /**
     * 闪光效果bitmap
     */
    private Bitmap flickerBitmap;

    /**
     * 当前进度
     */
    private float progress;
    /**
     * 进度最大值
     */
    private float maxProgress = 100;
    /**
     * 当前颜色
     */
    private int currentColor;
    /**
     * 闪光图片的横坐标
     */
    private float flickerX;

    /**
     * 画矩形用的参数
     */
    private RectF bounds;
    /**
     * 文字
     */
    private String progressText;
    private Rect textBounds;
    /**
     * 动画线程
     */
    private Thread animThread;
    /**
     * 当前进度是否为下载进度
     */
    private boolean downloading = true;
    /**
     * 是否已经处于暂停状态
     */
    private boolean stopped;
    /**
     * 是否已经下载完成
     */
    private boolean finished;

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * 画边框
     */
    private void drawBorder(Canvas canvas) {
        borderPaint.setColor(currentColor);
        canvas.drawRoundRect(bounds, radius, radius, borderPaint);
    }

    /**
     * 画被进度覆盖部分的白色文字
     */
    private void drawOverlayText(Canvas canvas) {
        final int textWidth = textBounds.width();
        // Centers the text horizontally with an integer halving; for example, width 300 and text
        // width 100 give textX 100.
        float textX = (getMeasuredWidth() - textWidth) >> 1;
        // Right edge of the fill in pixels; progress 50 of 100 on a width of 300 gives 150.
        float fillEndX = progress / maxProgress * getMeasuredWidth();
        // Only when the fill has reached past the start of the text does any part of it need to be
        // white.
        if (fillEndX > textX) {
            textPaint.setColor(Color.WHITE);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Baseline that centers the text's font box vertically in the view; it is the same
            // formula drawText uses, so the two copies line up.
            float textY = (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom + (getMeasuredHeight() >> 1);
            // 裁剪文字显示
            canvas.save();
            // Limits the white copy to the filled width; with textX 100 and fillEndX 150, pixels
            // 100 to 150 are white and the rest stays in currentColor from drawText.
            canvas.clipRect(textX, 0, Math.min(fillEndX, textX + 1.1f * textWidth), getMeasuredHeight());
            canvas.drawText(progressText, textX, textY, textPaint);
            canvas.restore();
        }
    }

    /**
     * 画进度
     */
    private void drawProgress(Canvas canvas) {
        fillPaint.setColor(currentColor);
        float clipX = progress / maxProgress * getMeasuredWidth();
        progressCanvas.save();
        // Colors only the part from 0 to the fill edge; the rest of the bitmap is left as it is.
        progressCanvas.clipRect(0, 0, clipX, getMeasuredHeight());
        progressCanvas.drawColor(currentColor);
        progressCanvas.restore();
        // While stopped the flicker is not composited, so the fill stays a flat color.
        if (!stopped) {
            fillPaint.setXfermode(xfermode);
            progressCanvas.drawBitmap(flickerBitmap, flickerX, 0, fillPaint);
            fillPaint.setXfermode(null);
        }
        shader = new BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        // Drawing the bitmap through the shader inside the rounded rect gives the fill rounded
        // corners; CLAMP repeats the edge pixels where bounds exceed the bitmap.
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
    }

    /**
     * 画文字
     */
    private void drawText(Canvas canvas) {
        textPaint.setColor(currentColor);
        // Must run before drawOverlayText, because that method reuses the progressText and
        // textBounds set here.
        progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);

        final int textWidth = textBounds.width();

        float textX = (getMeasuredWidth() - textWidth) >> 1;

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textY = (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom + (getMeasuredHeight() >> 1);

        canvas.drawText(progressText, textX, textY, textPaint);
    }

    /**
     * 初始化画笔等一些参数
     */
    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        // Inset by borderWidth on every side so the stroke lies inside the view.
        bounds = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);
        if (stopped)
            currentColor = stopColor;
        else
            currentColor = loadingColor;

        flickerBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.flicker);
        // Starts the flicker fully left of the view so it slides in from the edge.
        flickerX = -flickerBitmap.getWidth();

        // Needs the measured size, which is why initPaints is only reached from onMeasure.
        createBitmaps();
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.HorizontalProgressBar);
        try {
            // Defaults are 14dp text, radius 3dp and border 1dp, each converted to pixels and
            // truncated to int.
            textSize = (int) typedArray.getDimension(StyleableIds.HorizontalProgressBar_textSize, DisplayUtils.dpToPx(14));
            loadingColor = typedArray.getColor(StyleableIds.HorizontalProgressBar_loadingColor, ContextCompat.getColor(getContext(), ColorRes.text_title_normal));
            stopColor = typedArray.getColor(StyleableIds.HorizontalProgressBar_stopColor, ContextCompat.getColor(getContext(), ColorRes.text_title_normal));
            radius = (int) typedArray.getDimension(StyleableIds.HorizontalProgressBar_radius, DisplayUtils.dpToPx(3));
            borderWidth = (int) typedArray.getDimension(StyleableIds.HorizontalProgressBar_borderWidth, DisplayUtils.dpToPx(1));
        } finally {
            // Recycled in finally so the array is released even if reading an attribute throws.
            typedArray.recycle();
        }
    }

    /**
     * 根据当前状态，得到进度文字
     */
    private String getProgressText() {
        // Finished wins over stopped; otherwise the text is the phase label plus progress with two
        // decimals, for example 42.5 while downloading gives 下载中42.50%.
        if (finished)
            return "下载完成";
        else if (stopped)
            return "继续";
        else
            return (downloading ? "下载中" : "解压中") + String.format("%.2f", progress) + "%";
    }

    private void createBitmaps() {
        // Every call also starts another animation thread, in place of the one before.
        progressBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
        progressCanvas = new Canvas(progressBitmap);
        if (animThread != null) {
            animThread.interrupt();
        }
        animThread = new Thread(this);
        animThread.start();
    }

    /**
     * Sets finished first so the next draw shows the completion text, then setStop switches to the
     * stop color and interrupts the thread.
     */
    public void markFinished() {
        finished = true;
        setStop(true);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * 恢复初始状态
     */
    public void reset() {
        // setStop(true) interrupts the running thread first; stopped is then cleared directly so
        // no extra thread starts, and createBitmaps gives a fresh bitmap and one new thread.
        // flickerBitmap must already exist, so this needs a prior measure.
        setStop(true);
        progress = 0;
        finished = false;
        stopped = false;
        currentColor = loadingColor;
        progressText = "";
        flickerX = -flickerBitmap.getWidth();
        createBitmaps();
    }

    public void updateProgress(float progress, boolean isDownloading) {
        // The phase flag is stored even when stopped, though no redraw follows in that case.
        downloading = isDownloading;
        if (!stopped) {
            // Values at or above maxProgress are clamped; for example 120 becomes 100 and finishes
            // the bar.
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                this.progress = maxProgress;
                markFinished();
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Border first, then fill over it, then the colored text and finally the white clipped
        // copy on top.
        drawBorder(canvas);
        drawProgress(canvas);
        drawText(canvas);
        drawOverlayText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        // AT_MOST, as with wrap_content, gives the default 35dp; EXACTLY and UNSPECIFIED take the
        // spec size; width always takes the spec size.
        switch (heightMode) {
            default:
                break;
            case MeasureSpec.AT_MOST:
                height = DisplayUtils.dpToPx(defaultHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        setMeasuredDimension(widthSize, height);
        // Paints, bitmaps and bounds need the measured size, so they are built at the first
        // measure that gives the bar an area, and built again whenever that size changes.
        if (widthSize > borderWidth && height > borderWidth && (progressBitmap == null
                || progressBitmap.getWidth() != widthSize - borderWidth || progressBitmap.getHeight() != height - borderWidth)) {
            initPaints();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation thread, which would otherwise keep looping after the screen is gone.
        if (animThread != null) {
            animThread.interrupt();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        // Read once, so the wrap position is fixed for the life of this thread.
        final int flickerWidth = flickerBitmap.getWidth();
        try {
            while (!stopped && !animThread.isInterrupted()) {
                // Moves 5dp per 20 ms tick, about 250dp per second.
                flickerX += DisplayUtils.dpToPx(5);
                float clipX = progress / maxProgress * getMeasuredWidth();
                // Wraps back to the left once the flicker reaches the fill edge; at progress 0 the
                // edge is 0, so every tick resets it.
                if (flickerX >= clipX)
                    flickerX = -flickerWidth;
                // postInvalidate is used because this runs off the UI thread.
                postInvalidate();
                Thread.sleep(20);

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setProgress(float progress) {
        if (!stopped) {
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                this.progress = maxProgress;
                markFinished();
            }
            invalidate();
        }
    }

    public void setStop(boolean stop) {
        stopped = stop;
        // Stopping changes the color and ends the flicker thread; resuming starts a new thread on
        // each call.
        if (stop) {
            currentColor = stopColor;
            // No thread runs before the first measure.
            if (animThread != null) {
                animThread.interrupt();
            }
        } else {
            currentColor = loadingColor;
            animThread = new Thread(this);
            animThread.start();
        }
        invalidate();
    }
}

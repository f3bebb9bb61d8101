/*
 * Square image view that shows a background taken from a CheckOperateButtonBean and, when the bean
 * is checked, draws a tick in its lower-right quarter; setOperateButtonBean must run before the
 * first draw, because onDraw reads the bean without a null check.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvinor.DrawableRes;
import com.norvinor.library.bean.CheckOperateButtonBean;

/**
 * 选择框
 */
@SuppressLint("ViewConstructor")
public class CheckOperateView extends AppCompatImageView {

    private CheckOperateButtonBean bean;

    private Rect dstRect = new Rect();
    private Bitmap tickBitmap;
    private Rect srcRect = new Rect();

    public CheckOperateView(Context context) {
        super(context);
        loadTickBitmap();
    }

    private void loadTickBitmap() {
        tickBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.tick);
        // The source rect covers the whole tick bitmap, so the full image gets scaled into
        // dstRect.
        srcRect.set(0, 0, tickBitmap.getWidth(), tickBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bean.isChecked()) {
            // For a 100x100 view this gives (50,50,100,100), the bottom-right quarter.
            dstRect.set(getWidth() / 2, getHeight() / 2, getWidth(), getHeight());
            canvas.drawBitmap(tickBitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: a width of 120 px gives a 120x120 view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    public void setOperateButtonBean(CheckOperateButtonBean bean) {
        this.bean = bean;
        setImageResource(bean.getNormalBgResId());
    }
}

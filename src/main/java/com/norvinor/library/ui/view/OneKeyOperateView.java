/*
 * Shows the key image for one one-key operation and, in advanced mode, a small down or up label
 * over the image's bottom-right corner. setOperate and setImage both look up the image by key id
 * through OperateManager2, and onDraw paints the label that setOperate chose. The view is always
 * square, sized from the width it is given.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvinor.ColorRes;
import com.norvinor.StringRes;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.ui.DisplayUtils;

@SuppressLint("ViewConstructor")
public class OneKeyOperateView extends AppCompatImageView {//ImageView
    private String text;
    private Paint textPaint;
    private int textPadding;

    public OneKeyOperateView(Context context) {
        super(context);
    }

    /**
     * A null operate clears both the label and the image. With advancedMode false there is never a
     * label. An action not listed below keeps the label from the previous call.
     */
    public void setOperate(OneKeyOperate operate, boolean advancedMode) {
        if (operate == null) {
            text = null;
            setImageDrawable(null);
            return;
        }
        if (advancedMode) {
            switch (operate.getAction()) {
                case DOWN:
                    text = getResources().getString(StringRes.one_key_action_down);
                    break;
                case UP:
                    text = getResources().getString(StringRes.one_key_action_up);
                    break;
                case SEND:
                    text = null;
                    break;
                default:
                    break;
            }
        } else {
            text = null;
        }
        //显示大图
        String keyId = operate.getKeyId();
        // A result of -1 means the key has no image, and the current drawable is then left
        // unchanged.
        int resId = OperateManager2.getInstance().getButtonResId(keyId);
        if (resId != -1) {
            setImageResource(resId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The paint and padding are built on the first draw that has a label, then reused.
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(getResources().getColor(ColorRes.text_bottom_btn));
            textPaint.setTextSize(DisplayUtils.spToPx(9.0F));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPadding = DisplayUtils.dpToPx(4.0F);
        }
        float width = textPaint.measureText(text);
        // The label is right-aligned, using half the padding as margin. With padding 8 px, view
        // size 100 and text width 30, x is 100 - 30 - 4 = 66 and the baseline y is 100 - 8 = 92.
        float x = getWidth() - width - (textPadding >> 1);
        float y = getHeight() - textPadding;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height copies the width and ignores the height spec.
        setMeasuredDimension(w, w);//宽高相等
    }

    public void setImage(String keyId) {
        //显示大图
        int resId = OperateManager2.getInstance().getButtonResId(keyId);
        if (resId != -1) {
            setImageResource(resId);
        }
    }
}

/*
 * Draws one on-screen virtual button from its bean and turns touch or gamepad presses into
 * callbacks on the listener held by OperateManager2. A press records the pointer id and redraws
 * with the pressed bitmap. It then either starts a repeating burst through the Handler or sends
 * one click. A release restores the normal bitmap, cancels the repeat and sends a release.
 * Visibility and paint alpha follow the bean, the manager's editing state and the operate model.
 * In editing mode, marker icons are drawn over the button. The layout size and the centred button
 * rectangle both come from the bean.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.norvinor.DrawableRes;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.CombOperateButtonBean;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.listener.OperateButtonListener;
import com.norvinor.library.listener.OperateTouchListener;

import java.util.List;

/**
 * 虚拟按钮
 */
@SuppressLint("ViewConstructor")
public class ClickOperateButtonView extends View implements OperateButtonListener {
    private ClickOperateButtonBean operateButtonBean;
    private Paint basePaint;
    private Bitmap normalBitmap;
    private Bitmap pressBitmap;
    private final Rect boundsRect = new Rect();
    private final Rect viewRect = new Rect();
    private final Rect normalSrcRect = new Rect();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * repeated clicks run on that thread. startBurst recreates it if it is null.
     */
    private Handler handler = new Handler();
    /**
     * Index passed to every repeated click. startBurst sets it from the press index or play
     * offset.
     */
    private int repeatIndex;

    private Bitmap locBitmap;
    private Paint iconPaint;

    private final Rect locSrcRect = new Rect();
    /**
     * SRC_IN keeps only the icon's shape and fills it with the manager's colour. The colour is
     * read once when the view is built, so a later change to the manager's colour does not reach
     * an existing view.
     */
    private final PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(
            OperateManager2.getInstance().getLocNormalColor(), PorterDuff.Mode.SRC_IN
    );
    private final PorterDuffColorFilter pressedFilter = new PorterDuffColorFilter(
            OperateManager2.getInstance().getLocSelectedColor(), PorterDuff.Mode.SRC_IN
    );
    private Paint overlayPaint;
    private Bitmap burstBitmap;
    private final Rect burstSrcRect = new Rect();
    private Bitmap hideBitmap;
    private final Rect hideSrcRect = new Rect();

    public ClickOperateButtonView(Context context, ClickOperateButtonBean operateButtonBean) {
        super(context);
        this.operateButtonBean = operateButtonBean;
        initView();
    }

    /**
     * Sends a burst click, then re-posts itself after the manager's burst period. Clicks therefore
     * keep coming once per period until stopRepeat removes the pending post. The first click comes
     * when the Handler runs the initial post.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchClick(true, repeatIndex);
            if (handler != null) {
                handler.postDelayed(this, OperateManager2.getInstance().getBurstPeriod());
            }
        }
    };

    private void stopRepeat() {
        if (handler != null) {
            handler.removeCallbacks(repeatRunnable);
        }
    }

    /**
     * pointerId -1 means not held; any other value (a touch pointer, or -2 for a gamepad) shows
     * the pressed image. Both images use the source rectangle measured from the normal bitmap.
     */
    private void drawButtonBitmap(Canvas canvas) {
        Bitmap bitmap = pointerId == -1 ? normalBitmap : pressBitmap;
        canvas.drawBitmap(bitmap, normalSrcRect, boundsRect, this.basePaint);
    }

    private void initView() {
        createPaints();
        loadNormalBitmaps();
        updateVisibility();
    }

    /**
     * Each bitmap is decoded only while its field is still null, so repeated calls do not decode
     * again.
     */
    private void loadNormalBitmaps() {
        if (normalBitmap == null) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), operateButtonBean.getNormalBgResId());
            normalSrcRect.set(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
        }
        if (pressBitmap == null) {
            pressBitmap = BitmapFactory.decodeResource(getResources(), operateButtonBean.getPressBgResId());
        }
    }

    /**
     * The marker icons are decoded lazily, on the first draw in editing mode, so views that are
     * never drawn while editing never load them.
     */
    private void loadIconBitmaps() {
        if (locBitmap == null) {
            locBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.operate_loc);
            locSrcRect.set(0, 0, locBitmap.getWidth(), locBitmap.getHeight());
        }
        if (burstBitmap == null) {
            burstBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.operate_burst);
            burstSrcRect.set(0, 0, burstBitmap.getWidth(), burstBitmap.getHeight());
        }
        if (hideBitmap == null) {
            hideBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.operate_hide);
            hideSrcRect.set(0, 0, hideBitmap.getWidth(), hideBitmap.getHeight());
        }
    }

    private void createPaints() {
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
    }

    /**
     * Buttons with burst on send nothing here, because the repeating task started by startBurst
     * produces their clicks. Every other button gets exactly one click per press.
     */
    private void sendSingleClick(boolean isBurst, int index) {
        if (OperateManager2.getInstance().getCallback() == null) {
            return;
        }
        if (operateButtonBean != null) {
            if (operateButtonBean instanceof BurstOperateButtonBean) {
                if (((BurstOperateButtonBean) operateButtonBean).isBurst()) {
                    return;
                }
            }
            dispatchClick(isBurst, index);
        }
    }

    /**
     * Posts the repeat only when the bean is a burst bean with burst on. Even the first click
     * comes from the posted task, not from a direct call.
     */
    private void startBurst(int index) {
        if (OperateManager2.getInstance().getCallback() == null) {
            return;
        }
        if (operateButtonBean != null) {
            if (operateButtonBean instanceof BurstOperateButtonBean) {
                if (((BurstOperateButtonBean) operateButtonBean).isBurst()) {
                    if (handler == null) handler = new Handler();
                    repeatIndex = index;
                    handler.post(repeatRunnable);
                }
            }
        }
    }

    @Override
    public void reset() {
        updateVisibility();
        invalidate();
    }

    @Override
    public void onPress(int pointerId, float rawX, float rawY) {
        // The pointer id is stored before invalidate so the next draw picks the pressed bitmap.
        // Touch presses always use index 0, and the single click is sent with isBurst false.
        this.pointerId = pointerId;
        invalidate();
        startBurst(0);
        sendSingleClick(false, 0);
    }

    /**
     * 手柄按下：pointerId -2 表示由手柄（而非触摸）按住
     */
    public void press(boolean isBurst, int playOffset) {
        this.pointerId = -2;
        invalidate();
        // playOffset serves as the index for both the repeated clicks and the single click.
        startBurst(playOffset);
        sendSingleClick(isBurst, playOffset);
    }

    @Override
    public void onMove(int pointerId, float rawX, float rawY) {
        // Moves across buttons are handled by OperateLayout.
    }

    @Override
    public void onRelease(int pointerId, float rawX, float rawY) {
        // Setting -1 restores the normal bitmap. The repeat is removed before the release is
        // dispatched, so no further burst click is posted after this point.
        this.pointerId = -1;
        invalidate();
        stopRepeat();
        dispatchRelease(0);
    }

    /**
     * 手柄松开
     */
    public void release(int playOffset) {
        this.pointerId = -1;
        invalidate();
        stopRepeat();
        dispatchRelease(playOffset);
    }

    /**
     * Does nothing when no callback is registered. Comb buttons pass their sub-button beans as an
     * array, one-key buttons pass their operate list through onOneKeyClick, and any other bean is
     * passed as itself.
     */
    public void dispatchClick(boolean isBurst, int index) {
        OperateTouchListener callback = OperateManager2.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        if (operateButtonBean instanceof CombOperateButtonBean) {
            BurstOperateButtonBean[] defArray = new BurstOperateButtonBean[0];
            callback.onButtonClick(this, index, isBurst,
                    ((CombOperateButtonBean) operateButtonBean).getBurstOperateButtonBeans().toArray(defArray)
            );
        } else if (operateButtonBean instanceof OneKeyOperateButtonBean) {
            List<OneKeyOperate> operates = ((OneKeyOperateButtonBean) operateButtonBean).getOperates();
            callback.onOneKeyClick(this, index, (OneKeyOperateButtonBean) operateButtonBean, operates);
        } else {
            callback.onButtonClick(this, index, isBurst, operateButtonBean);
        }
    }

    @Override
    public BaseOperateButtonBean getOperateButtonBean() {
        return operateButtonBean;
    }

    public void updateVisibility() {
        if (operateButtonBean == null) return;
        // The view is GONE only outside editing, when the bean is marked not shown or the operate
        // model is TOUCH. While editing, every button stays visible.
        boolean invisible = !OperateManager2.getInstance().isEditing() &&
                (!operateButtonBean.isShow() || OperateManager.getOperateModel() == OperateModel.TOUCH);
        setVisibility(invisible ? GONE : VISIBLE);
        // The bean's alpha applies only to the button image. Overlay and icon paints keep full
        // opacity.
        basePaint.setAlpha(operateButtonBean.getAlpha255());
    }

    /**
     * -1 when not held, -2 when held by a gamepad, otherwise the touch pointer id from onPress.
     */
    private int pointerId = -1;

    public int getPointerId() {
        return pointerId;
    }

    /**
     * One-key buttons send no release at all. For the others, the isBurst flag comes from the
     * bean's current burst setting, not from the isBurst given at press time.
     */
    public void dispatchRelease(int index) {
        OperateTouchListener callback = OperateManager2.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        if (operateButtonBean instanceof CombOperateButtonBean) {
            BurstOperateButtonBean[] defArray = new BurstOperateButtonBean[0];
            BurstOperateButtonBean[] beans = ((CombOperateButtonBean) operateButtonBean).getBurstOperateButtonBeans().toArray(defArray);
            callback.onButtonRelease(this, index, ((CombOperateButtonBean) operateButtonBean).isBurst(), beans);
        } else if (!(operateButtonBean instanceof OneKeyOperateButtonBean)) {
            boolean isBurst = operateButtonBean instanceof BurstOperateButtonBean && ((BurstOperateButtonBean) operateButtonBean).isBurst();
            callback.onButtonRelease(this, index, isBurst, operateButtonBean);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending repeat keeps the Handler from posting clicks after the view has
        // left the window.
        stopRepeat();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawButtonBitmap(canvas);
        // Outside editing, only the button image is drawn.
        if (!OperateManager2.getInstance().isEditing()) {
            return;
        }
        loadIconBitmaps();
        if (operateButtonBean instanceof BurstOperateButtonBean) {
            BurstOperateButtonBean bean = (BurstOperateButtonBean) operateButtonBean;
            if (bean.isBurst()) {
                canvas.drawBitmap(burstBitmap, burstSrcRect, viewRect, overlayPaint);
            }
        }
        if (!operateButtonBean.isShow()) {
            canvas.drawBitmap(hideBitmap, hideSrcRect, viewRect, overlayPaint);
        }
        // Selected beans tint the location icon with the selected colour, others with the normal
        // colour. Like the other markers, the icon is stretched over the whole view.
        iconPaint.setColorFilter(operateButtonBean.isSelected() ? pressedFilter : normalFilter);
        canvas.drawBitmap(locBitmap, locSrcRect, viewRect, iconPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always the bean's pixel width and
        // height.
        setMeasuredDimension(operateButtonBean.getWidthPx(), operateButtonBean.getHeightPx());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect.set(0, 0, w, h);
        // Centres the button image. For w 100 and bitmap width 60, left is 20 and the right edge
        // is 100 - 20 = 80. For w 101, left is still 20 but the right edge is 81, so an odd gap
        // widens the image by one pixel.
        int left = (w - operateButtonBean.getBtnBitmapWidthPX()) / 2;
        int top = (h - operateButtonBean.getBtnBitmapHeightPX()) / 2;
        boundsRect.set(left, top, w - left, h - top);
    }
}

/*
 * Abstract joystick view built on a RockerOperateButtonBean: its size comes from the bean, and
 * whether it shows comes from OperateManager2's editing flag and OperateManager's operate model.
 * Outside editing it draws nothing itself; while editing it draws a location marker tinted by the
 * bean's selection state and, for hidden buttons, a hide marker under it. It holds the callback
 * mode, direction mode, current direction, a pointer id and three optional listener kinds, which
 * subclasses drive through notifyStart, notifyDirection and notifyFinish. notifyStart resets the
 * direction to center, and notifyFinish reports the last direction before resetting it.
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
import android.view.View;

import com.norvinor.DrawableRes;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.listener.OperateButtonListener;

@SuppressLint("ViewConstructor")
public abstract class RockerButtonView extends View implements OperateButtonListener {
    protected RockerOperateButtonBean bean;
    protected OnAngleChangeListener angleListener;
    protected OnDirectionChangeListener directionListener;
    protected OnAxisChangeListener axisListener;
    /**
     * 触发回调的方式
     */
    protected CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    /**
     * 方向模式
     */
    protected DirectionMode directionMode = DirectionMode.DIRECTION_8;
    /**
     * 摇杆方向
     */
    protected Direction direction = Direction.DIRECTION_CENTER;
    /**
     * 操作按钮
     */
    private Bitmap locBitmap;
    private Rect viewRect = new Rect();
    private Rect locRect = new Rect();
    /**
     * Both tint colours are read once, when the view is built; SRC_IN keeps the marker bitmap's
     * shape but paints it in the given colour.
     */
    private PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(OperateManager2.getInstance().getLocNormalColor(), PorterDuff.Mode.SRC_IN);
    private PorterDuffColorFilter selectedFilter = new PorterDuffColorFilter(OperateManager2.getInstance().getLocSelectedColor(), PorterDuff.Mode.SRC_IN);
    private Paint iconPaint;
    /**
     * 隐藏图标
     */
    protected Paint hidePaint;
    private Bitmap hideBitmap;
    private Rect hideRect = new Rect();

    /**
     * 触点id
     */
    protected int pointerId = -1;

    public RockerButtonView(Context context, RockerOperateButtonBean bean) {
        super(context);
        this.bean = bean;
        init();
    }

    private void init() {
        initPaints();
    }


    /**
     * Decoded lazily on the first editing draw; the null checks keep later draws from decoding
     * again, and each source rect covers its whole bitmap.
     */
    private void loadBitmaps() {
        if (locBitmap == null) {
            locBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.operate_loc);
            locRect.set(0, 0, locBitmap.getWidth(), locBitmap.getHeight());
        }
        if (hideBitmap == null) {
            hideBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.operate_hide);
            hideRect.set(0, 0, hideBitmap.getWidth(), hideBitmap.getHeight());
        }
    }

    private void initPaints() {
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        hidePaint = new Paint();
        hidePaint.setAntiAlias(true);
    }

    @Override
    public void reset() {
        updateVisibility();
        invalidate();
    }

    @Override
    public BaseOperateButtonBean getOperateButtonBean() {
        return bean;
    }

    public int getPointerId() {
        return pointerId;
    }

    public void updateVisibility() {
        if (bean == null) {
            return;
        }
        // While editing the view is always VISIBLE; otherwise it is GONE if the bean is hidden or
        // the model is TOUCH, e.g. a shown bean under a non-touch model stays VISIBLE.
        setVisibility(!OperateManager2.getInstance().isEditing() && (!bean.isShow() || OperateManager.getOperateModel() == OperateModel.TOUCH) ? GONE : VISIBLE);
    }

    /**
     * 设置方向监听
     *
     * @param mode     方向
     * @param listener 监听器
     */
    public void setDirectionConfig(DirectionMode mode, OnDirectionChangeListener listener) {
        directionMode = mode;
        directionListener = listener;
    }

    /**
     * 配置摇杆
     *
     * @param callBackMode      回调方式
     * @param directionMode     方向
     * @param directionListener 方向监听
     * @param axisListener      轴监听
     */
    public void configure(CallBackMode callBackMode, DirectionMode directionMode, OnDirectionChangeListener directionListener, OnAxisChangeListener axisListener) {
        // All four values are overwritten, so passing null clears that listener; the angle
        // listener is left unchanged.
        this.callBackMode = callBackMode;
        this.directionMode = directionMode;
        this.directionListener = directionListener;
        this.axisListener = axisListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With editing off, onDraw draws nothing beyond super.onDraw.
        if (OperateManager2.getInstance().isEditing()) {
            loadBitmaps();
            // Both markers are stretched to the full view bounds.
            viewRect.set(0, 0, getWidth(), getHeight());
            // The hide marker is drawn first, so the location marker is painted over it.
            if (!bean.isShow()) {
                //隐藏圆
                canvas.drawBitmap(hideBitmap, hideRect, viewRect, hidePaint);
            }
            iconPaint.setColorFilter(bean.isSelected() ? selectedFilter : normalFilter);
            canvas.drawBitmap(locBitmap, locRect, viewRect, iconPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is always the bean's pixel width and height.
        setMeasuredDimension(bean.getWidthPx(), bean.getHeightPx());
    }

    /**
     * 回调方向改变
     *
     * @param direction 方向
     */
    protected void notifyDirection(Direction direction) {
        // Reading the field into a local makes the null check and the call use the same listener.
        final OnDirectionChangeListener listener = directionListener;
        if (listener != null) {
            listener.direction(direction, bean);
        }
    }

    /**
     * Listeners are told in the order angle, axis, direction, and the direction listener gets the
     * direction in effect before the reset below.
     */
    protected void notifyFinish() {
        final OnAngleChangeListener angleChangeListener = angleListener;
        if (angleChangeListener != null) {
            angleChangeListener.onFinish(bean);
        }
        final OnAxisChangeListener axisChangeListener = axisListener;
        if (axisChangeListener != null) {
            axisChangeListener.onFinish(bean);
        }
        final OnDirectionChangeListener listener = directionListener;
        if (null != listener) {
            listener.onFinish(direction, bean);
        }
        // After this reset, onDraw shows the idle state.
        direction = Direction.DIRECTION_CENTER;
    }

    protected void notifyStart() {
        // Each gesture starts from center, whatever direction the last one ended on.
        direction = Direction.DIRECTION_CENTER;
        final OnAngleChangeListener angleChangeListener = angleListener;
        if (angleChangeListener != null) {
            angleChangeListener.onStart(bean);
        }
        final OnAxisChangeListener axisChangeListener = axisListener;
        if (axisChangeListener != null) {
            axisChangeListener.onStart(bean);
        }
        final OnDirectionChangeListener listener = directionListener;
        if (null != listener) {
            listener.onStart(bean);
        }
    }

    public void setCallBackMode(CallBackMode callBackMode) {
        this.callBackMode = callBackMode;
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.angleListener = listener;
    }

    public void setOnShakeListener(OnDirectionChangeListener listener) {
        // The shake listener is just the direction listener with 8-direction mode, so this
        // replaces any direction mode or listener set earlier.
        setDirectionConfig(DirectionMode.DIRECTION_8, listener);
    }

    /**
     * 回调方式
     */
    public enum CallBackMode {
        CALL_BACK_MODE_MOVE,            //触点每移动一次，回调一次
        CALL_BACK_MODE_STATE_CHANGE     //摇杆方向健状态变化时回调
    }

    /**
     * 方向模式
     */
    public enum DirectionMode {
        DIRECTION_2_HORIZONTAL,        //水平方向两个方向
        DIRECTION_2_VERTICAL,          //垂直方向两个方向
        DIRECTION_4_ROTATE_0,          //四个方向，旋转0°
        DIRECTION_4_ROTATE_45,         //四个方向，旋转45°
        DIRECTION_8                    //八个方向
    }

    public interface OnDirectionChangeListener {
        void onStart(RockerOperateButtonBean bean);

        void onFinish(Direction direction, RockerOperateButtonBean bean);

        void direction(Direction direction, RockerOperateButtonBean bean);
    }

    public interface OnAngleChangeListener {
        void onStart(RockerOperateButtonBean bean);

        void onFinish(RockerOperateButtonBean bean);

        void onAngleChanged(double angle, RockerOperateButtonBean bean);
    }

    public interface OnAxisChangeListener {
        void onStart(RockerOperateButtonBean bean);

        void onFinish(RockerOperateButtonBean bean);

        /**
         * 轴监听
         *
         * @param x    x轴
         * @param y    y轴
         * @param bean 摇杆数据
         */
        void axises(float x, float y, RockerOperateButtonBean bean);
    }
}

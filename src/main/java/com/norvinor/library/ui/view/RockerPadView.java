/*
 * Classic joystick view that draws a base bitmap with a smaller knob bitmap over it, and turns
 * each touch position into an angle, axis values of at most 1 in magnitude, and a discrete
 * direction. onSizeChanged sets the center, the base rectangle and the radius that both onMove and
 * onDraw read, so it must run before the first touch or draw. A gesture runs onPress, which
 * records the pointer and reports the start, then onMove for each position, then onRelease, which
 * recenters the knob and reports the finish. The listeners and the direction and callback modes
 * are inherited from RockerButtonView.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.norvinor.DrawableRes;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.RockerOperateButtonBean;

/**
 *  描述: 经典摇杆（底座 + 摇杆头）
 */
@SuppressLint("ViewConstructor")
public class RockerPadView extends RockerButtonView {

    /**
     * 底座 Bitmap
     */
    private Bitmap baseBitmap;

    /**
     * 摇杆头 Bitmap
     */
    private Bitmap knobBitmap;

    /**
     * Source rectangles cover each whole bitmap. The base destination is set on every size change
     * and the knob destination on every draw.
     */
    private final Rect baseSrcRect = new Rect();
    private final Rect knobSrcRect = new Rect();
    private final Rect baseDstRect = new Rect();
    private final Rect knobDstRect = new Rect();

    /**
     * 画笔
     */
    private final Paint paint;

    /**
     * 中心点
     */
    private final Point center;

    /**
     * 底座半径：摇杆头移到底座边缘时轴值为1
     */
    private int radius;

    /**
     * 摇杆头相对中心点的偏移
     */
    private float knobX;
    private float knobY;

    public RockerPadView(Context context, RockerOperateButtonBean operateRockerBean) {
        super(context, operateRockerBean);
        // Decoding comes first so that loadPadBitmaps can size the source rectangles from the
        // decoded bitmaps.
        loadPadBitmaps();
        paint = new Paint();
        paint.setAntiAlias(true);
        center = new Point();
        updateVisibility();
    }

    /**
     * 加载图片资源
     */
    private void loadPadBitmaps() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.rocker_pad_base);
        knobBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.rocker_pad_knob);
        baseSrcRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        knobSrcRect.set(0, 0, knobBitmap.getWidth(), knobBitmap.getHeight());
    }

    @Override
    public void onPress(int pointerId, float rawX, float rawY) {
        this.pointerId = pointerId;
        notifyStart();
        // The press is handled as a first move, so an off-center touch reports angle, axes and
        // possibly a direction at once.
        onMove(pointerId, rawX, rawY);
    }

    @Override
    public void onMove(int pointerId, float rawX, float rawY) {
        // rawX and rawY are in the parent's coordinate space, like CrossRockerView.
        final float deltaX = rawX - getLeft() - center.x;
        final float deltaY = rawY - getTop() - center.y;
        // distance stays in pixels and feeds only the dead-zone test below, while the axes use the
        // normalised deltas.
        final float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Screen y grows downward, so angles grow clockwise: 0 right, 90 down, 270 up.
        double angle = Math.toDegrees(Math.atan2(deltaY, deltaX));
        if (angle < 0) {
            angle += 360.0D;
        }
        if (angleListener != null) {
            angleListener.onAngleChanged(angle, bean);
        }
        // 轴值：按底座半径归一，幅度不超过1
        float axisX = radius > 0 ? deltaX / radius : 0;
        float axisY = radius > 0 ? deltaY / radius : 0;
        // Example: radius 100 and delta (120, 0) give axes (1.2, 0), r 1.2, clamped to (1, 0).
        // Delta (60, 80) gives r 1.0 and is left as it is. Clamping keeps the direction and caps
        // the magnitude.
        final float r = (float) Math.sqrt(axisX * axisX + axisY * axisY);
        if (r > 1) {
            axisX /= r;
            axisY /= r;
        }
        if (axisListener != null) {
            axisListener.axises(axisX, axisY, bean);
        }
        // The knob stops where its edge meets the rim of the base.
        final float travel = radius * (1 - bean.getInnerRockerSizeRatio());
        // Example: radius 100 and inner ratio 0.4 give travel 60. Full deflection puts the knob
        // center 60 px out, and its 40 px half-size reaches the rim at 100.
        knobX = axisX * travel;
        knobY = axisY * travel;
        // 超出经典摇杆触发比例才算方向，否则回到中心
        final Direction zone = distance > OperateManager2.getInstance().getRockerRatio() * radius
                ? directionOf(angle) : Direction.DIRECTION_CENTER;
        // Move mode repeats the current direction on every move; both modes report a change,
        // including the return to the center.
        if (zone != direction || (CallBackMode.CALL_BACK_MODE_MOVE == callBackMode && zone != Direction.DIRECTION_CENTER)) {
            // direction is stored before notifying, so the next move compares against it. In move
            // mode, center is still reported only when it first becomes center.
            direction = zone;
            notifyDirection(zone);
        }
        invalidate();
    }

    @Override
    public void onRelease(int pointerId, float rawX, float rawY) {
        this.pointerId = -1;
        // Zeroing the offset returns the knob to the center on the next draw.
        knobX = 0;
        knobY = 0;
        notifyFinish();
        invalidate();
    }

    /**
     * 按方向模式把角度(0~360)换成方向，分区与十字摇杆相同
     */
    private Direction directionOf(double angle) {
        // angle is in [0, 360), measured clockwise from the right because y grows downward.
        switch (directionMode) {
            case DIRECTION_2_HORIZONTAL:
                // The right half is 270 to 360 together with 0 to 90.
                return angle < 90 || angle >= 270 ? Direction.DIRECTION_RIGHT : Direction.DIRECTION_LEFT;
            case DIRECTION_2_VERTICAL:
                // 0 to 180 is the lower half on screen.
                return angle < 180 ? Direction.DIRECTION_DOWN : Direction.DIRECTION_UP;
            case DIRECTION_4_ROTATE_0: {
                final Direction[] zones = {Direction.DIRECTION_DOWN_RIGHT, Direction.DIRECTION_DOWN_LEFT,
                        Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_UP_RIGHT};
                // 90-degree quadrants start at 0 and give diagonals only. Example: 100 degrees
                // gives index 1, DOWN_LEFT.
                return zones[(int) (angle / 90) % 4];
            }
            case DIRECTION_4_ROTATE_45: {
                final Direction[] zones = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN,
                        Direction.DIRECTION_LEFT, Direction.DIRECTION_UP};
                // Adding 45 centers each 90-degree sector on an axis. Example: 300 gives 345/90 =
                // 3, UP. 350 gives 395/90 = 4, which % 4 wraps to RIGHT.
                return zones[(int) ((angle + 45) / 90) % 4];
            }
            default: {
                final Direction[] zones = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN_RIGHT,
                        Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_LEFT,
                        Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_UP, Direction.DIRECTION_UP_RIGHT};
                // Eight 45-degree sectors, each centered on its direction. Example: 100 gives
                // 122.5/45 = 2, DOWN. 350 gives 372.5/45 = 8, which wraps to RIGHT.
                return zones[(int) ((angle + 22.5) / 45) % 8];
            }
        }
    }

    @Override
    public void updateVisibility() {
        // paint must already exist, so the constructor calls this only after creating it.
        super.updateVisibility();
        final BaseOperateButtonBean bean = this.bean;
        if (null == bean) {
            return;
        }
        // One paint draws both bitmaps, so this alpha dims base and knob together.
        paint.setAlpha(bean.getAlpha255());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(baseBitmap, baseSrcRect, baseDstRect, paint);
        // 摇杆头大小 = 底座 × 内圆占比
        final float ratio = bean.getInnerRockerSizeRatio();
        final int knobHalfWidth = (int) (baseDstRect.width() * ratio / 2);
        final int knobHalfHeight = (int) (baseDstRect.height() * ratio / 2);
        // The knob offset is relative to the center, and the int cast truncates toward zero.
        final int knobCenterX = (int) (center.x + knobX);
        final int knobCenterY = (int) (center.y + knobY);
        knobDstRect.set(knobCenterX - knobHalfWidth, knobCenterY - knobHalfHeight,
                knobCenterX + knobHalfWidth, knobCenterY + knobHalfHeight);
        canvas.drawBitmap(knobBitmap, knobSrcRect, knobDstRect, paint);
        // The superclass draws after both bitmaps, so anything it paints lies on top of them.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center.set(w / 2, h / 2);
        // The base is the button bitmap size, centred in the (effective range sized) view.
        final int baseWidth = bean.getBtnBitmapWidthPX();
        final int baseHeight = bean.getBtnBitmapHeightPX();
        // The shorter bitmap side sets the radius. Example: a 200x160 base gives radius 80, so
        // full deflection reaches the shorter edge.
        radius = Math.min(baseWidth, baseHeight) / 2;
        baseDstRect.set(
                center.x - baseWidth / 2,
                center.y - baseHeight / 2,
                center.x + baseWidth / 2,
                center.y + baseHeight / 2
        );
    }
}

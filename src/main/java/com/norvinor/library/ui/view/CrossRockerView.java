/*
 * Turns touches on a cross-shaped rocker into an angle, a pair of axis values and a discrete
 * Direction, and draws a matching pressed image. onPress, onMove and onRelease convert each touch
 * to view-local coordinates. updateRockerPosition then derives a whole-degree angle, sends it to
 * the angle listener, sends a clamped axis pair to the axis listener and maps the angle to a
 * Direction using directionMode and callBackMode. onDraw picks one of three bitmaps by that
 * direction and rotates it about dstRect's center. center, radius and dstRect are set only in
 * onSizeChanged; before it runs, center is (0,0), radius is 0 and dstRect is empty.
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
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.ui.LogUtils;

/**
 *  描述: 十字摇杆
 */
@SuppressLint("ViewConstructor")
public class CrossRockerView extends RockerButtonView {

    /**
     * 未按下时的 Bitmap
     */
    private Bitmap noneBitmap;

    /**
     * 单方向 Bitmap
     */
    private Bitmap oneDirectionBitmap;

    /**
     * 双方向 Bitmap
     */
    private Bitmap twoDirectionBitmap;

    /**
     * 十字定位确定范围使用
     */
    private int radius;

    /**
     * 源Rect
     */
    private final Rect srcRect = new Rect();

    /**
     * 目标Rect
     */
    private final Rect dstRect = new Rect();

    /**
     * 画笔
     */
    private final Paint paint;

    /**
     * 中心点
     */
    private final Point center;


    /**
     * loadCrossBitmaps runs first so srcRect is sized from the unpressed bitmap, and paint is
     * built before updateVisibility because the override sets the paint's alpha.
     */
    public CrossRockerView(Context context, RockerOperateButtonBean operateRockerBean) {
        super(context, operateRockerBean);
        loadCrossBitmaps();
        paint = new Paint();
        paint.setAntiAlias(true);
        center = new Point();
        updateVisibility();
    }

    /**
     * 计算摇杆坐标，并计算对应的摇杆角度和摇杆位置轴
     *
     * @param centerPoint 以摇杆view为原点的摇杆底座中心点坐标
     * @param rockerPoint 触屏点坐标
     */
    private void updateRockerPosition(Point centerPoint, Point rockerPoint, float radius) {
        // Compute the angle
        float deltaX = (float) rockerPoint.x - centerPoint.x;
        // Screen y grows downward, so a positive deltaY means the touch is below the center.
        float deltaY = (float) rockerPoint.y - centerPoint.y;
        // acos returns only 0 to π, so the sign of deltaY is restored below; a touch exactly on
        // the center gives 0/0, which is NaN, and normalizeAngle then rounds it to angle 0.
        double rad = Math.acos(deltaX / (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY));
        // Worked example: deltaX 0, deltaY -10 (straight up) gives acos(0) = π/2, negated to -π/2,
        // which normalizeAngle turns into 270.
        if (rockerPoint.y < centerPoint.y) {
            // Correct the angle according to the componentY
            rad = -rad;
        }
        // The angle is dispatched before the axes and the direction, so listeners get the angle
        // callback first on each move.
        final double angle = normalizeAngle(rad);
        dispatchAngle(angle);
        dispatchAxes(centerPoint, rockerPoint, radius);
        updateDirection(angle);
        LogUtils.log("OperateCrossRocker", "getRockerPositionPoint: 角度 :" + angle);
    }

    /**
     * 将弧度转换成为角度
     *
     * @param angle 弧度
     *
     * @return 角度
     */
    private double normalizeAngle(double angle) {
        // Math.round yields whole degrees from -179 to 180, so after the shift the result is
        // always 0 to 359. The 22.5-degree boundaries used below therefore fall between integers
        // and are never hit exactly, and every "360 > angle" test holds. Example: -45 becomes 315,
        // and -0.4 rounds to 0.
        double normalisedAngle = Math.round(angle / Math.PI * 180.0);
        if (normalisedAngle < 0) {
            normalisedAngle += 360.0D;
        }
        return normalisedAngle;
    }

    /**
     * 根据角度回调
     *
     * @param angle 当前角度
     */
    private void dispatchAngle(double angle) {
        // The field is copied to a local so that the null check and the call use the same
        // reference.
        final OnAngleChangeListener listener = angleListener;
        if (listener != null) {
            listener.onAngleChanged(angle, bean);
        }
    }

    /**
     * Reports the touch offset scaled by radius and clamped to the unit circle, with x to the
     * right and y downward.
     */
    private void dispatchAxes(Point centerPoint, Point rockerPoint, float radius) {
        final OnAxisChangeListener listener = axisListener;
        if (listener != null) {
            // Worked example: center (100,100), radius 100 and a touch at (150,50) give axisX 0.5
            // and axisY -0.5.
            final float axisX = (rockerPoint.x - centerPoint.x) * 1f / radius;
            final float axisY = (rockerPoint.y - centerPoint.y) * 1f / radius;
            float atan = (float) Math.atan2(axisY, axisX);
            float r2 = (float) Math.sqrt(axisX * axisX + axisY * axisY);
            // Caps the magnitude at 1 while atan2 keeps the direction, so a touch 200 px right of
            // the center with radius 100 gives (2,0), which becomes (1,0). A touch exactly on the
            // center gives atan2(0,0) = 0 and r2 0, so (0,0).
            if (r2 > 1) {
                r2 = 1;
            }
            final float x = r2 * (float) Math.cos(atan);
            final float y = r2 * (float) Math.sin(atan);
            listener.axises(x, y, bean);
        }
    }

    /**
     * 计算并更新当前摇杆View点击角度
     *
     * @param angle 当前摇杆与x轴所在点组成线与x轴形成的角度(0~360)
     */
    private void updateDirection(double angle) {
        // In move mode every call stores the direction and notifies it again, even when it has not
        // changed. Sectors follow the angle convention above, so 0 to 180 is the lower half of the
        // view.
        if (CallBackMode.CALL_BACK_MODE_MOVE == callBackMode) {
            // 移动回调模式
            switch (directionMode) {
                case DIRECTION_2_HORIZONTAL:
                    if ((0 <= angle && 90 > angle) || (270 <= angle && 360 > angle)) {
                        direction = Direction.DIRECTION_RIGHT;
                        notifyDirection(Direction.DIRECTION_RIGHT);
                    } else if (90 <= angle && 270 > angle) {
                        direction = Direction.DIRECTION_LEFT;
                        notifyDirection(Direction.DIRECTION_LEFT);
                    }
                    break;
                case DIRECTION_2_VERTICAL:
                    if (0 <= angle && 180 > angle) {
                        direction = Direction.DIRECTION_DOWN;
                        notifyDirection(Direction.DIRECTION_DOWN);
                    } else if (180 <= angle && 360 > angle) {
                        direction = Direction.DIRECTION_UP;
                        notifyDirection(Direction.DIRECTION_UP);
                    }
                    break;
                // Only diagonals are produced here, one per 90-degree quadrant; for example, 100
                // gives DOWN_LEFT.
                case DIRECTION_4_ROTATE_0:
                    if (0 <= angle && 90 > angle) {
                        direction = Direction.DIRECTION_DOWN_RIGHT;
                        notifyDirection(Direction.DIRECTION_DOWN_RIGHT);
                    } else if (90 <= angle && 180 > angle) {
                        direction = Direction.DIRECTION_DOWN_LEFT;
                        notifyDirection(Direction.DIRECTION_DOWN_LEFT);
                    } else if (180 <= angle && 270 > angle) {
                        direction = Direction.DIRECTION_UP_LEFT;
                        notifyDirection(Direction.DIRECTION_UP_LEFT);
                    } else if (270 <= angle && 360 > angle) {
                        direction = Direction.DIRECTION_UP_RIGHT;
                        notifyDirection(Direction.DIRECTION_UP_RIGHT);
                    }
                    break;
                // Four 90-degree sectors centered on the axes; for example, 300 falls in 225 to
                // 315 and gives UP.
                case DIRECTION_4_ROTATE_45:
                    if ((0 <= angle && 45 > angle) || (315 <= angle && 360 > angle)) {
                        direction = Direction.DIRECTION_RIGHT;
                        notifyDirection(Direction.DIRECTION_RIGHT);
                    } else if (45 <= angle && 135 > angle) {
                        direction = Direction.DIRECTION_DOWN;
                        notifyDirection(Direction.DIRECTION_DOWN);
                    } else if (135 <= angle && 225 > angle) {
                        direction = Direction.DIRECTION_LEFT;
                        notifyDirection(Direction.DIRECTION_LEFT);
                    } else if (225 <= angle && 315 > angle) {
                        direction = Direction.DIRECTION_UP;
                        notifyDirection(Direction.DIRECTION_UP);
                    }
                    break;
                // Eight 45-degree sectors centered on multiples of 45; for example, 30 falls in
                // 22.5 to 67.5 and gives DOWN_RIGHT.
                case DIRECTION_8:
                    if ((0 <= angle && 22.5 > angle) || (337.5 <= angle && 360 > angle)) {
                        direction = Direction.DIRECTION_RIGHT;
                        notifyDirection(Direction.DIRECTION_RIGHT);
                    } else if (22.5 <= angle && 67.5 > angle) {
                        direction = Direction.DIRECTION_DOWN_RIGHT;
                        notifyDirection(Direction.DIRECTION_DOWN_RIGHT);
                    } else if (67.5 <= angle && 112.5 > angle) {
                        direction = Direction.DIRECTION_DOWN;
                        notifyDirection(Direction.DIRECTION_DOWN);
                    } else if (112.5 <= angle && 157.5 > angle) {
                        direction = Direction.DIRECTION_DOWN_LEFT;
                        notifyDirection(Direction.DIRECTION_DOWN_LEFT);
                    } else if (157.5 <= angle && 202.5 > angle) {
                        direction = Direction.DIRECTION_LEFT;
                        notifyDirection(Direction.DIRECTION_LEFT);
                    } else if (202.5 <= angle && 247.5 > angle) {
                        direction = Direction.DIRECTION_UP_LEFT;
                        notifyDirection(Direction.DIRECTION_UP_LEFT);
                    } else if (247.5 <= angle && 292.5 > angle) {
                        direction = Direction.DIRECTION_UP;
                        notifyDirection(Direction.DIRECTION_UP);
                    } else if (292.5 <= angle && 337.5 > angle) {
                        direction = Direction.DIRECTION_UP_RIGHT;
                        notifyDirection(Direction.DIRECTION_UP_RIGHT);
                    }
                    break;
            }
        } else if (CallBackMode.CALL_BACK_MODE_STATE_CHANGE == callBackMode) {
            // In state-change mode each branch also requires the stored direction to differ, so a
            // listener hears a sector only once until the touch enters a different one. When the
            // sector matches but the direction is already stored, the later else-if ranges do not
            // match either, and nothing is changed or notified.
            switch (directionMode) {
                case DIRECTION_2_HORIZONTAL:
                    if (((0 <= angle && 90 > angle) || (270 <= angle && 360 > angle)) && direction != Direction.DIRECTION_RIGHT) {
                        direction = Direction.DIRECTION_RIGHT;
                        notifyDirection(Direction.DIRECTION_RIGHT);
                    } else if (90 <= angle && 270 > angle && direction != Direction.DIRECTION_LEFT) {
                        direction = Direction.DIRECTION_LEFT;
                        notifyDirection(Direction.DIRECTION_LEFT);
                    }
                    break;
                case DIRECTION_2_VERTICAL:
                    // The vertical split is at 180, so a touch level with the center on its right
                    // side, at angle 0, counts as DOWN.
                    if ((0 <= angle && 180 > angle) && direction != Direction.DIRECTION_DOWN) {
                        direction = Direction.DIRECTION_DOWN;
                        notifyDirection(Direction.DIRECTION_DOWN);
                    } else if (180 <= angle && 360 > angle && direction != Direction.DIRECTION_UP) {
                        direction = Direction.DIRECTION_UP;
                        notifyDirection(Direction.DIRECTION_UP);
                    }
                    break;
                case DIRECTION_4_ROTATE_0:
                    // Quadrant boundaries here match the move-mode table above, so both modes
                    // agree on which diagonal a given angle selects.
                    if ((0 <= angle && 90 > angle) && direction != Direction.DIRECTION_DOWN_RIGHT) {
                        direction = Direction.DIRECTION_DOWN_RIGHT;
                        notifyDirection(Direction.DIRECTION_DOWN_RIGHT);
                    } else if ((90 <= angle && 180 > angle) && direction != Direction.DIRECTION_DOWN_LEFT) {
                        direction = Direction.DIRECTION_DOWN_LEFT;
                        notifyDirection(Direction.DIRECTION_DOWN_LEFT);
                    } else if ((180 <= angle && 270 > angle) && direction != Direction.DIRECTION_UP_LEFT) {
                        direction = Direction.DIRECTION_UP_LEFT;
                        notifyDirection(Direction.DIRECTION_UP_LEFT);
                    } else if ((270 <= angle && 360 > angle) && direction != Direction.DIRECTION_UP_RIGHT) {
                        direction = Direction.DIRECTION_UP_RIGHT;
                        notifyDirection(Direction.DIRECTION_UP_RIGHT);
                    }
                    break;
                case DIRECTION_4_ROTATE_45:
                    // Same four axis-centered sectors as in move mode, each gated on the stored
                    // direction.
                    if (
                            ((0 <= angle && 45 > angle) || (315 <= angle && 360 > angle))
                                    && direction != Direction.DIRECTION_RIGHT
                    ) {
                        direction = Direction.DIRECTION_RIGHT;
                        notifyDirection(Direction.DIRECTION_RIGHT);
                    } else if (
                            (45 <= angle && 135 > angle)
                                    && direction != Direction.DIRECTION_DOWN
                    ) {
                        direction = Direction.DIRECTION_DOWN;
                        notifyDirection(Direction.DIRECTION_DOWN);
                    } else if (
                            (135 <= angle && 225 > angle)
                                    && direction != Direction.DIRECTION_LEFT
                    ) {
                        direction = Direction.DIRECTION_LEFT;
                        notifyDirection(Direction.DIRECTION_LEFT);
                    } else if (
                            (225 <= angle && 315 > angle)
                                    && direction != Direction.DIRECTION_UP
                    ) {
                        direction = Direction.DIRECTION_UP;
                        notifyDirection(Direction.DIRECTION_UP);
                    }
                    break;
                case DIRECTION_8:
                    // Same eight sectors as in move mode; the first sector wraps around 0, hence
                    // the two ranges.
                    if (
                            ((0 <= angle && 22.5 > angle) || (337.5 <= angle && 360 > angle))
                                    && direction != Direction.DIRECTION_RIGHT
                    ) {
                        direction = Direction.DIRECTION_RIGHT;
                        notifyDirection(Direction.DIRECTION_RIGHT);
                    } else if (
                            (22.5 <= angle && 67.5 > angle)
                                    && direction != Direction.DIRECTION_DOWN_RIGHT
                    ) {
                        direction = Direction.DIRECTION_DOWN_RIGHT;
                        notifyDirection(Direction.DIRECTION_DOWN_RIGHT);
                    } else if (
                            (67.5 <= angle && 112.5 > angle)
                                    && direction != Direction.DIRECTION_DOWN
                    ) {
                        direction = Direction.DIRECTION_DOWN;
                        notifyDirection(Direction.DIRECTION_DOWN);
                    } else if (
                            (112.5 <= angle && 157.5 > angle)
                                    && direction != Direction.DIRECTION_DOWN_LEFT
                    ) {
                        direction = Direction.DIRECTION_DOWN_LEFT;
                        notifyDirection(Direction.DIRECTION_DOWN_LEFT);
                    } else if (
                            (157.5 <= angle && 202.5 > angle)
                                    && direction != Direction.DIRECTION_LEFT
                    ) {
                        direction = Direction.DIRECTION_LEFT;
                        notifyDirection(Direction.DIRECTION_LEFT);
                    } else if (
                            (202.5 <= angle && 247.5 > angle)
                                    && direction != Direction.DIRECTION_UP_LEFT) {
                        direction = Direction.DIRECTION_UP_LEFT;
                        notifyDirection(Direction.DIRECTION_UP_LEFT);
                    } else if (
                            (247.5 <= angle && 292.5 > angle)
                                    && direction != Direction.DIRECTION_UP
                    ) {
                        direction = Direction.DIRECTION_UP;
                        notifyDirection(Direction.DIRECTION_UP);
                    } else if (
                            (292.5 <= angle && 337.5 > angle)
                                    && direction != Direction.DIRECTION_UP_RIGHT
                    ) {
                        direction = Direction.DIRECTION_UP_RIGHT;
                        notifyDirection(Direction.DIRECTION_UP_RIGHT);
                    }
                    break;
            }
        }
    }

    /**
     * 加载图片资源
     */
    private void loadCrossBitmaps() {
        // 加载背景图片
        noneBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.rocker_cross_none);
        // Each decoded bitmap is held for the life of the view and chosen per frame in onDraw.
        oneDirectionBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.rocker_cross_pressed_one_direction);
        twoDirectionBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.rocker_cross_pressed_two_directions);
        // srcRect is taken from the unpressed bitmap only and is reused when drawing the other two
        // bitmaps, so each of those is drawn from this same rectangle of its own pixels.
        srcRect.set(0, 0, noneBitmap.getWidth(), noneBitmap.getHeight());
    }

    @Override
    public void onPress(int pointerId, float rawX, float rawY) {
        // The pointer is stored and notifyStart runs before onMove, so the start callback precedes
        // the first angle, axis and direction callbacks of a press.
        this.pointerId = pointerId;
        notifyStart();
        onMove(pointerId, rawX, rawY);
    }

    @Override
    public void onMove(int pointerId, float rawX, float rawY) {
        // Subtracting the view's left and top offsets within its parent gives view-local
        // coordinates when rawX and rawY share the parent's origin. The int casts below then
        // truncate the fractions.
        final float x = rawX - getLeft();
        final float y = rawY - getTop();

        updateRockerPosition(
                center,
                new Point((int) x, (int) y),
                radius);
        // Redraws so onDraw shows the image for the direction just computed.
        invalidate();
    }

    @Override
    public void onRelease(int pointerId, float rawX, float rawY) {
        // -1 marks that no pointer is active. Direction is not reset here, so the redraw shows
        // whatever direction is left after notifyFinish.
        this.pointerId = -1;
        notifyFinish();
        invalidate();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // The field is read into a local and checked, since updateVisibility may run when no bean
        // is set.
        final BaseOperateButtonBean bean = this.bean;
        if (null == bean) {
            return;
        }
        // The alpha is applied to the paint, so it affects every bitmap drawn in onDraw.
        paint.setAlpha(bean.getAlpha255());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap bitmap;
        // Any direction not listed, including one set before the first touch, falls to the default
        // and shows the unpressed image.
        switch (direction) {
            default:
                bitmap = noneBitmap;
                break;
            case DIRECTION_RIGHT:
            case DIRECTION_UP:
            case DIRECTION_DOWN:
            case DIRECTION_LEFT:
                bitmap = oneDirectionBitmap;
                break;
            case DIRECTION_UP_LEFT:
            case DIRECTION_UP_RIGHT:
            case DIRECTION_DOWN_LEFT:
            case DIRECTION_DOWN_RIGHT:
                bitmap = twoDirectionBitmap;
                break;
        }

        // 按当前方向旋转图片后绘制
        switch (direction) {
            case DIRECTION_DOWN:
            case DIRECTION_DOWN_RIGHT:
                // save and restore keep the rotation from applying to super.onDraw and to later
                // frames.
                canvas.save();
                canvas.rotate(180f, dstRect.centerX(), dstRect.centerY());
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                canvas.restore();
                break;
            case DIRECTION_RIGHT:
            case DIRECTION_UP_RIGHT:
                canvas.save();
                canvas.rotate(90f, dstRect.centerX(), dstRect.centerY());
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                canvas.restore();
                break;
            case DIRECTION_LEFT:
            case DIRECTION_DOWN_LEFT:
                canvas.save();
                canvas.rotate(270f, dstRect.centerX(), dstRect.centerY());
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                canvas.restore();
                break;
            default:
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                break;
        }
        // The superclass draws after the bitmap, so anything it paints lies on top.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates; the size used for layout comes entirely from the superclass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center is the middle of the view and the radius is half the smaller side, so both
        // touch scaling and the drawing area fit inside the view.
        int wh = w / 2;
        int hh = h / 2;
        center.set(wh, hh);
        radius = w > h ? hh : wh;
        // Each margin is half the gap between the view and the bean's bitmap size, and it shrinks
        // the rectangle from both sides.
        int diffWidthImg = (w - bean.getBtnBitmapWidthPX()) / 2;
        int diffHeightImg = (h - bean.getBtnBitmapHeightPX()) / 2;
        // Worked example: a 200 by 200 view with a 160 px bitmap gives center (100,100), radius
        // 100 and margins of 20, so dstRect is (20,20,180,180), a 160 px square centered in the
        // view.
        dstRect.set(
                center.x - radius + diffWidthImg,
                center.y - radius + diffHeightImg,
                center.x + radius - diffWidthImg,
                center.y + radius - diffHeightImg
        );
    }
}

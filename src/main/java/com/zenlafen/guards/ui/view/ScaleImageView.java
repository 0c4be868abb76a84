/*
 * Image view that lets the user fit, drag, pinch-zoom and rotate an image through a matrix held in
 * drawMatrix. Loading an image or the first layout resets drawMatrix to the scale that fits the
 * whole image in the view, centred. Each gesture copies drawMatrix into savedMatrix when it
 * starts. Every move then rebuilds drawMatrix from that copy plus the total movement, and clamps
 * it with fitToMinScale and centerImage before setImageMatrix. A rotation snaps to a quarter turn
 * when a finger lifts, and a short tap goes either to the click listener or to double-tap zoom.
 */
package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    /**
     * The image's sides as currently turned on screen. They swap after each 90 or 270 degree snap,
     * so the fit scale uses the rotated sides.
     */
    private float baseWidth;
    private float baseHeight;
    private float viewWidth;
    private float viewHeight;
    /**
     * Unrotated intrinsic size. centerImage maps this rectangle through the matrix, which already
     * carries any rotation.
     */
    private float imageWidth;
    private float imageHeight;

    private TouchMode touchMode = TouchMode.NONE;
    private final Matrix drawMatrix = new Matrix();
    /**
     * Copy of drawMatrix taken when a gesture starts. Moves apply their total offset, scale or
     * angle to this copy, so no error builds up across events.
     */
    private final Matrix savedMatrix = new Matrix();
    /**
     * In a one-finger drag, startPoint is the finger-down point and lastPoint the latest position.
     * Once two fingers are down, they hold fingers 0 and 1 as they were at that moment, and
     * midPoint is the pivot between them.
     */
    private final PointF startPoint = new PointF();
    private final PointF lastPoint = new PointF();
    private final PointF midPoint = new PointF();
    private final PointF lastClickPoint = new PointF();

    /**
     * Time of the previous tap; together with lastClickPoint it detects a second tap within 500 ms
     * and 50 px.
     */
    private long lastClickTime = 0;

    /**
     * Angle of the current rotate gesture in radians, from 0 up to 2π; it decides which quarter
     * turn is chosen on release.
     */
    private double rotation = 0;

    /**
     * Finger distance when the second finger went down; the pinch scale is the new distance
     * divided by this.
     */
    private float oldDistance = 1f;

    private boolean canRotate = true;
    private boolean canDoubleClick = false;
    private boolean fitEnabled = true;

    /**
     * Set through the overridden setOnClickListener and called from onTouchEvent on a tap, because
     * touches never reach the base class handling.
     */
    private OnClickListener clickListener = null;

    public ScaleImageView(Context context) {
        super(context);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCanDoubleClick(boolean canDoubleClick) {
        this.canDoubleClick = canDoubleClick;
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    /**
     * The MATRIX scale type makes the image follow setImageMatrix.
     */
    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Each of the three image setters records the new image size and resets to the fit scale,
     * which drops any zoom or rotation.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        updateDrawableSize();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateDrawableSize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateDrawableSize();
    }

    private void updateDrawableSize() {
        Drawable drawable = getDrawable();
        // With no drawable, the stored sizes and the matrix stay as they were.
        if (drawable != null) {
            imageWidth = baseWidth = drawable.getIntrinsicWidth();
            imageHeight = baseHeight = drawable.getIntrinsicHeight();
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // An oldw of 0 means this is the first size, which resets to fit. Later size changes keep
        // the user's zoom, raise it to at least the new fit scale and re-clamp the position.
        if (oldw == 0) {
            resetMatrix();
        } else {
            fitToMinScale();
            centerImage();
            setImageMatrix(drawMatrix);
        }
    }

    private void resetMatrix() {
        // Needs both the view size and the image size, so whichever of onSizeChanged or an image
        // setter runs last performs the first fit.
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        touchMode = TouchMode.NONE;
        // A zero scale makes fitToMinScale take its currentScale-0 branch. That branch replaces
        // the whole matrix with the plain fit scale, dropping rotation and translation.
        drawMatrix.setScale(0, 0);
        fitToMinScale();
        centerImage();
        setImageMatrix(drawMatrix);
    }

    private void fitToMinScale() {
        float[] matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
        // Current scale as |m0| + |m1|. At a quarter-turn rotation one term is 0 and the sum
        // equals the scale; for example, 90 degrees at scale 2 gives 0 + 2.
        float currentScale = Math.abs(matrixValues[0]) + Math.abs(matrixValues[1]);
        // Fit scale is the largest scale at which the whole image fits. For example, a 1080x1920
        // view and a 2160x1080 image give min(0.5, 1.78) = 0.5.
        float minScale = Math.min(viewWidth / baseWidth, viewHeight / baseHeight);
        if (currentScale < minScale) {
            if (currentScale > 0) {
                // Scales only the 2x2 part by fit/current, so the rotation is kept and the scale
                // becomes exactly the fit. The translation is left for centerImage.
                minScale = minScale / currentScale;
                matrixValues[0] = matrixValues[0] * minScale;
                matrixValues[1] = matrixValues[1] * minScale;
                matrixValues[3] = matrixValues[3] * minScale;
                matrixValues[4] = matrixValues[4] * minScale;
                drawMatrix.setValues(matrixValues);
            } else {
                drawMatrix.setScale(minScale, minScale);
            }
        }
    }

    /**
     * Returns the factor that would take the current scale to max(fit, 2.5); with a current scale
     * of 1 and a fit of 0.5, that is 2.5.
     */
    private float getMaxScale() {
        float[] matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
        float currentScale = Math.abs(matrixValues[0]) + Math.abs(matrixValues[1]);
        float maxScale = Math.max(Math.min(viewWidth / baseWidth, viewHeight / baseHeight), 2.5f);
        return maxScale / currentScale;
    }

    private void centerImage() {
        float deltaX = 0;
        float deltaY = 0;
        // Maps the unrotated image rectangle through drawMatrix to get its on-screen bounds.
        RectF imageRect = new RectF(0, 0, imageWidth, imageHeight);
        drawMatrix.mapRect(imageRect);
        float height = imageRect.height();
        float width = imageRect.width();

        // Each axis is handled alone: a smaller image is centred, and a larger one moves only to
        // close a gap at an edge. For example, with a view width of 1000, an image 600 wide at
        // left 100 moves by 200 - 100 = 100, and one 1500 wide at left 50 moves by -50.
        if (width < viewWidth) {
            deltaX = (viewWidth - width) / 2 - imageRect.left;
        } else if (imageRect.left > 0) {
            deltaX = -imageRect.left;
        } else if (imageRect.right < viewWidth) {
            deltaX = viewWidth - imageRect.right;
        }
        if (height < viewHeight) {
            deltaY = (viewHeight - height) / 2 - imageRect.top;
        } else if (imageRect.top > 0) {
            deltaY = -imageRect.top;
        } else if (imageRect.bottom < viewHeight) {
            deltaY = viewHeight - imageRect.bottom;
        }
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action strips the pointer index, so multi-touch actions compare equal to the
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                lastPoint.set(event.getX(), event.getY());
                // lastPoint starts at the down point, so a tap with no move has a drag distance of
                // 0.
                touchMode = TouchMode.DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == TouchMode.DRAG) {
                    float dragDistance = distance(startPoint.x, startPoint.y, lastPoint.x, lastPoint.y);
                    // Less than 50 px between the down point and the last move point counts as a
                    // tap.
                    if (dragDistance < 50) {
                        if (clickListener != null) {
                            triggerClick();
                        } else {
                            long clickTime = System.currentTimeMillis();
                            // A second tap within 500 ms, whose down point lies within 50 px of
                            // the previous tap's down point, zooms. Clearing clickTime stops a
                            // third tap from pairing with the second.
                            if (clickTime - lastClickTime < 500 && distance(startPoint.x, startPoint.y, lastClickPoint.x, lastClickPoint.y) < 50) {
                                doubleTapZoom(startPoint.x, startPoint.y);
                                clickTime = 0;
                            }
                            lastClickPoint.set(startPoint);
                            lastClickTime = clickTime;
                        }
                    }
                } else if (touchMode == TouchMode.ROTATE) {
                    // snap the rotation to the nearest quarter turn
                    int rotationAngle = (int) (Math.floor((rotation + Math.PI / 4) / (Math.PI / 2)));
                    // Rotation in radians maps to 0 to 4 quarter turns. For example, 100 degrees
                    // gives floor((1.75 + 0.79) / 1.57) = 1, and anything from 315 degrees up
                    // gives 4, which counts as 0.
                    if (rotationAngle == 4) {
                        rotationAngle = 0;
                    }
                    // Starts again from the pre-gesture matrix and applies an exact multiple of 90
                    // degrees about the pinch midpoint.
                    drawMatrix.set(savedMatrix);
                    drawMatrix.postRotate(rotationAngle * 90, midPoint.x, midPoint.y);
                    // An odd quarter turn swaps the on-screen sides, so the fit scale is checked
                    // against the swapped sides.
                    if (rotationAngle == 1 || rotationAngle == 3) {
                        float temp = baseWidth;
                        baseWidth = baseHeight;
                        baseHeight = temp;
                        fitToMinScale();
                    }
                    centerImage();
                    setImageMatrix(drawMatrix);
                }
                // Lifting any finger ends the gesture; a finger still down moves nothing until a
                // new down event.
                touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.ZOOM_OR_ROTATE) {
                    // the angle of the second finger's movement decides between zoom and rotate
                    PointF secondPoint = new PointF(event.getX(1) - event.getX(0) + startPoint.x, event.getY(1) - event.getY(0) + startPoint.y);
                    // secondPoint is the second finger placed relative to startPoint, as if the
                    // first finger had not moved. lastPoint is where the second finger began, so
                    // the three points form a triangle.
                    double distanceToLast = distance(lastPoint.x, lastPoint.y, secondPoint.x, secondPoint.y);
                    double distanceToStart = distance(startPoint.x, startPoint.y, secondPoint.x, secondPoint.y);
                    double distanceStartToLast = distance(startPoint.x, startPoint.y, lastPoint.x, lastPoint.y);
                    // Once the second finger has moved 10 px relative to the first, the law of
                    // cosines gives the angle at lastPoint between its movement and the line back
                    // to the first finger. Near 0 or 180 degrees means movement along that line,
                    // so zoom; 45 to 135 degrees means movement across it, so rotate. For example,
                    // with fingers 200 apart and the second moving 20 px outward, (400 + 40000 -
                    // 48400) / 8000 = -1, an angle of 180 degrees, so zoom.
                    if (distanceToLast >= 10) {
                        double angle = Math.acos((distanceToLast * distanceToLast + distanceStartToLast * distanceStartToLast - distanceToStart * distanceToStart) / (2 * distanceToLast * distanceStartToLast));
                        if (angle > Math.PI / 4 && angle < Math.PI / 4 * 3) {
                            // ROTATE is entered even when canRotate is false. Moves are then
                            // ignored and rotation stays 0, so release snaps back to savedMatrix.
                            touchMode = TouchMode.ROTATE;
                            rotation = 0;
                        } else {
                            touchMode = TouchMode.ZOOM;
                        }
                    }
                }
                // The mode chosen above takes effect in this same event. A drag rebuilds from
                // savedMatrix with the total offset from the down point, then clamps the position.
                if (touchMode == TouchMode.DRAG) {
                    drawMatrix.set(savedMatrix);
                    lastPoint.set(event.getX(), event.getY());
                    drawMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    centerImage();
                    setImageMatrix(drawMatrix);
                } else if (touchMode == TouchMode.ZOOM) {
                    // Ignored while the fingers are 10 px apart or less.
                    float newDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (newDistance > 10f) {
                        drawMatrix.set(savedMatrix);
                        // getMaxScale runs after drawMatrix is reset to savedMatrix, so the cap is
                        // relative to the scale at gesture start and the total never exceeds
                        // max(fit, 2.5).
                        float scaleFactor = Math.min(newDistance / oldDistance, getMaxScale());
                        drawMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                        // fitToMinScale then stops a pinch-in from going below the fit scale.
                        fitToMinScale();
                        centerImage();
                        setImageMatrix(drawMatrix);
                    }
                } else if (touchMode == TouchMode.ROTATE && canRotate) {
                    PointF secondPoint = new PointF(event.getX(1) - event.getX(0) + startPoint.x, event.getY(1) - event.getY(0) + startPoint.y);
                    double distanceToLast = distance(lastPoint.x, lastPoint.y, secondPoint.x, secondPoint.y);
                    double distanceToStart = distance(startPoint.x, startPoint.y, secondPoint.x, secondPoint.y);
                    double distanceStartToLast = distance(startPoint.x, startPoint.y, lastPoint.x, lastPoint.y);
                    // The angle at startPoint between the fingers' starting line and their current
                    // line, from 0 to 180 degrees.
                    if (distanceToStart > 10) {
                        double angle = Math.acos((distanceToStart * distanceToStart + distanceStartToLast * distanceStartToLast - distanceToLast * distanceToLast) / (2 * distanceToStart * distanceStartToLast));
                        // the side of the start-last line the second finger is on gives the direction
                        double crossProduct = ((double) (lastPoint.y - startPoint.y) * secondPoint.x + (double) (startPoint.x - lastPoint.x) * secondPoint.y + (lastPoint.x * startPoint.y - startPoint.x * lastPoint.y));
                        // crossProduct is the start-last line equation evaluated at secondPoint.
                        // On the positive side the angle becomes 2π minus itself, so rotation
                        // covers a full turn.
                        rotation = crossProduct > 0 ? 2 * Math.PI - angle : angle;
                        // No fit or centring happens during the rotation; both run once on
                        // release.
                        drawMatrix.set(savedMatrix);
                        drawMatrix.postRotate((float) (rotation * 180 / Math.PI), midPoint.x, midPoint.y);
                        setImageMatrix(drawMatrix);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first or second pointer going down starts a two-finger gesture, and
                // only when the fingers are more than 10 px apart. A closer pair leaves the
                // previous mode in place.
                if (event.getActionIndex() <= 1) {
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (oldDistance > 10f) {
                        savedMatrix.set(drawMatrix);
                        // From here on, startPoint and lastPoint hold finger 0 and finger 1, not
                        // the drag points.
                        startPoint.set(event.getX(0), event.getY(0));
                        lastPoint.set(event.getX(1), event.getY(1));
                        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        touchMode = TouchMode.ZOOM_OR_ROTATE;
                    }
                }
                break;
        }
        // Always consuming the event keeps the whole gesture on this view. super.onTouchEvent is
        // not called, so clicks come only from triggerClick.
        return true;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Stores the listener instead of passing it to the base class. While a listener is set, taps
     * call it and double-tap zoom is never reached.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    private void triggerClick() {
        clickListener.onClick(this);
    }

    /**
     * At the fit scale (within 0.01) this zooms to max(fit, 2.5) around the tap, e.g. fit 0.5
     * gives a factor of 5. Otherwise it returns to fit. Either way the image is re-centred.
     */
    private void doubleTapZoom(float x, float y) {
        // With canDoubleClick false, which is the default, a double tap changes nothing.
        if (canDoubleClick) {
            float[] matrixValues = new float[9];
            drawMatrix.getValues(matrixValues);
            float currentScale = Math.abs(matrixValues[0]) + Math.abs(matrixValues[1]);
            float minScale = Math.min(viewWidth / baseWidth, viewHeight / baseHeight);
            if (currentScale <= minScale + 0.01) {
                float scaleFactor = Math.max(minScale, 2.5f) / currentScale;
                drawMatrix.postScale(scaleFactor, scaleFactor, x, y);
                centerImage();
            } else {
                float scaleFactor = minScale / currentScale;
                drawMatrix.postScale(scaleFactor, scaleFactor, x, y);
                centerImage();
            }
            setImageMatrix(drawMatrix);
        }
    }
}

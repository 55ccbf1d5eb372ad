/*
 * Describes one highlight around a target view: its padding, its shape (RECTANGLE by default) and
 * its corner radius, set through chained setters that each return this. getHighlightBounds places
 * the target within a given parent and grows that rectangle by the padding on every side.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class HighlightBuilder {

    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    public int padding;
    public Shape shape = Shape.RECTANGLE;
    public int radius;
    public View targetView;

    public HighlightBuilder(View targetView){
        this.targetView = targetView;
    }

    public static HighlightBuilder of(View targetView){
        return new HighlightBuilder(targetView);
    }

    public HighlightBuilder setPadding(int padding){
        this.padding = padding;
        return this;
    }

    public HighlightBuilder setRadius(int radius){
        this.radius = radius;
        return this;
    }

    public HighlightBuilder setShape(Shape shape){
        this.shape = shape;
        return this;
    }

    /**
     * The default radius is half of the larger side, so a 100x60 view gives max(50, 30) = 50. A
     * null target gives 0.
     */
    public int getDefaultRadius(){
        int default_radius = 0;
        if (targetView!=null){
            int w = targetView.getWidth() / 2;
            int h = targetView.getHeight() / 2;
            default_radius = Math.max(w, h);
        }
        return default_radius;
    }

    /**
     * The target must not be null, because the log line calls a method on targetView. For example,
     * a parent-relative rect of (10, 20, 110, 80) with padding 8 becomes (2, 12, 118, 88).
     */
    public RectF getHighlightBounds(View parent){
        RectF rectF = new RectF();

        Rect targetRect = ViewUtils.getRectInParent(parent,targetView);
        rectF.left = targetRect.left - padding;
        rectF.top = targetRect.top - padding;
        rectF.right = targetRect.right + padding;
        rectF.bottom = targetRect.bottom + padding;
        Logger.log("HighlightBuilder", targetView.getClass().getSimpleName() + "'s location:" + rectF);

        return rectF;
    }

    public int getRadius(){
        return radius;
    }

    public Shape getShape(){
        return shape;
    }
}

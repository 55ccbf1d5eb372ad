/*
 * Draws a BMI scale: a rounded bar split into five equal coloured bands, one per category, with
 * threshold numbers over the band edges and category names under the bands. A pin marks the
 * current value, and below sit the value with one decimal and its category name on a box in the
 * band colour. The value is bmi when non-zero, otherwise it is computed from weight and height;
 * setVars sets bmi and redraws. bmiCategory and pinPosition use the same band edges 18.5, 25, 30
 * and 35, and labels is built in band order, so a category index selects its label.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import unnamed.NetworkUtils;
import unnamed.ColorRes;
import unnamed.DimensionIds;
import unnamed.StringResourceIds;

public class BmiView extends View {
    /**
     * Threshold numbers as strings, drawn at the four inner band edges; labels holds the five
     * category names in the order of bmiCategory's result.
     */
    public ArrayList thresholds;
    public ArrayList labels;
    public Paint paint;
    public float weight = 0;
    public float height = 0;
    public float bmi = 0;

    public BmiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Maps a BMI to band 0 to 4, with each lower bound inclusive: 18.5 and 24.99 both give 1, and
     * 35 or more gives 4.
     */
    public final int bmiCategory(final float bmi) {
        if (bmi < 18.5f)
            return 0;
        else if (bmi >= 18.5f && bmi < 25)
            return 1;
        else if (bmi >= 25 && bmi < 30)
            return 2;
        else if (bmi >= 30 && bmi < 35)
            return 3;
        else
            return 4;
    }
    /**
     * Maps each band linearly onto its fifth of the width, with the outer bands spanning 10 to
     * 18.5 and 35 to 45; below 10 goes to 0 and 45 or more to the full width. For BMI 22 and width
     * 500 this gives 100 + 3.5 * 100 / 6.5 ≈ 153.8. The result is then clamped to at least 8dp
     * inside each edge.
     */
    public final float pinPosition(final float bmi, final float width) {
        float result;
        if (bmi < 10) {
            result = 0;
        } else if (bmi >= 10 && bmi < 18.5f) {
            result = width / 5 * (bmi - 10) / 8.5f;
        } else if (bmi >= 18.5f && bmi < 25) {
            result = width / 5 + (bmi - 18.5f) * (width / 5) / 6.5f;
        } else if (bmi >= 25 && bmi < 30) {
            result = 2 * width / 5 + (bmi - 25) * (width / 5) / 5;
        } else if (bmi >= 30 && bmi < 35) {
            result = 3 * width / 5 + (bmi - 30) * (width / 5) / 5;
        } else if (bmi >= 35 && bmi < 45) {
            result = 4 * width / 5 + (bmi - 35) * (width / 5) / 10;
        } else {
            result = width;
        }
        // check overflow
        if (result < NetworkUtils.dpToPx(getContext(), 8)) {
            result = NetworkUtils.dpToPx(getContext(), 8);
        }
        if (result > width - NetworkUtils.dpToPx(getContext(), 8)) {
            result = width - NetworkUtils.dpToPx(getContext(), 8);
        }
        return result;
    }
    /**
     * Returns the x that centres str within a span of the given width; with width 0 it is minus
     * half the text width, which centres the text on a point.
     */
    public final float centerOffset(String str, float width, Paint paint) {
        float fontWidth = paint.measureText(str, 0, str.length());
        float startPoint = (width - fontWidth) / 2;
        return startPoint;
    }
    public final void initView() {
        paint = new Paint();
        thresholds = new ArrayList();
        // Stored as strings of the float values, so they read 18.5, 25.0, 30.0 and 35.0.
        thresholds.add(String.valueOf(18.5f));
        thresholds.add(String.valueOf(25.0f));
        thresholds.add(String.valueOf(30.0f));
        thresholds.add(String.valueOf(35.0f));
        labels = new ArrayList();
        labels.add(getResources().getString(StringResourceIds.bmi_underweight));
        labels.add(getResources().getString(StringResourceIds.bmi_normal));
        labels.add(getResources().getString(StringResourceIds.bmi_overweight));
        labels.add(getResources().getString(StringResourceIds.bmi_obese1));
        labels.add(getResources().getString(StringResourceIds.bmi_obese2));
    }

    @Override
    public void onDraw(Canvas canvas) {

        final float width = canvas.getWidth();
        // Half the canvas height is the unit for all vertical positions: the bar and its texts lie
        // within it, and the value row sits at 1.5 times it. Nothing is drawn unless bmi, or both
        // weight and height, are non-zero.
        final float height = canvas.getHeight() / 2;

        // Check if having essential variables
        if ((weight == 0 || this.height == 0) && bmi == 0)
            return;

        // Check if having optional variables
        float BMI;
        // A non-zero bmi wins; otherwise height is taken in centimetres, so weight 70 and height
        // 175 give 10000 * 70 / 30625 ≈ 22.86.
        if (bmi != 0)
            BMI = bmi;
        else
            BMI = 10000 * weight / (this.height * this.height);
        float pinPosition = pinPosition(BMI, width);

        // draw rounded left end of bar
        final float barHeight = NetworkUtils.dpToPx(getContext(), 8);
        final float pinWidth = NetworkUtils.dpToPx(getContext(), 8);
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part1));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(barHeight / 2, height / 2, barHeight / 2, paint);

        // draw rectangular parts of bar
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part1));
        paint.setStyle(Paint.Style.FILL);
        // The five bands meet at multiples of width / 5, the same edges pinPosition maps the band
        // limits to.
        canvas.drawRect(barHeight / 2, (height - barHeight) / 2, width / 5,
                (height + barHeight) / 2, paint);
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part2));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width / 5, (height - barHeight) / 2, 2 * width / 5,
                (height + barHeight) / 2, paint);
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part3));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(2 * width / 5, (height - barHeight) / 2,
                3 * width / 5, (height + barHeight) / 2, paint);
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part4));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(3 * width / 5, (height - barHeight) / 2,
                4 * width / 5, (height + barHeight) / 2, paint);
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part5));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(4 * width / 5, (height - barHeight) / 2, width
                - barHeight / 2, (height + barHeight) / 2, paint);

        // draw rounded right end of bar
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_part5));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width - barHeight / 2, height / 2, barHeight / 2, paint);

        // draw outer circle of pin
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_pin));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pinPosition, height / 2, pinWidth
                + NetworkUtils.dpToPx(getContext(), 2), paint);

        // draw inner circle of pin
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pinPosition, height / 2, pinWidth, paint);

        // draw number
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_text));
        paint.setTextSize(getResources().getDimensionPixelSize(DimensionIds.my_page_bmi_bar_text_size));
        float startPoint = 0;
        // Each threshold is centred on an inner edge, (i + 1) / 5 of the width, with its baseline
        // at 3/10 of the half height.
        for (int i = 0; i != thresholds.size(); i++) {
            startPoint = centerOffset((String) thresholds.get(i), 0, paint);
            canvas.drawText((String) thresholds.get(i), startPoint + (i + 1) * width / 5, 3 * height / 10, paint);
        }

        // draw label
        for (int i = 0; i != labels.size(); i++) {
            // Each label is centred within its own fifth of the width.
            startPoint = centerOffset((String) labels.get(i), width / 5, paint);
            canvas.drawText((String) labels.get(i), startPoint + i * width / 5, 9 * height / 10, paint);
        }

        // draw bmi value
        paint.setColor(getResources().getColor(ColorRes.bmi_bar_pin));
        paint.setTextSize(getResources().getDimensionPixelSize(DimensionIds.my_page_bmi_text_size));
        // The separator is forced to '.', so 22.857 reads 22.9 whatever the default locale uses.
        DecimalFormat bmiFormater = new DecimalFormat("##0.0");
        DecimalFormatSymbols symbol = new DecimalFormatSymbols();
        symbol.setDecimalSeparator('.');
        bmiFormater.setDecimalFormatSymbols(symbol);
        String strBmi = bmiFormater.format(BMI);
        canvas.drawText(strBmi, (float) 0.30 * width, 3 * height / 2, paint);

        // draw bmi category label
        int category = bmiCategory(BMI);
        // The category box takes the colour of the matching band of the bar.
        switch (category) {
            case 0:
                paint.setColor(getResources().getColor(ColorRes.bmi_bar_part1));
                break;
            case 1:
                paint.setColor(getResources().getColor(ColorRes.bmi_bar_part2));
                break;
            case 2:
                paint.setColor(getResources().getColor(ColorRes.bmi_bar_part3));
                break;
            case 3:
                paint.setColor(getResources().getColor(ColorRes.bmi_bar_part4));
                break;
            case 4:
                paint.setColor(getResources().getColor(ColorRes.bmi_bar_part5));
                break;
            default:
                paint.setColor(getResources().getColor(ColorRes.bmi_bar_part1));
                break;
        }
        paint.setStyle(Paint.Style.FILL);
        // The box spans from half to four fifths of the width, 3 * width / 10 wide, which is the
        // span the label is centred over. Its top is 13/10 of the half height shifted by ascent
        // (negative) plus descent.
        canvas.drawRect(width / 2, 13 * height / 10 + paint.getFontMetrics().ascent + paint.getFontMetrics().descent,
                4 * width / 5, 17 * height / 10, paint);
        paint.setColor(Color.WHITE);
        startPoint = centerOffset((String) labels.get(category), 3 * width / 10, paint);
        canvas.drawText((String) labels.get(category), width / 2 + startPoint, 3 * height / 2, paint);
    }

    /**
     * Sets a ready-made BMI, which onDraw prefers over weight and height, and redraws.
     */
    public void setVars(final float BMI) {
        this.bmi = BMI;
        invalidate();
    }

}

/*
 * Abstract LabeledList that is also an Option, with a settable colour that starts as RGB (255,
 * 187, 115) and is returned by getColor.
 */
package unnamed;

import android.graphics.Color;

import java.util.List;

public abstract class ColoredItem extends LabeledList implements Option {
    public int color;

    public ColoredItem(List list, String name) {
        super(list, name);
        color = Color.rgb(255, 187, 115);
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}

package unnamed;

import jp.velberia.fitness.fitness.R;

/**
 * The CircleFlowIndicator attribute set (res/values/attrs.xml) and its indexes, read from the
 * linked R: attribute ids are numbered by the link.
 */
public abstract class Styleable {
    public static int[] CircleFlowIndicator = R.styleable.CircleFlowIndicator;
    public static int CircleFlowIndicator_activeColor = R.styleable.CircleFlowIndicator_activeColor;
    public static int CircleFlowIndicator_activeType = R.styleable.CircleFlowIndicator_activeType;
    public static int CircleFlowIndicator_centered = R.styleable.CircleFlowIndicator_centered;
    public static int CircleFlowIndicator_fadeOut = R.styleable.CircleFlowIndicator_fadeOut;
    public static int CircleFlowIndicator_inactiveColor = R.styleable.CircleFlowIndicator_inactiveColor;
    public static int CircleFlowIndicator_inactiveType = R.styleable.CircleFlowIndicator_inactiveType;
    public static int CircleFlowIndicator_snap = R.styleable.CircleFlowIndicator_snap;
}

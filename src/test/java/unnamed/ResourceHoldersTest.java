/*
 * Checks by reflection that each public int field of the listed holders holds the same value as
 * the field of the same name in the paired nested R class. Names or whole types that R lacks are
 * skipped, so the test fails only on a mismatch or when nothing was compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import jp.velberia.fitness.fitness.R;

import org.junit.Test;

/** Every holder name that the link defined has the holder's number in the linked table. */
public class ResourceHoldersTest {

    private static int check(Class<?> holder, String type) throws Exception {
        int matched = 0;
        Class<?> linked;
        try {
            // Builds the binary name of the nested class, e.g. type "id" gives R's class name
            // followed by "$id".
            linked = Class.forName(R.class.getName() + "$" + type);
        } catch (ClassNotFoundException noneOfThisTypeYet) {
            return 0;
        }
        for (Field field : holder.getFields()) {
            // Fields of other types, such as int arrays, are skipped; getInt(null) below also
            // needs each int field to be static.
            if (field.getType() != int.class) {
                continue;
            }
            Field entry;
            try {
                entry = linked.getField(field.getName());
            } catch (NoSuchFieldException notDefinedYet) {
                continue;
            }
            // Values are compared as hex strings, so a failure message shows both numbers in hex,
            // labelled with the holder and field name.
            assertEquals(holder.getSimpleName() + "." + field.getName(),
                    Integer.toHexString(field.getInt(null)), Integer.toHexString(entry.getInt(null)));
            matched++;
        }
        return matched;
    }

    @Test
    public void pinnedNamesKeepTheirHoldersNumbers() throws Exception {
        int matched = check(ViewIds.class, "id") + check(StringResourceIds.class, "string")
                + check(StringIds.class, "raw") + check(ColorRes.class, "color")
                + check(DimenIds.class, "dimen") + check(DimensionIds.class, "dimen")
                + check(DrawableIds.class, "drawable")
                + check(DrawableRes.class, "drawable") + check(ResourceIds.class, "style")
                + check(LayoutRes.class, "layout") + check(MenuRes.class, "menu")
                + check(AnimRes.class, "anim") + check(FabAnimations.class, "anim")
                + check(RecyclerViewAttrs.class, "attr");
        // Keeps the test from passing when no holder name exists in R at all.
        assertTrue(matched > 0);
    }
}

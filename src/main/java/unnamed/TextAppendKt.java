/*
 * Appends one element to an Appendable, choosing how to write it by its type.
 */
package unnamed;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public class TextAppendKt {
    public static final void appendElement(Appendable appendable, Object obj, Function1 function1) throws IOException {
        ParameterChecks.checkNotNull(appendable, "<this>");
        // A transform takes priority over the type checks. Otherwise null and char sequences
        // append directly, with null written as the text null per the Appendable contract. A
        // Character appends as one char, and anything else goes through String.valueOf.
        if (function1 != null) {
            appendable.append((CharSequence) function1.invoke(obj));
        } else if (obj == null || obj instanceof CharSequence) {
            appendable.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            appendable.append(((Character) obj).charValue());
        } else {
            appendable.append(String.valueOf(obj));
        }
    }
}

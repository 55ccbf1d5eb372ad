/*
 * Keeps a stack of weakly held XML parsers to tell whether a newly started parser was opened while
 * the previous active parser sat on an include tag. trackInclude first drops ended or collected
 * parsers from the top of the stack. It then pushes the new parser and reports whether the
 * surviving earlier parser is on a START_TAG named include.
 */
package unnamed;

import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncludeTracker {
   /**
    * The newest parser is on top; the weak references let parsers be collected while still listed
    * here.
    */
   public final Deque<WeakReference<XmlPullParser>> parsers = new ArrayDeque();

   public static boolean isEndEvent(XmlPullParser parser) {
      // The default is true, so a null parser (for example one from a cleared weak reference) or a
      // parser whose getEventType throws counts as ended.
      boolean ended = true;
      if (parser != null) {
         try {
            // 3 = END_TAG, 1 = END_DOCUMENT
            if (parser.getEventType() != 3 && parser.getEventType() != 1) {
               ended = false;
            }
         } catch (XmlPullParserException ex) {
            // an unreadable parser counts as ended
         }
      }
      return ended;
   }

   public static XmlPullParser findActiveParser(Deque<WeakReference<XmlPullParser>> parsers) {
      while (!parsers.isEmpty()) {
         // peek reads the top without removing it; it is popped only once it is known to be ended
         // or collected.
         XmlPullParser parser = (XmlPullParser) ((WeakReference) parsers.peek()).get();
         if (!isEndEvent(parser)) {
            return parser;
         }

         parsers.pop();
      }

      return null;
   }

   public static boolean isIncludeStart(XmlPullParser parser, XmlPullParser activeParser) {
      // A repeat call for the same parser finds that parser on top, and the identity check keeps
      // it from counting as its own include.
      try {
         // 2 = START_TAG
         if (activeParser != null && parser != activeParser && activeParser.getEventType() == 2) {
            return "include".equals(activeParser.getName());
         }
      } catch (XmlPullParserException ex) {
         // treated as not an include
      }

      return false;
   }

   public boolean trackInclude(AttributeSet attrs) {
      if (attrs instanceof XmlPullParser) {
         XmlPullParser parser = (XmlPullParser) attrs;
         // Only a parser at depth 1 is pushed; any other depth returns false and leaves the stack
         // untouched.
         if (parser.getDepth() == 1) {
            // The active parser must be found before the push, or the new parser would be on top
            // and be compared with itself.
            XmlPullParser active = findActiveParser(this.parsers);
            this.parsers.push(new WeakReference(parser));
            return isIncludeStart(parser, active);
         }
      }

      return false;
   }
}

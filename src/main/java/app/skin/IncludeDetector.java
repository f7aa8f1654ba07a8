/*
 * Reports whether a layout root being inflated came from an include tag. Each parser seen at depth
 * 1, which is a layout's root element, is pushed as a weak reference. Before the push, finished or
 * collected parsers are popped from the top. The answer is true only when the previous live parser
 * differs from the new one and sits on a START_TAG named include.
 */
package app.skin;

import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Detects if the currently inflated view is part of an include tag.
 */
class IncludeDetector {

    private final Deque<WeakReference<XmlPullParser>> parserStack = new ArrayDeque<WeakReference<XmlPullParser>>();

    /**
     * A null parser, which includes a collected reference, counts as finished, and so do an
     * END_TAG or END_DOCUMENT position and a read error; peekActiveParser pops any of these.
     */
    private static boolean isEndOfDocument(XmlPullParser parser) {
        boolean e = true;
        try {
            if (parser != null && parser.getEventType() != XmlPullParser.END_TAG &&
                parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                e = false;
            }
        } catch (XmlPullParserException ignored) {
        }
        return e;
    }

    private static XmlPullParser peekActiveParser(Deque<WeakReference<XmlPullParser>> stack) {
        while (!stack.isEmpty()) {
            XmlPullParser parser = stack.peek().get();
            if (!isEndOfDocument(parser)) return parser;
            stack.pop();
        }
        return null;
    }

    private static boolean isIncludeTag(XmlPullParser parser, XmlPullParser currentParser) {
        try {
            if (currentParser != null && parser != currentParser &&
                currentParser.getEventType() == XmlPullParser.START_TAG) {
                return "include".equals(currentParser.getName());
            }
        } catch (XmlPullParserException ignored) {
        }
        return false;
    }

    boolean checkInclude(AttributeSet attrs) {
        if (attrs instanceof XmlPullParser) {
            XmlPullParser parser = (XmlPullParser) attrs;

            if (parser.getDepth() == 1) {
                XmlPullParser prevParser = peekActiveParser(parserStack);
                parserStack.push(new WeakReference<XmlPullParser>(parser));
                return isIncludeTag(parser, prevParser);
            }
        }
        return false;
    }
}

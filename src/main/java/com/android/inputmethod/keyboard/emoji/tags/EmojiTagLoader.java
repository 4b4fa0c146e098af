/*
 * Builds a SpecificationLDML from the annotations asset by walking it with a pull parser. Each
 * annotation element that has a cp attribute becomes an EmojiInfo holding that emoji and the
 * element's text. Any read or parse error gives null rather than a partial result.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the emoji annotations that ship in assets/emoji/annotations.xml:
 * &lt;annotation cp="EMOJI"&gt;tag | tag&lt;/annotation&gt; elements of an LDML file.
 */
public class EmojiTagLoader {
    private static final String TAG = EmojiTagLoader.class.getSimpleName();
    private static final String ANNOTATIONS_ASSET = "emoji/annotations.xml";

    private final Context mContext;

    public EmojiTagLoader(final Context context) {
        mContext = context;
    }

    /**
     * Returns null when the file cannot be read.
     */
    public SpecificationLDML getLdml() {
        // try-with-resources closes the stream both on success and on error.
        try (InputStream in = mContext.getAssets().open(ANNOTATIONS_ASSET)) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            final SpecificationLDML ldml = new SpecificationLDML();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "annotation".equals(parser.getName())) {
                    final String emoji = parser.getAttributeValue(null, "cp");
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next() below moves past the element; it throws when the element holds
                    // child elements, which ends the whole read with null.
                    final String tags = parser.nextText();
                    // An annotation with no cp attribute is read but dropped.
                    if (emoji != null) {
                        ldml.mAnnotations.list.add(new SpecificationLDML.Annotations.EmojiInfo(emoji, tags));
                    }
                }
                event = parser.next();
            }
            return ldml;
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "cannot read " + ANNOTATIONS_ASSET, e);
            return null;
        }
    }
}

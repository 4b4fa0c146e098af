/*
 * Builds a Keyboard in two passes. The first reads the XML into rows of XmlKey and drops keys
 * whose condition fails; the second turns each row's percentages into pixel bounds for the
 * keyboard id's width and height. Each XmlKey becomes a Key once its bounds are known, taking its
 * case, code, icon, hint and more keys from the id, the locale and the settings. The parser is
 * closed even when reading fails, and parse and number errors reach the caller.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;
import com.android.inputmethod.latin.settings.Settings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a key layout from res/xml and lays its keys out to the keyboard's width and height.
 *
 * The layout is a {@code <Keyboard>} of {@code <Row>}s of {@code <Key>} and {@code <Spacer>}
 * elements. Rows share the height equally. Widths are percents of the keyboard width; "fill"
 * takes what the row leaves. Key attributes: label, code, icon, hint, moreKeys, width,
 * functional, and "if" (email, languageSwitch, with "!" to negate) to keep a key only when the
 * condition holds. Gaps are percents of the keyboard width and height.
 */
public final class KeyboardBuilder {
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    private static final String TAG_SPACER = "Spacer";
    private static final String WIDTH_FILL = "fill";
    private static final float DEFAULT_KEY_WIDTH = 10.0f;

    private final Resources mResources;
    private final KeyboardId mId;
    private final Locale mLocale;

    public KeyboardBuilder(final Resources res, final KeyboardId id, final Locale locale) {
        mResources = res;
        mId = id;
        mLocale = locale;
    }

    public Keyboard build(final int xmlId) throws XmlPullParserException, IOException {
        final List<List<XmlKey>> rows = new ArrayList<>();
        float horizontalGapPercent = 0;
        float verticalGapPercent = 0;
        final XmlResourceParser parser = mResources.getXml(xmlId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = parser.getName();
                // Each Row start tag opens a new row; only start tags are looked at, so end tags
                // need no handling.
                if (TAG_ROW.equals(tag)) {
                    rows.add(new ArrayList<XmlKey>());
                } else if (TAG_KEY.equals(tag) || TAG_SPACER.equals(tag)) {
                    final XmlKey key = new XmlKey(parser, TAG_SPACER.equals(tag));
                    if (isConditionMet(key.mCondition)) {
                        // Keys go into the last row opened, so a Key or Spacer must come after a
                        // Row start tag; a key whose condition fails is dropped and takes no
                        // width.
                        rows.get(rows.size() - 1).add(key);
                    }
                } else {
                    // Every other start tag, the root Keyboard included, sets both gap percents
                    // from its own attributes, with 0 where they are absent.
                    horizontalGapPercent = parseFloat(parser.getAttributeValue(null, "horizontalGap"), 0);
                    verticalGapPercent = parseFloat(parser.getAttributeValue(null, "verticalGap"), 0);
                }
            }
        } finally {
            parser.close();
        }

        final int width = mId.mWidth;
        final int height = mId.mHeight;
        // Example: width 1080 with a horizontalGap of 1.5 gives (int) 16.2 = 16 px.
        final int horizontalGap = (int) (width * horizontalGapPercent / 100);
        final int verticalGap = (int) (height * verticalGapPercent / 100);
        final List<Key> keys = new ArrayList<>();
        int mostCommonKeyWidth = 0;
        // Integer division: a height of 1000 over 3 rows gives 333 px each; with no rows the row
        // height is 0.
        final int rowHeight = rows.isEmpty() ? 0 : height / rows.size();
        for (int row = 0; row < rows.size(); row++) {
            final List<XmlKey> rowKeys = rows.get(row);
            float fixedPercent = 0;
            int fillCount = 0;
            for (final XmlKey key : rowKeys) {
                if (key.mFill) {
                    fillCount++;
                } else {
                    fixedPercent += key.mWidthPercent;
                }
            }
            // Fill keys split what the fixed keys leave. Example: seven 10% keys and two fill keys
            // leave 30%, so each fill key gets 15%; when fixed keys reach 100% or more, fill keys
            // get 0.
            final float fillPercent = fillCount == 0 ? 0 : Math.max(0, 100 - fixedPercent) / fillCount;
            final int y = row * rowHeight;
            float left = 0;
            for (final XmlKey xmlKey : rowKeys) {
                final float right = left + (xmlKey.mFill ? fillPercent : xmlKey.mWidthPercent);
                // Pixel edges are rounded from the running percent, so rounding never accumulates
                // and each key starts where the last ended. Example at width 1080: a 10% key spans
                // 0..108, and a following 15% key spans 108..270, a width of 162.
                final int x = Math.round(width * left / 100);
                final int keyWidth = Math.round(width * right / 100) - x;
                final Key key = xmlKey.newKey(x, y, keyWidth, rowHeight, horizontalGap, verticalGap);
                keys.add(key);
                // Takes the width of the last key at the 10% width, whether set or defaulted; fill
                // keys keep 0 percent and never count, and with no such key the value stays 0.
                if (!key.isSpacer() && xmlKey.mWidthPercent == DEFAULT_KEY_WIDTH) {
                    mostCommonKeyWidth = keyWidth;
                }
                left = right;
            }
        }
        return new Keyboard(mId, new KeyboardIconsSet(), width, height, mostCommonKeyWidth,
                rowHeight, keys);
    }

    private boolean isConditionMet(final String condition) {
        // A key with no condition is always kept.
        if (condition == null) {
            return true;
        }
        final boolean negated = condition.startsWith("!");
        final String name = negated ? condition.substring(1) : condition;
        final boolean value;
        if ("email".equals(name)) {
            value = mId.emailInput();
        } else if ("languageSwitch".equals(name)) {
            value = mId.mLanguageSwitchKeyEnabled;
        } else {
            // An unknown name counts as false, so "x" drops the key and "!x" keeps it.
            value = false;
        }
        // Keeps the key when the value differs from negated: the value must be true without "!"
        // and false with it.
        return value != negated;
    }

    private static float parseFloat(final String value, final float defaultValue) {
        // A malformed number throws NumberFormatException out of build.
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    private boolean isShifted() {
        // Treats every element id in the inclusive range from manual shifted to shift-lock shifted
        // as shifted.
        return mId.mElementId >= KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED
                && mId.mElementId <= KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    private final class XmlKey {
        final String mLabel;
        final String mCode;
        final String mIcon;
        final String mHint;
        final String mMoreKeys;
        final boolean mFunctional;
        final boolean mSpacer;
        final boolean mFill;
        final float mWidthPercent;
        final String mCondition;

        /**
         * Must be built while the parser is on the element's start tag, since it reads that tag's
         * attributes. A missing width means 10%; "fill" means a share of what the row leaves.
         */
        XmlKey(final XmlResourceParser parser, final boolean spacer) {
            mSpacer = spacer;
            mLabel = parser.getAttributeValue(null, "label");
            mCode = parser.getAttributeValue(null, "code");
            mIcon = parser.getAttributeValue(null, "icon");
            mHint = parser.getAttributeValue(null, "hint");
            mMoreKeys = parser.getAttributeValue(null, "moreKeys");
            mFunctional = Boolean.parseBoolean(parser.getAttributeValue(null, "functional"));
            mCondition = parser.getAttributeValue(null, "if");
            final String width = parser.getAttributeValue(null, "width");
            mFill = WIDTH_FILL.equals(width);
            mWidthPercent = mFill ? 0 : parseFloat(width, DEFAULT_KEY_WIDTH);
        }

        Key newKey(final int x, final int y, final int width, final int height,
                final int horizontalGap, final int verticalGap) {
            if (mSpacer) {
                // A spacer has no label, output, icon, hint or more keys; it only fills its
                // bounds.
                return new Key(null, Constants.CODE_UNSPECIFIED, null,
                        KeyboardIconsSet.ICON_UNDEFINED, null, null, false, true, x, y, width,
                        height, horizontalGap, verticalGap);
            }
            final boolean upperCase = isShifted();
            String label = mLabel;
            int code;
            String outputText = null;
            // An explicit code wins and is parsed as a decimal int. Otherwise a label of one code
            // point is its own code, upper-cased in the locale on shifted layouts, so "a" becomes
            // "A" with code 65. Any longer label is sent as text with CODE_OUTPUT_TEXT and is
            // never upper-cased.
            if (mCode != null) {
                code = Integer.parseInt(mCode);
            } else if (StringUtils.codePointCount(label) == 1) {
                if (upperCase) {
                    label = label.toUpperCase(mLocale);
                }
                code = label.codePointAt(0);
            } else {
                code = Constants.CODE_OUTPUT_TEXT;
                outputText = label;
            }
            String icon = mIcon;
            // The shift icon shows its shifted form on shifted layouts; the enter icon becomes the
            // icon named for the id's action.
            if ("shift_key".equals(icon) && upperCase) {
                icon = "shift_key_shifted";
            } else if ("enter_key".equals(icon)) {
                icon = mId.actionIconName();
            }
            // The hint shows only while symbol hints are turned on in the settings.
            return new Key(label, code, outputText, KeyboardIconsSet.getIconId(icon),
                    Settings.getInstance().isSymbolsHintsEnabled() ? mHint : null,
                    moreKeys(upperCase), mFunctional, false, x, y, width, height,
                    horizontalGap, verticalGap);
        }

        /** The voice shortcut is left out when the voice key is off. */
        private MoreKeySpec[] moreKeys(final boolean upperCase) {
            final MoreKeySpec[] specs = MoreKeySpec.parse(mMoreKeys, upperCase, mLocale);
            // With the voice key on, or with nothing parsed, the specs are used as parsed.
            if (specs == null || mId.mVoiceInputKeyEnabled) {
                return specs;
            }
            final List<MoreKeySpec> kept = new ArrayList<>();
            for (final MoreKeySpec spec : specs) {
                // Otherwise shortcut entries are dropped; if none remain, null is returned, as for
                // a key with no more keys.
                if (spec.mCode != Constants.CODE_SHORTCUT) {
                    kept.add(spec);
                }
            }
            return kept.isEmpty() ? null : kept.toArray(new MoreKeySpec[0]);
        }
    }
}

package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that supports text spannables
 */
public class SpannableTextView extends TextView
{
    public SpannableTextView(final Context context,
                             final AttributeSet attrs,
                             final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SpannableTextView(final Context context,
                             final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SpannableTextView(final Context context)
    {
        super(context);
    }

    /**
     * Set the text with the custom text tags turned into spans
     */
    @Override
    public void setText(CharSequence text,
                        BufferType type)
    {
        // Every text passed in, including from XML, goes through tag parsing first. The buffer
        // type is forced to SPANNABLE so the added spans are kept whatever type the caller asked
        // for.
        super.setText(getTextWithImages(getContext(), text),
                      BufferType.SPANNABLE);
    }

    /**
     * Replace the text referencing image src with the image
     *
     * Supports the custom text tag.
     * [img src=drawable_id/]
     *
     */
    private static boolean addImages(final Context context,
                                     final SpannableStringBuilder sb)
    {
        // Each add method reports whether it changed anything. getTextWithImages ignores this
        // result.
        boolean hasChanges = false;

        // Get the matcher
        final Pattern pattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        final Matcher matcher = pattern.matcher(sb);

        // Check all occurrences
        while (matcher.find())
        {
            // Array of all of the image spans
            final Object[] spans = sb.getSpans(matcher.start(),
                                               matcher.end(),
                                               ImageSpan.class);

            // Remove spans inside the text tag; stop at one reaching outside it
            boolean shouldAddSpan = true;
            for (Object span : spans)
            {
                // An ImageSpan reaching past the tag belongs to something larger. That span is
                // left alone and no new image is added over it.
                if (sb.getSpanStart(span) < matcher.start()
                        || sb.getSpanEnd(span) > matcher.end())
                {
                    // Skip adding the image span later
                    shouldAddSpan = false;
                    break;
                }
                sb.removeSpan(span);
            }

            // Get the image resource name
            final String imageSrc = sb.subSequence(matcher.start(1),
                                                   matcher.end(1))
                                      .toString()
                                      .trim();

            // Get the local image resource identifier
            final int drawableId = context.getResources().getIdentifier(imageSrc,
                                                                        "drawable",
                                                                        context.getPackageName());

            // Create the span and set it
            if (shouldAddSpan)
            {
                // The tag text stays in the buffer. The ImageSpan draws the drawable in its place,
                // with its bottom aligned to the text baseline.
                final ImageSpan imageSpan = new ImageSpan(context,
                                                          drawableId,
                                                          DynamicDrawableSpan.ALIGN_BASELINE);
                // Exclusive on both ends, so text typed right before or after the tag does not
                // become part of the image.
                sb.setSpan(imageSpan,
                           matcher.start(),
                           matcher.end(),
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                hasChanges = true;
            }
        }

        return hasChanges;
    }

    /**
     * Replace the text referencing an integer resource with its value
     *
     * Supports the custom text tag.
     * [text int=integer_id/]
     *
     */
    private static boolean addInteger(final Context context,
                                      final SpannableStringBuilder sb)
    {
        boolean hasChanges = false;

        // Get the matcher
        final Pattern pattern = Pattern.compile("\\Q[text int=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        final Matcher matcher = pattern.matcher(sb);

        // Check all occurrences
        while (matcher.find())
        {
            // Array of all of the spannable string spans
            final Object[] spans = sb.getSpans(matcher.start(),
                                               matcher.end(),
                                               SpannableString.class);

            // Remove spans inside the text tag; stop at one reaching outside it
            boolean shouldAddSpan = true;
            for (Object span : spans)
            {
                if (sb.getSpanStart(span) < matcher.start()
                        || sb.getSpanEnd(span) > matcher.end())
                {
                    // Skip replacing the text tag later
                    shouldAddSpan = false;
                    break;
                }
                sb.removeSpan(span);
            }

            // Get the integer resource name
            final String intSrc = sb.subSequence(matcher.start(1),
                                                 matcher.end(1))
                                    .toString()
                                    .trim();

            // Get the local integer resource identifier
            final int drawableId = context.getResources().getIdentifier(intSrc,
                                                                        "integer",
                                                                        context.getPackageName());

            // Replace the text tag with the integer value
            if (shouldAddSpan && drawableId != 0)
            {
                // The tag is replaced by the decimal value, so "[text int=max_count/]" with
                // max_count = 12 becomes "12".
                final int tagStart = matcher.start();
                final String value = String.valueOf(context.getResources().getInteger(drawableId));
                sb.replace(tagStart,
                           matcher.end(),
                           value);
                // Continue matching after the inserted value, against the changed text
                matcher.reset(sb).region(tagStart + value.length(), sb.length());
                hasChanges = true;
            }
        }

        return hasChanges;
    }

    /**
     * Colors the following text
     *
     * Supports the custom text tag.
     * [color res=color_id len=#/] ex. [color res=color_id len=10/]
     */
    private static boolean addColor(final Context context,
                                    final SpannableStringBuilder sb)
    {
        boolean hasChanges = false;

        // Get the matcher
        final Pattern pattern = Pattern.compile("\\Q[color res=\\E([a-zA-Z0-9_]+?)\\Q len=\\E([0-9_]+?)\\Q/]\\E");
        final Matcher matcher = pattern.matcher(sb);

        // Check all occurrences
        while (matcher.find())
        {
            // Array of all of the color spans
            final Object[] spans =  sb.getSpans(matcher.start(),
                                                matcher.end(),
                                                ForegroundColorSpan.class);

            // Remove spans inside the text tag; stop at one reaching outside it
            boolean shouldAddSpan = true;
            for (Object span : spans)
            {
                if (sb.getSpanStart(span) < matcher.start()
                        || sb.getSpanEnd(span) > matcher.end())
                {
                    // Skip adding the color span later
                    shouldAddSpan = false;
                    break;
                }
                sb.removeSpan(span);
            }

            // Get the color resource name
            final String colorSrc = sb.subSequence(matcher.start(1),
                                                   matcher.end(1))
                                      .toString()
                                      .trim();
            final String lengthSrc = sb.subSequence(matcher.start(2),
                                                    matcher.end(2))
                                       .toString()
                                       .trim();

            // Get the length of the text to color
            int length = 0;
            // If the length can't be parsed, the tag is still processed. A length of 0 means the
            // tag is deleted without coloring anything.
            try
            {
                // The length group also accepts underscores, which Integer.parseInt rejects. A
                // value like "1_0" leaves length at 0, and the color span then covers no
                // characters.
                length = Integer.parseInt(lengthSrc);
            }
            catch (final NumberFormatException e)
            {
                e.printStackTrace();
            }

            // Get the local color resource identifier
            final int colorId = context.getResources().getIdentifier(colorSrc,
                                                                     "color",
                                                                     context.getPackageName());

            // Create the span and set it
            if (shouldAddSpan)
            {
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, colorId));

                // Set the span starting after the tag for the set length
                sb.setSpan(colorSpan,
                           matcher.end(),
                           matcher.end() + length,
                           0);

                // Delete the markup tag
                final int tagStart = matcher.start();
                sb.delete(tagStart,
                          matcher.end());
                // Continue matching from where the tag was, against the changed text
                matcher.reset(sb).region(tagStart, sb.length());

                hasChanges = true;
            }
        }

        return hasChanges;
    }

    /**
     * Add any special text tags
     */
    private static SpannableStringBuilder getTextWithImages(final Context context,
                                                            final CharSequence text)
    {
        // Builds a mutable copy that keeps any spans already on the text, so the caller's
        // CharSequence is not modified.
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // Embed any images referenced in "[img src=res_name/]" format in the message.
        addImages(context, sb);

        // Embed any numbers referenced in "[text int=res_name/]" format in the message.
        addInteger(context, sb);

        // Embed any colored text referenced in "[color res=res_name len=#/]" format in the message.
        addColor(context, sb);

        // The result is a SpannableStringBuilder, so the spans survive being passed to
        // super.setText with BufferType.SPANNABLE.
        return sb;
    }
}

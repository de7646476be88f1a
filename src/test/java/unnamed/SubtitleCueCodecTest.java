/*
 * Round-trips a SubtitleCue through BundleCodecHandler: kind 10 turns the cue into a Bundle and
 * kind 9 reads it back. The round trip is checked both within the process and after the Bundle is
 * written to and read from a Parcel. Spans, alignments, the bitmap and every scalar field are
 * compared. Further tests show which defaults a partial Bundle keeps, how kind 11 maps the unset
 * timestamp to zero, that get() throws, and how decodeBitmap accepts PNG bytes and rejects others.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** BundleCodecHandler's cue codec (kinds 9 and 10), timestamp (kind 11), get() and decodeBitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleCueCodecTest {
    /**
     * The float value the cue uses for an unset line or size, compared against size here and line
     * in the partial test.
     */
    static final float UNSET = -Float.MAX_VALUE;

    /**
     * A 3x2 bitmap with two coloured corner pixels, so sameAs fails if pixels are lost or moved.
     */
    static Bitmap bitmap() {
        Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        b.setPixel(2, 1, Color.BLUE);
        return b;
    }

    /**
     * Every span bundle ends at 1; a type of 0 leaves TYPE_KEY out, giving an untyped span.
     */
    static Bundle span(int type) {
        Bundle b = new Bundle();
        b.putInt(BundleKeys.END_KEY, 1);
        if (type > 0) b.putInt(BundleKeys.TYPE_KEY, type);
        return b;
    }

    @Test
    public void cueSurvivesBundleAndParcel() {
        SpannableString text = new SpannableString("hello world");
        // The spans use three different flag values, so a span that comes back with the wrong
        // flags is caught.
        text.setSpan(new AnnotationSpan("ruby", 7), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new CueStyleSpan(1, 700, Color.GREEN), 6, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new CueMarkerSpan(), 2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // An Android span next to the cue's own three, to show it travels with the text rather
        // than through SPANS_KEY.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Bitmap image = bitmap();
        // Alignment and secondAlignment differ, and the integer and float unset markers are
        // included, so a swapped or dropped field shows in the comparison below.
        SubtitleCue cue = new SubtitleCue(text, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE, image,
                0.5f, 1, Integer.MIN_VALUE, UNSET, 2, 0, 0.25f, 0.1f, 3f, true, 0xFF112233, 5, 1.5f);

        Bundle bundle = (Bundle) new BundleCodecHandler(10).apply(cue);
        // In the same process the Bundle holds the cue's own text: each span comes back once,
        // the android span beside them stays, and the cue's text keeps only its four.
        Spanned same = (Spanned) ((SubtitleCue) new BundleCodecHandler(9).apply(bundle)).text;
        // The last count checks that encoding leaves the source text with its four spans and adds
        // none.
        assertEquals(Arrays.asList(1, 1, 1, 1, 4), Arrays.asList(same.getSpans(0, 11, AnnotationSpan.class).length,
                same.getSpans(0, 11, CueStyleSpan.class).length, same.getSpans(0, 11, CueMarkerSpan.class).length,
                same.getSpans(0, 11, StyleSpan.class).length, text.getSpans(0, 11, Object.class).length));
        byte[] png = bundle.getByteArray(SubtitleCue.BITMAP_BYTES_KEY);
        // The bitmap is stored as PNG bytes, which begin with the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // Through a Parcel, as a Bundle leaves the process; the cue spans come back from SPANS_KEY
        // alone, the android one with the text.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // Rewinds the parcel; readBundle would otherwise start reading at the end of what was
        // written.
        parcel.setDataPosition(0);
        bundle = parcel.readBundle(getClass().getClassLoader());
        // Returns the parcel to its pool, so it must not be touched afterwards.
        parcel.recycle();
        SubtitleCue back = (SubtitleCue) new BundleCodecHandler(9).apply(bundle);

        Spanned t = (Spanned) back.text;
        assertEquals("hello world", t.toString());
        AnnotationSpan a = t.getSpans(0, 11, AnnotationSpan.class)[0];
        assertEquals("ruby", a.text);
        assertEquals(7, a.value);
        assertEquals(Arrays.asList(0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE), Arrays.asList(t.getSpanStart(a), t.getSpanEnd(a), t.getSpanFlags(a)));
        CueStyleSpan s = t.getSpans(0, 11, CueStyleSpan.class)[0];
        assertEquals(Arrays.asList(1, 700, Color.GREEN, 6, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE),
                Arrays.asList(s.style, s.weight, s.color, t.getSpanStart(s), t.getSpanEnd(s), t.getSpanFlags(s)));
        CueMarkerSpan m = t.getSpans(0, 11, CueMarkerSpan.class)[0];
        assertEquals(Arrays.asList(2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE), Arrays.asList(t.getSpanStart(m), t.getSpanEnd(m), t.getSpanFlags(m)));
        // Four spans in all: nothing is duplicated by reading both the text and SPANS_KEY.
        assertEquals(4, t.getSpans(0, 11, Object.class).length);
        assertEquals(Layout.Alignment.ALIGN_CENTER, back.alignment);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, back.secondAlignment);
        // Compares pixels, since the bitmap was rebuilt from the PNG bytes.
        assertTrue(image.sameAs(back.bitmap));
        // The integer and float unset markers must survive unchanged.
        assertEquals(Arrays.asList(0.5f, 1, Integer.MIN_VALUE, UNSET, 2, 0, 0.25f, 0.1f, 3f, true, 0xFF112233, 5, 1.5f),
                Arrays.asList(back.line, back.lineType, back.position, back.size, back.sizeType, back.pairType, back.pair,
                        back.padding, back.outline, back.flag, back.color, back.extra, back.extraFloat));
    }

    @Test
    public void partialBundleKeepsDefaults() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(SubtitleCue.TEXT_KEY, "abc");
        // span(0) carries no type and span(3) carries type 3, which decodes to a CueMarkerSpan.
        bundle.putParcelableArrayList(SubtitleCue.SPANS_KEY, new ArrayList<>(Arrays.asList(span(0), span(3))));
        bundle.putFloat(SubtitleCue.LINE_KEY, 0.5f);
        bundle.putBoolean(SubtitleCue.FLAG_KEY, true);

        SubtitleCue cue = (SubtitleCue) new BundleCodecHandler(9).apply(bundle);

        // The untyped span is dropped; the marker beside it is kept.
        Object[] spans = ((Spanned) cue.text).getSpans(0, 3, Object.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0] instanceof CueMarkerSpan);
        // LINE_KEY without LINE_TYPE_KEY: both stay unset.
        assertEquals(UNSET, cue.line, 0f);
        // Integer.MIN_VALUE is the unset marker for integer fields.
        assertEquals(Integer.MIN_VALUE, cue.lineType);
        // No COLOR_KEY: default black and the flag false although FLAG_KEY says true.
        assertEquals(Color.BLACK, cue.color);
        assertFalse(cue.flag);
    }

    @Test
    public void timestampUnsetReadsAsZero() {
        BundleCodecHandler handler = new BundleCodecHandler(11);
        // A set timestamp passes through unchanged.
        assertEquals(1234L, handler.apply(new TimestampHolder(1234L)));
        // Long.MIN_VALUE + 1 reads as 0.
        assertEquals(0L, handler.apply(new TimestampHolder(-9223372036854775807L)));
    }

    @Test
    public void getWithoutMedia3Throws() {
        assertThrows(IllegalStateException.class, () -> new BundleCodecHandler(0).get());
    }

    @Test
    public void decodeBitmapReadsPngAndRejectsOtherBytes() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored and the pixels are kept.
        bitmap().compress(Bitmap.CompressFormat.PNG, 0, png);
        byte[] bytes = png.toByteArray();
        assertTrue(bitmap().sameAs(BundleCodecHandler.decodeBitmap(bytes, bytes.length)));

        ImageDataException e = assertThrows(ImageDataException.class,
                () -> BundleCodecHandler.decodeBitmap(new byte[] {1, 2, 3, 4, 5}, 3));
        assertTrue(e.getMessage(), e.getMessage().contains("data.length = 5") && e.getMessage().contains("input length = 3"));
    }
}

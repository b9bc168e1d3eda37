package com.welrivo.utils.string;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in a given Typeface, keeping the bold and italic that the span text asks for.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface _typeface;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		_typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		Typeface old = paint.getTypeface();
		// Style bits the old typeface had that the new one lacks. For example, a BOLD_ITALIC paint
		// (3) over a plain typeface (0) gives 3, so both bold and italic are faked.
		int missing = (old == null ? 0 : old.getStyle()) & ~_typeface.getStyle();
		if ((missing & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);
		if ((missing & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);
		// The typeface is set only after the old style has been read from the paint.
		paint.setTypeface(_typeface);
	}
}

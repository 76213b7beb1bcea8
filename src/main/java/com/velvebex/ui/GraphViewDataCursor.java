/*
 * Draws a popup listing one row per added item: a colored square, a description, a value and a
 * unit. addNewLine appends to four parallel lists that stay index-aligned, reset clears them all,
 * and paint reads them by index. The popup is sized from the widest text in each column, centered
 * horizontally on a given x and kept inside the canvas, with rows stacked downward from the canvas
 * top. All drawing reuses one static Paint that is reset before each paint call.
 */
package com.velvebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velvebex.utilities.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class GraphViewDataCursor {
	/**
	 * INTER_GAP and RECT_GAP are multiplied by the display density at each use, while LINE_GAP is
	 * used unscaled as the corner radius.
	 */
	private static final int INTER_GAP = 5;
	private static final int LINE_GAP = 5;
	private static final int RECT_GAP = 3;

	/**
	 * Shared by every instance; getCachedPaint resets it so settings from the previous call, such
	 * as the STROKE style set at the end of paint, do not carry over.
	 */
	private static Paint cachedPaint = null;

	/**
	 * The four lists are parallel: entry i of each describes row i.
	 */
	private final List<Integer> colorList;
	private final List<String> descriptionList;
	private final List<String> valueList;
	private final List<String> unitList;

	private Paint getCachedPaint() {
		if (cachedPaint == null) {
			cachedPaint = new Paint();
		}
		cachedPaint.reset();
		return cachedPaint;
	}

	GraphViewDataCursor() {
		super();
		colorList = new ArrayList<>();
		descriptionList = new ArrayList<>();
		valueList = new ArrayList<>();
		unitList = new ArrayList<>();
	}

	void addNewLine(Context context, int color, String description, float value, String unit) {
		// The value is formatted once here, using the configuration's locale and the unit, and
		// stored as text; paint only measures and draws it.
		String formattedValue = CommonHelper.formatNumberValueForUnit(context.getResources().getConfiguration().locale, value, unit);
		colorList.add(color);
		descriptionList.add(description);
		valueList.add(formattedValue);
		unitList.add(unit);
	}

	public void reset() {
		colorList.clear();
		descriptionList.clear();
		valueList.clear();
		unitList.clear();
	}

	void paint(Context context, Canvas canvas, float drawPointX) {
		final Integer[] colorArray = colorList.toArray(new Integer[0]);
		final String[] descriptionArray = descriptionList.toArray(new String[0]);
		final String[] valueArray = valueList.toArray(new String[0]);
		final String[] unitArray = unitList.toArray(new String[0]);

		final float popupTextSize = context.getResources().getDimension(R.dimen.text_size_medium_plus);

		final Paint paint = getCachedPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(popupTextSize);
		paint.setStrokeWidth(2);

		// Row height is the bounds height of "Xg", which spans a capital and a descender, plus 5
		// density-scaled pixels.
		float lineHeight = calculateTextHeight(paint, "Xg") + 5 * getDisplayDensity(); // margin-bottom: 5px;
		float descriptionWidth = calculateMaxSizeOfDrawnText(paint, descriptionArray);
		float valueWidth = calculateMaxSizeOfDrawnText(paint, valueArray);
		float unitWidth = calculateMaxSizeOfDrawnText(paint, unitArray);

		// Each text column is as wide as its widest entry, so all rows share one column layout.
		float fullPopupWidth = descriptionWidth + valueWidth + unitWidth + 45 * getDisplayDensity();

		RectF itemLineRectF = new RectF(0, 0, fullPopupWidth, lineHeight);
		// The first row starts at top 0, so the popup hangs from the canvas top.
		centerRectOnXPoint(itemLineRectF, drawPointX, canvas);
		RectF popupCursorRectF = new RectF(itemLineRectF);

		for (int i = 0; i < colorArray.length; i++) {
			RectF lineRect = new RectF(itemLineRectF);

			// draw item rectangle
			{
				paint.setColor(context.getResources().getColor(android.R.color.white));
				// After the reset the paint's style is FILL, so this fills the row background.
				canvas.drawRoundRect(lineRect, LINE_GAP, LINE_GAP, paint);
			}

			// draw item color rectangle
			{
				RectF rectOfItem = createItemColorRect(lineRect);

				paint.setColor(colorArray[i]);
				canvas.drawRoundRect(rectOfItem, LINE_GAP, LINE_GAP, paint);

				// Text columns begin after the color square.
				lineRect.left = rectOfItem.right;
			}

			// draw description text
			{
				lineRect.left += INTER_GAP * getDisplayDensity();

				paint.setColor(Color.BLACK);

				paint.setTextAlign(Paint.Align.LEFT);
				drawRectText(descriptionArray[i], canvas, paint, rectFToRect(lineRect));
				lineRect.left += descriptionWidth;
			}

			// draw value text, right-aligned at the end of the value column
			{
				lineRect.left += INTER_GAP * getDisplayDensity();

				// Moves to the value column's right end plus one more gap. With RIGHT alignment
				// the value text ends at this x, so values of different widths line up on their
				// last character; at density 2 each gap is 10 px.
				lineRect.left += valueWidth;
				lineRect.left += INTER_GAP * getDisplayDensity();

				paint.setTextAlign(Paint.Align.RIGHT);
				drawRectText(valueArray[i], canvas, paint, rectFToRect(lineRect));
			}

			// draw unit text
			{
				lineRect.left += INTER_GAP * getDisplayDensity();

				paint.setTextAlign(Paint.Align.LEFT);
				drawRectText(unitArray[i], canvas, paint, rectFToRect(lineRect));
			}

			// Shifts the template row down for the next item; after the loop it sits one row below
			// the last drawn one.
			itemLineRectF.top += lineHeight;
			itemLineRectF.bottom += lineHeight;
		}

		{
			// Steps back one row to reach the last drawn row, so the outline spans from the first
			// row's top to the last row's bottom. With no rows this gives a zero-height outline at
			// the top.
			RectF lastItemCoordRectF = new RectF(itemLineRectF);
			lastItemCoordRectF.top -= lineHeight;
			lastItemCoordRectF.bottom -= lineHeight;

			popupCursorRectF = new RectF(popupCursorRectF.left, popupCursorRectF.top, lastItemCoordRectF.right, lastItemCoordRectF.bottom);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(popupCursorRectF, LINE_GAP, LINE_GAP, paint);
		}
	}

	/**
	 * Insets the row by RECT_GAP density units at top, left and bottom, then sets the width equal
	 * to the remaining height, giving a square. Example: a 40 px row at density 2 gives a 28 px
	 * square starting 6 px in.
	 */
	private RectF createItemColorRect(RectF parentRect) {
		final RectF rect = new RectF(parentRect);
		rect.top = rect.top + RECT_GAP * getDisplayDensity();
		rect.left = rect.left + RECT_GAP * getDisplayDensity();
		rect.bottom = rect.bottom - RECT_GAP * getDisplayDensity();
		float h = rect.bottom - rect.top;
		rect.right = rect.left + h;
		return rect;
	}

	private float calculateTextHeight(Paint paint, String text) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	private void drawRectText(String text, Canvas canvas, Paint textPaint, Rect rect) {
		// The width of text can be ignored, it is only important where
		// the text should centered and draw occurs
		float x = rect.left;

		// In order to make the text vertically centered, we need to
		// calculate the base line.
		float y = rect.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;

		canvas.drawText(text, 0, text.length(), x, y, textPaint);
	}

	/**
	 * Rounds each edge to the nearest int, so text positions snap to whole pixels.
	 */
	private static Rect rectFToRect(RectF rect) {
		Rect dst = new Rect();
		rectFToRect(rect, dst);
		return dst;
	}

	private static void rectFToRect(RectF src, Rect dst) {
		dst.left = Math.round(src.left);
		dst.top = Math.round(src.top);
		dst.right = Math.round(src.right);
		dst.bottom = Math.round(src.bottom);
	}

	/**
	 * Returns 0 for an empty array; widths come from tight text bounds rather than the advance
	 * width used when drawing.
	 */
	private static int calculateMaxSizeOfDrawnText(Paint paint, String[] strings) {
		int maxWidth = 0;
		Rect bounds = new Rect();
		for (String s : strings) {
			paint.getTextBounds(s, 0, s.length(), bounds);
			maxWidth = Math.max(maxWidth, bounds.width());
		}
		return maxWidth;
	}

	/**
	 * Read from PlantOverviewActivity on every call, not cached here.
	 */
	private static float getDisplayDensity() {
		return PlantOverviewActivity.getDensityDisplay();
	}

	/**
	 * Keeps the width and clamps to the canvas: width 200 on a 1000-wide canvas becomes 0..200 at
	 * x 50 and 800..1000 at x 950. A rect wider than the canvas ends flush right with a negative
	 * left.
	 */
	private void centerRectOnXPoint(RectF rect, float xpoint, Canvas canvas) {
		float rectWidth = rect.width();
		float rectHalfWidth = rectWidth / 2;
		rect.left = xpoint - rectHalfWidth;
		rect.right = xpoint + rectHalfWidth;
		if (rect.left < 0) {
			rect.left = 0;
			rect.right = rectWidth;
		}
		if (rect.right > canvas.getWidth()) {
			rect.right = canvas.getWidth();
			rect.left = rect.right - rectWidth;
		}
	}
}

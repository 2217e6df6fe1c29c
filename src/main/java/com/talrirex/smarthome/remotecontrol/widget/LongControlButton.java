/*
 * Draws a two-sided rocker button whose look comes entirely from one layered background, where
 * every icon and highlight is a layer shown or hidden by its alpha. init builds a private copy of
 * that background, caches its layers and sets up the label paint. refreshDrawables puts the button
 * back to its idle look, showing either plus/minus icons or arrows depending on isVol. pressUp and
 * pressDown light one half until refreshDrawables runs again, and onDraw paints the layers and
 * then the centred label on top.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.talrirex.smarthome.remotecontrol.R;

public class LongControlButton extends ImageButton {

	/**
	 * Mutated copy of the shared resource, so alpha changes here do not leak into other views that
	 * use the same drawable.
	 */
	private LayerDrawable layers;
	private Paint textPaint;

	private Drawable upsideLight;
	private Drawable downsideLight;
	private Drawable upArrow;
	private Drawable upArrowLight;
	private Drawable downArrow;
	private Drawable downArrowLight;
	private Drawable plusIcon;
	private Drawable plusLightIcon;
	private Drawable minusIcon;
	private Drawable minusLightIcon;

	private String text = "";
	/**
	 * True shows the plus/minus pair; false shows the up/down arrows.
	 */
	private boolean isVol = true;
	/**
	 * Alpha for the visible icons and lit halves: 255 when enabled, 128 when disabled.
	 */
	private int enabledAlpha = 255;
	/**
	 * Still false while a constructor runs init, so the alternate background is only picked when
	 * setUseAllUseBackground(true) runs init again.
	 */
	private boolean allUseBackground;

	public LongControlButton(Context context) {
		super(context);
		init();
	}

	public LongControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LongControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (allUseBackground) {
			layers = (LayerDrawable) getResources()
					.getDrawable(R.drawable.all_use_long_button_bg)
					.getConstantState().newDrawable().mutate();
		} else {
			layers = (LayerDrawable) getResources()
					.getDrawable(R.drawable.long_button_bg)
					.getConstantState().newDrawable().mutate();
		}
		// Clears the ImageButton's own background so only the layers drawn in onDraw give the
		// button its look.
		setBackgroundColor(getResources().getColor(R.color.transparent));

		// Every id must exist in whichever background was chosen, because refreshDrawables calls
		// setAlpha on each cached layer and a missing one would throw.
		upsideLight = layers.findDrawableByLayerId(R.id.upside_light);
		downsideLight = layers.findDrawableByLayerId(R.id.downside_light);
		plusIcon = layers.findDrawableByLayerId(R.id.plus);
		plusLightIcon = layers.findDrawableByLayerId(R.id.plus_light);
		minusIcon = layers.findDrawableByLayerId(R.id.minus);
		minusLightIcon = layers.findDrawableByLayerId(R.id.minus_light);
		upArrow = layers.findDrawableByLayerId(R.id.up);
		upArrowLight = layers.findDrawableByLayerId(R.id.up_light);
		downArrow = layers.findDrawableByLayerId(R.id.down);
		downArrowLight = layers.findDrawableByLayerId(R.id.down_light);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(getResources().getDimensionPixelSize(
				R.dimen.longbutton_text_width));
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.longbutton_text_size));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(0xff02bcef);
		// Must follow setColor, which resets alpha to fully opaque; this leaves the label at 75 of
		// 255.
		textPaint.setAlpha(75);

		refreshDrawables();
	}

	public void refreshDrawables() {
		upsideLight.setAlpha(0);
		downsideLight.setAlpha(0);
		// Exactly one icon pair is visible at rest, and every light layer is hidden below.
		if (isVol) {
			plusIcon.setAlpha(enabledAlpha);
			minusIcon.setAlpha(enabledAlpha);
			upArrow.setAlpha(0);
			downArrow.setAlpha(0);
		} else {
			plusIcon.setAlpha(0);
			minusIcon.setAlpha(0);
			upArrow.setAlpha(enabledAlpha);
			downArrow.setAlpha(enabledAlpha);
		}
		upArrowLight.setAlpha(0);
		downArrowLight.setAlpha(0);
		plusLightIcon.setAlpha(0);
		minusLightIcon.setAlpha(0);
		invalidate();
	}

	public void pressUp() {
		if (!isEnabled()) {
			return;
		}
		// The pressed icon is shown through its light layer at a fixed 128, and its normal layer
		// is hidden so the two do not overlap.
		upsideLight.setAlpha(enabledAlpha);
		if (isVol) {
			plusLightIcon.setAlpha(128);
			plusIcon.setAlpha(0);
			upArrowLight.setAlpha(0);
			upArrow.setAlpha(0);
		} else {
			upArrowLight.setAlpha(128);
			upArrow.setAlpha(0);
			plusLightIcon.setAlpha(0);
			plusIcon.setAlpha(0);
		}
		invalidate();
	}

	public void pressDown() {
		// Mirror of pressUp for the lower half and the minus or down-arrow icons.
		downsideLight.setAlpha(enabledAlpha);
		if (isVol) {
			minusLightIcon.setAlpha(128);
			minusIcon.setAlpha(0);
			downArrowLight.setAlpha(0);
			downArrow.setAlpha(0);
		} else {
			downArrowLight.setAlpha(128);
			downArrow.setAlpha(0);
			minusLightIcon.setAlpha(0);
			minusIcon.setAlpha(0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reset on every draw so the layers follow any size change.
		layers.setBounds(0, 0, getWidth(), getHeight());
		super.onDraw(canvas);
		layers.draw(canvas);

		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
		// Integer centring; for a 200x100 view and a 60x20 text box, x = 70 and the baseline y =
		// 60.
		canvas.drawText(text, (getWidth() - textWidth) / 2,
				(getHeight() + textHeight) / 2, textPaint);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// refreshDrawables re-applies the new alpha and also clears any pressed highlight.
		enabledAlpha = enabled ? 255 : 128;
		refreshDrawables();
	}

	public void setIsVol(boolean isVol) {
		this.isVol = isVol;
		refreshDrawables();
	}

	public void setText(String text) {
		// Null is stored as "", so onDraw can always measure the text; the new text appears on the
		// next redraw.
		this.text = text == null ? "" : text;
	}

	public void setUseAllUseBackground(boolean allUseBackground) {
		this.allUseBackground = allUseBackground;
		// Rebuilds the layers, cached layer references and paint, so any pressed state is lost.
		init();
	}
}

/*
 * Draws a square directional pad with four arrows, edge glows and a central OK button. Every part
 * is a layer of one mutated LayerDrawable. Each layer found in init is appended to an array, and
 * onDraw paints that array in order after sizing every layer to the view. The highlight methods
 * trade alpha between normal and lit layers, and resetState restores the idle look.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrirex.smarthome.remotecontrol.R;

public class CentralControlPanel extends View {

	/**
	 * Design units: a 206-unit pad with a 95-unit centre and 50-unit arrows. layoutLayers scales
	 * each by size / referenceSize.
	 */
	private double referenceSize = 206;
	private double centerRadius = 95;
	private double buttonSize = 50;

	private Drawable arrowUp;
	private Drawable arrowDown;
	private Drawable arrowRight;
	private Drawable arrowLeft;
	private Drawable arrowUpLight;
	private Drawable arrowDownLight;
	private Drawable arrowRightLight;
	private Drawable arrowLeftLight;

	private Drawable lightUp;
	private Drawable lightDown;
	private Drawable lightRight;
	private Drawable lightLeft;

	private Drawable bgBackground;
	private Drawable okButtonColor;
	private Drawable okButton;
	private Drawable okLight;
	private Drawable okIcon;
	
	/**
	 * Pixel inset from a dimension resource. okButton and okLight are this much smaller than
	 * okButtonColor.
	 */
	private int margin;

	private LayerDrawable background;

	/**
	 * Filled in lookup order. init's 17 lookups use at most 17 of the 20 slots, and that order is
	 * the paint order.
	 */
	private Drawable[] drawables = new Drawable[20];

	public CentralControlPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CentralControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CentralControlPanel(Context context) {
		super(context);
		init();
	}

	/**
	 * A missing layer id yields null, which is stored in an empty slot. The slot stays free, and
	 * the next layer takes it.
	 */
	private Drawable findLayerDrawable(int id) {
		Drawable drawable = background.findDrawableByLayerId(id);
		for (int i = 0; i < drawables.length; i++) {
			if (drawables[i] == null) {
				drawables[i] = drawable;
				break;
			}
		}
		return drawable;
	}

	private void layoutLayers(int width, int height) {
		// The background is centred in the view, but the other layers use coordinates from the
		// view's top-left corner, so all of them line up when width equals height.
		int size = Math.min(width, height);
		bgBackground.setBounds((width - size) / 2, (height - size) / 2,
				(width - size) / 2 + size, (height - size) / 2 + size);

		// arrow drawables
		int space = (int) (((referenceSize - centerRadius) / 4 - buttonSize / 2.5) * size / referenceSize);
		int length = (int) (buttonSize * size / referenceSize);
		int paddingStart = (size - length) / 2;
		int paddingEnd = paddingStart + length;

		arrowUp.setBounds(paddingStart, space, paddingEnd, space + length);
		arrowUpLight.setBounds(paddingStart, space, paddingEnd, space + length);
		arrowLeft.setBounds(space, paddingStart, space + length, paddingEnd);
		arrowLeftLight
				.setBounds(space, paddingStart, space + length, paddingEnd);
		arrowDown.setBounds(paddingStart, size - length - space, paddingEnd,
				size - space);
		arrowDownLight.setBounds(paddingStart, size - length - space, paddingEnd,
				size - space);
		arrowRight.setBounds(size - length - space, paddingStart, size
				- space, paddingEnd);
		arrowRightLight.setBounds(size - length - space, paddingStart, size
				- space, paddingEnd);

		// light drawables
		space = (int) (((referenceSize - centerRadius) / 2) * size * 1.0
				/ referenceSize);
		length = space + 1;
		paddingStart = (size - space) / 2;
		paddingEnd = paddingStart + space;
		lightUp.setBounds(paddingStart, 1, paddingEnd, length);
		lightLeft.setBounds(1, paddingStart, length, paddingEnd);
		lightDown.setBounds(paddingStart, size - space, paddingEnd, size);
		lightRight.setBounds(size - space, paddingStart, size,
				paddingEnd);

		// center
		space = (int) (centerRadius * size / referenceSize);
		paddingStart = (size - space) / 2;
		paddingEnd = paddingStart + space;
		okButtonColor.setBounds(paddingStart, paddingStart, paddingEnd,
				paddingEnd);

		space = (int) (centerRadius * size / referenceSize) - margin;
		paddingStart = (size - space) / 2;
		paddingEnd = paddingStart + space;
		okButton.setBounds(paddingStart, paddingStart, paddingEnd, paddingEnd);
		okLight.setBounds(paddingStart, paddingStart, paddingEnd, paddingEnd);

		// The icon keeps its intrinsic width on both axes and is centred, so its pixel size
		// doesn't change with the view.
		length = okIcon.getIntrinsicWidth();
		paddingStart = (size - length) / 2;
		paddingEnd = paddingStart + length;
		okIcon.setBounds(paddingStart, paddingStart, paddingEnd, paddingEnd);
	}

	private void init() {
		// mutate() keeps the alpha and bounds changes below from touching other users of this
		// drawable resource.
		background = (LayerDrawable) getResources().getDrawable(
				R.drawable.cursor_panel_bg).mutate();
		this.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		margin = getResources().getDimensionPixelSize(R.dimen.marrgin_3dp);

		bgBackground = findLayerDrawable(R.id.bg_background);

		lightUp = findLayerDrawable(R.id.bg_light_up);
		lightDown = findLayerDrawable(R.id.bg_light_down);
		lightLeft = findLayerDrawable(R.id.bg_light_left);
		lightRight = findLayerDrawable(R.id.bg_light_right);

		arrowUp = findLayerDrawable(R.id.arrow_up);
		arrowDown = findLayerDrawable(R.id.arrow_down);
		arrowLeft = findLayerDrawable(R.id.arrow_left);
		arrowRight = findLayerDrawable(R.id.arrow_right);

		arrowUpLight = findLayerDrawable(R.id.arrow_up_light);
		arrowDownLight = findLayerDrawable(R.id.arrow_down_light);
		arrowLeftLight = findLayerDrawable(R.id.arrow_left_light);
		arrowRightLight = findLayerDrawable(R.id.arrow_right_light);

		okButtonColor = findLayerDrawable(R.id.central_ok_button_color);
		okButton = findLayerDrawable(R.id.central_ok_button);
		okLight = findLayerDrawable(R.id.central_ok_light);
		okIcon = findLayerDrawable(R.id.central_ok);

		resetState();
	}

	/**
	 * Idle look: arrows and the OK icon opaque; lit arrows, glows and the OK light hidden.
	 */
	public void resetState() {
		arrowUp.setAlpha(255);
		arrowDown.setAlpha(255);
		arrowLeft.setAlpha(255);
		arrowRight.setAlpha(255);
		arrowUpLight.setAlpha(0);
		arrowDownLight.setAlpha(0);
		arrowLeftLight.setAlpha(0);
		arrowRightLight.setAlpha(0);

		lightUp.setAlpha(0);
		lightDown.setAlpha(0);
		lightLeft.setAlpha(0);
		lightRight.setAlpha(0);

		okIcon.setAlpha(255);
		okLight.setAlpha(0);

		invalidate();
	}

	/**
	 * The normal arrow is hidden, the lit arrow shown at half alpha and the glow at full. Nothing
	 * else is cleared, so highlights add up until resetState.
	 */
	public void highlightUp() {
		arrowUp.setAlpha(0);
		arrowUpLight.setAlpha(128);
		lightUp.setAlpha(255);
		invalidate();
	}

	public void highlightRight() {
		arrowRight.setAlpha(0);
		arrowRightLight.setAlpha(128);
		lightRight.setAlpha(255);
		invalidate();
	}

	public void highlightLeft() {
		arrowLeft.setAlpha(0);
		arrowLeftLight.setAlpha(128);
		lightLeft.setAlpha(255);
		invalidate();
	}

	public void highlightDown() {
		arrowDown.setAlpha(0);
		arrowDownLight.setAlpha(128);
		lightDown.setAlpha(255);
		invalidate();
	}

	/**
	 * Shows the OK light and dims the icon to half alpha.
	 */
	public void highlightOk() {
		okLight.setAlpha(255);
		okIcon.setAlpha(128);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are re-sized on every frame from the current width and height. The superclass
		// draws the transparent background, and then the array paints over it in order.
		layoutLayers(getWidth(), getHeight());
		super.onDraw(canvas);
		for (int i = 0; i < drawables.length; i++) {
			if (drawables[i] != null) {
				drawables[i].draw(canvas);
			}
		}
	}
}

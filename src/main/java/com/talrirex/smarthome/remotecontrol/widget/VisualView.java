/*
 * Draws an audio-style bar display driven by random data, not input. A background thread posts
 * message 1 to a main-thread Handler every 200 ms. The handler fills targetLevels with random
 * values around a random center, and updateLevels turns them into per-band heights in levels
 * before requesting a redraw. onLayout derives bar width, gaps and line spacing from the view
 * size. The refresh thread starts in the constructor and is stopped, with its queued messages
 * removed, when the view leaves its window.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VisualView extends View
{
	private int dataSize = 60;
	protected Paint paint = null;
	protected byte[] levels = new byte[this.dataSize];
	protected int bandCount = 26;
	protected int barCount = 30;
	private int barWidthScale = 2;
	private int strokeScale = 2;
	/**
	 * 230 / 30 is 7 in integer math; updateLevels divides magnitudes by it to get line counts.
	 */
	private int magnitudeScale = 230 / this.barCount;
	boolean hasData = true;
	private int gap = 0;
	private int lineSpacing = 0;
	private float strokeWidth = 0.0F;
	private float barWidth = 0.0F;
	private int center;
	private byte[] targetLevels = new byte[this.dataSize];
	private int refreshInterval = 200;
	private Handler refreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				Random rand = new Random();
				// Even slots get center plus 0..51 and odd slots center minus 0..25, each cast to
				// byte, e.g. center 10 gives even values 10..61 and odd values -15..10.
				VisualView.this.center = rand.nextInt(VisualView.this.bandCount);
				for (int i = 0; i < VisualView.this.dataSize; i++)
				{
					if (i % 2 == 0)
					{
						VisualView.this.targetLevels[i] = ((byte)(VisualView.this.center + rand.nextInt(2 * VisualView.this.bandCount)));
					}
					else
					{
						VisualView.this.targetLevels[i] = ((byte)(VisualView.this.center - rand.nextInt(VisualView.this.bandCount)));
					}
				}
				VisualView.this.updateLevels(VisualView.this.targetLevels);
			}
		}
	};
	private Runnable refreshRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				// Loops until interrupted; the InterruptedException thrown from sleep ends the
				// thread.
				for (;;)
				{
					VisualView.this.refreshHandler.sendEmptyMessage(1);
					Thread.sleep(VisualView.this.refreshInterval);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	};
	private Thread refreshThread;

	public VisualView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.WHITE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);

		this.refreshThread = new Thread(this.refreshRunnable);
		this.refreshThread.start();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts the thread only after a detach has cleared it, because on the first attach the
		// constructor's thread is already running.
		if (this.refreshThread == null)
		{
			this.refreshThread = new Thread(this.refreshRunnable);
			this.refreshThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (this.refreshThread != null)
		{
			this.refreshThread.interrupt();
			this.refreshThread = null;
		}
		// Removing queued messages keeps a pending update from arriving after detach.
		this.refreshHandler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	private void updateLevels(byte[] bytes)
	{
		// Each pair of input bytes becomes one magnitude. Slot 0 is |bytes[1]|, and slot k is the
		// hypotenuse of bytes[2k] and bytes[2k+1], e.g. 3 and 4 give 5. 60 inputs give 31 slots,
		// the last left at 0.
		byte[] newLevels = new byte[bytes.length / 2 + 1];
		int i;
		if (this.hasData)
		{
			newLevels[0] = ((byte)Math.abs(bytes[1]));
			i = 2;
			for (int index = 1; i < bytes.length; index++)
			{
				newLevels[index] = ((byte)(int)Math.hypot(bytes[i], bytes[(i + 1)]));
				i += 2;
			}
		}
		else
		{
			for (i = 0; i < this.bandCount; i++) {
				newLevels[i] = 0;
			}
		}
		for (i = 0; i < this.bandCount; i++)
		{
			// Band i reads slot bandCount - i, so bands take slots 26 down to 1 in reverse. A
			// magnitude of 50 gives height 50 / 7 = 7.
			byte targetHeight = (byte)(Math.abs(newLevels[(this.bandCount - i)]) / this.magnitudeScale);
			byte oldHeight = this.levels[i];
			// A higher target is taken at once; otherwise the height drops by one per refresh, so
			// bars fall gradually.
			if (targetHeight > oldHeight)
			{
				this.levels[i] = targetHeight;
			}
			else if (oldHeight > 0)
			{
				this.levels[i]--;
			}
		}
		postInvalidate();
	}

	protected void drawColumn(Canvas canvas, float xPosition, byte height)
	{
		// A zero height still draws one line so every band stays visible.
		if (height == 0) {
			height = 1;
		}
		for (int i = 0; i < height; i++)
		{
			float yTop = getHeight() / 2 - this.lineSpacing * i;
			float yBottom = getHeight() / 2 + this.lineSpacing * i;
			this.paint.setColor(Color.WHITE);
			canvas.drawLine(xPosition, yTop, xPosition + this.barWidth, yTop, this.paint);
			// Lines below the middle stop after the first 7 steps, while the upper half grows to
			// the full height.
			if ((i <= 6) && (height > 0))
			{
				this.paint.setColor(Color.WHITE);
				canvas.drawLine(xPosition, yBottom, xPosition + this.barWidth, yBottom, this.paint);
			}
		}
	}

	public void onDraw(Canvas canvas)
	{
		// Positions 0..8 show levels 0..8. The second loop walks i from 26 down to 9 and places
		// levels[i-1] at positions 9..26, so levels 25 down to 8 fill the right side, 27 columns
		// in all.
		for (int i = 0; i < this.bandCount / 2 - 4; i++) {
			drawColumn(canvas, this.strokeWidth / 2.0F + this.gap + i * (this.gap + this.barWidth), this.levels[i]);
		}
		int num = -4;
		for (int i = this.bandCount; i >= this.bandCount / 2 - 4; i--)
		{
			num++;
			drawColumn(canvas, this.strokeWidth / 2.0F + this.gap + (this.bandCount / 2 + num - 1) * (this.gap + this.barWidth), this.levels[(i - 1)]);
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Holds back 10px of width. For example, a 480x360 view gives stroke 2, bar width
		// 2*470/470 = 2, gap (470 - 52)/27 = 15 and line spacing 360/32 = 11.
		float width = right - left - 10;
		float height = bottom - top;
		this.strokeWidth = (this.strokeScale * (height / 360.0F));
		this.barWidth = (this.barWidthScale * (width / 470.0F));
		this.gap = ((int)((width - this.barWidth * this.bandCount) / (this.bandCount + 1)));
		this.lineSpacing = ((int)(height / (this.barCount + 2)));
		this.paint.setStrokeWidth(this.strokeWidth);
	}
}

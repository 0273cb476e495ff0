/*
 * Draws a square knob control: a track arc, a gradient progress arc over it, a rotated knob
 * drawable, minus and plus icons in the bottom corners and a number below them. Progress is stored
 * in progressValue with an offset of 2, so the public value is progressValue minus 2 and the
 * stored value is kept between min + 2 and max + 2. onMeasure sets the geometry, and onDraw places
 * the buttons and reports progress to the listener. onTouchEvent hit-tests against the button
 * positions from the last draw. Dragging around the center changes progress in angle steps, and
 * the buttons step it once per tap and repeat while held.
 */
package com.ixvodex.media.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.FileUtils;

public class CrollerNew extends View {

	private float viewSize = 0;
	private RectF arcBounds;

	private Paint progressPaint;
	private Paint trackPaint;

	private Paint textPaint;
	/**
	 * Button positions are computed in onDraw and read by the hit tests in onTouchEvent, so they
	 * are 0 until the first draw.
	 */
	private int rightButtonX;
	private int buttonY;

	private int leftButtonX;
	public interface ProgressListener {
		/**
		 * The method called when the progress is changed
		 * 
		 * @param progress Current progress 
		 */
		public void onProgressChanged(int progress);
		
		/**
		 * The method called when user press disabled Croller
		 */
		public void onTouchDisabled();
	}
	
	private ProgressListener listener;

	private int maxValue = 20;
	private int minValue = 0;

	private Drawable minusIcon;
	private Drawable plusIcon;

	private Drawable knobIcon;
	private float center;
	/**
	 * After conversion in onTouchEvent, these hold angle step indices rather than degrees.
	 */
	private float lastTouchAngle = 0;
	private float progressValue = 3; // start with 3

	private float radius;
	private float strokeWidth;
	private float knobRadius;
	private int startOffset = 30;
	/**
	 * -1 tells onDraw to derive the sweep as 360 - 2 * startOffset, which is 300 for the default
	 * offset of 30.
	 */
	private int sweepAngle = -1;
	private float touchAngle = 0;
	private int buttonSize;
	
	private int repeatDirection = 0; // 0 - none, -1 - left, 1 - right

	/**
	 * Instantiates a new Croller.
	 * 
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public CrollerNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initView();
	}
	
	/**
	 * While a button is held, steps progress by one every 100 ms and stops reposting once progress
	 * reaches min (left) or max (right). Removing pending callbacks first keeps at most one copy
	 * queued.
	 */
	private Runnable repeatRunnable = new Runnable() {
		
		@Override
		public void run() {
			removeCallbacks(repeatRunnable);
			if (repeatDirection == -1) {
				if (progressValue - 2 > minValue) {
					progressValue--;
					invalidate();
					postDelayed(this, 100);
				}			
			} else if (repeatDirection == 1) {
				if (progressValue - 2 < maxValue) {
					progressValue++;
					invalidate();
					postDelayed(this, 100);
				}
			}
		}
	};

	private void initView() {
		buttonSize = FileUtils.dpToPx(getContext(), 20);


		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(BaseTypeface.getInstance().getRegular());
		textPaint.setTextSize(getContext().getResources().getDimension(R.dimen._10sdp));


		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(Color.BLACK);
		trackPaint.setStyle(Paint.Style.STROKE);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		arcBounds = new RectF();

		minusIcon = getResources().getDrawable(R.drawable.ic_remove_white_48dp);
		plusIcon = getResources().getDrawable(R.drawable.ic_add_white_48dp);

		knobIcon = getResources().getDrawable(R.drawable.booster_control);

		// center is still 0 when the constructor calls initView, because onMeasure has not run
		// yet, so the gradient's center point is the view's top-left origin and is not rebuilt
		// here on resize.
		progressPaint.setShader(new SweepGradient(center, center, new int[] {
				Color.parseColor("#D11520"), Color.parseColor("#FB6722"),
				Color.parseColor("#FFC002"), Color.parseColor("#FB6722"),
				Color.parseColor("#D11520") }, null));

	}


	/**
	 * Attributes are matched by their R.styleable.CrollerNew_* index, so the order of the
	 * attributes in the styleable does not matter.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		// Only attributes set in XML appear in the index list. setMin clamps against the maxValue
		// in effect at that moment, and it then resets progress to min, overwriting any progress
		// attribute read before it.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrollerNew);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			// attributes by their R.styleable index
			if (attr == R.styleable.CrollerNew_progress) {
				setProgress(a.getInt(attr, 1));
			} else if (attr == R.styleable.CrollerNew_sweepAngle) {
				setSweepAngle(a.getInt(attr, -1));
			} else if (attr == R.styleable.CrollerNew_startOffset) {
				setStartOffset(a.getInt(attr, 30));
			} else if (attr == R.styleable.CrollerNew_max) {
				setMax(a.getInt(attr, 20));
			} else if (attr == R.styleable.CrollerNew_min) {
				setMin(a.getInt(attr, 0));
				progressValue = minValue + 2;
			}
		}
		a.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Stops a scrolling parent from intercepting the drag that follows this down event.
		if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Get the max value.
	 * 
	 * @return the maximum value
	 */
	public int getMax() {
		return maxValue;
	}
	
	/**
	 * Get the min value.
	 * 
	 * @return the minimum value
	 */
	public int getMin() {
		return minValue;
	}

	/**
	 * Get the current progress.
	 * 
	 * @return the current progress
	 */
	public int getProgress() {
		// Removes the offset of 2 and truncates, so a progressValue of 3 gives 1.
		return (int) (progressValue - 2);
	}

	/**
	 * Get the start offset. The angle from where the progress starts.
	 * 
	 * @return the start offset
	 */
	public int getStartOffset() {
		return startOffset;
	}

	/**
	 * Get the sweep angle.
	 * 
	 * @return the arc sweep angle
	 */
	public int getSweepAngle() {
		return sweepAngle;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Fires on every redraw, not only when the value changes.
		if (listener != null) {
			listener.onProgressChanged((int) (progressValue - 2));
		}
		
		if (sweepAngle == -1) {
			sweepAngle = (360 - startOffset * 2);
		}
		// Caps only the drawn value at max, so a larger value passed to setProgress still draws as
		// a full arc.
		float progress = Math.min(progressValue, maxValue + 2);

		arcBounds.set(center - radius, center - radius, center + radius, center
				+ radius);
		
		trackPaint.setStrokeWidth(strokeWidth);
		// Android arc angles run clockwise from 3 o'clock, so the track starts below-left of
		// center and its gap of 2 * startOffset is centered at 6 o'clock.
		canvas.drawArc(arcBounds, 90 + startOffset, sweepAngle, false, trackPaint);

		progressPaint.setStrokeWidth(strokeWidth);
		// Arc length is progress times sweepAngle / maxValue degrees: with sweep 300 and max 20,
		// progress 10 gives 150. The knob is rotated by startOffset + 180 plus that length, so
		// with default settings it sits at 210 degrees at progress 0 and 360 at progress 10.
		int angle = startOffset + 180 + (int) ((progress - 2) * ((float) sweepAngle / maxValue));
		canvas.drawArc(arcBounds, 90 + startOffset, (progress - 2) * ((float) sweepAngle / maxValue), false, progressPaint);
		canvas.save();
		canvas.rotate(angle, center, center);
		knobIcon.setBounds((int) (center - knobRadius), (int) (center - knobRadius), (int) (center + knobRadius), (int) (center + knobRadius));
		knobIcon.draw(canvas);
		canvas.restore();

		// Buttons sit in the bottom row of the square, aligned with the left and right extremes of
		// the arc circle.
		leftButtonX = (int) (center - radius);
		buttonY = getHeight() - buttonSize;
		minusIcon.setBounds(leftButtonX, buttonY, leftButtonX + buttonSize, buttonY + buttonSize);
		minusIcon.draw(canvas); 

		rightButtonX = (int)(center + radius - buttonSize);
		plusIcon.setBounds(rightButtonX, buttonY, rightButtonX + buttonSize, buttonY + buttonSize);
		plusIcon.draw(canvas);
		// The label shows progress minus 10, so progress 10 shows 0 and progress 20 shows 10. It
		// is centered horizontally with its baseline on the bottom edge.
		String text = (int)(progressValue - 2 - 10)+"";
        canvas.drawText(text,getWidth() / 2f- textPaint.measureText(text)/2 , getHeight(), textPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the width spec is used, so the view is always square. For a width of 320, center is
		// 160, radius 130, knob radius 111.8 and stroke about 14.4.
		int viewSize = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(viewSize, viewSize);
		this.viewSize = viewSize;
		this.center = viewSize / 2.0f;
		radius = center * 0.8125f;
		knobRadius = radius * 0.86f;
		strokeWidth = radius / 9;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A disabled view still consumes every event, so nothing below it reacts, and it reports
		// only the down event to the listener.
		if (!isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (listener != null) {
					listener.onTouchDisabled();
				}
			}
			return true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			// atan2 gives degrees with 0 at 3 o'clock, increasing clockwise on screen. Subtracting
			// 90 moves 0 to 6 o'clock, and the shift maps the angle into (0, 360]. Scaling by max
			// + 5 then turns it into a step index. With max 20, a touch at 9 o'clock is 90
			// degrees, which is step floor(6.25) = 6.
			lastTouchAngle = (float) (Math.atan2(y - center, x - center) * 180 / Math.PI);

			lastTouchAngle -= 90;
			if (lastTouchAngle <= 0)
				lastTouchAngle += 360;
			lastTouchAngle = (float) Math
					.floor((lastTouchAngle / 360) * (maxValue + 5));


			//cham vao nut + , -
            if (y >= buttonY-12f && y <= buttonY+ buttonSize + 12f
                    && x >= leftButtonX-12f && x <= leftButtonX+ buttonSize + 12f) {
                repeatDirection = -1;
                removeCallbacks(repeatRunnable);
                postDelayed(repeatRunnable, 1000);
            } else if (y >= buttonY-12f && y <= buttonY+ buttonSize + 12f
                    && x >= rightButtonX-12f && x <= rightButtonX+ buttonSize + 12f) {
                repeatDirection = 1;
                removeCallbacks(repeatRunnable);
                postDelayed(repeatRunnable, 1000);
            } else {
                repeatDirection = 0;
            }
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();

            //huy xu li long click nut + , -
            if (y < buttonY-12f || y > buttonY+ buttonSize + 12f
                    || x < leftButtonX-12f || x > rightButtonX + buttonSize + 12f
                    || (x > leftButtonX+ buttonSize + 12f && x < rightButtonX -12f)
                ) {
                removeCallbacks(repeatRunnable);
                repeatDirection = 0;
            }
			
			touchAngle = (float) (Math.atan2(y - center, x - center) * 180 / Math.PI);

			touchAngle -= 90;

			if (touchAngle <= 0)
				touchAngle += 360;

			touchAngle = (float) Math.floor((touchAngle / 360) * (maxValue + 5));
			
			// A jump across 6 o'clock, where the step indices wrap, counts as a single step. With
			// max 20 the limits are 18 and 6 out of 24, so moving from step 2 to step 23 subtracts
			// 1 instead of adding 21, and the reverse move adds 1.
			if (touchAngle / (maxValue + 4) > 0.75f && (lastTouchAngle - 0) / (maxValue + 4) < 0.25f) {
				progressValue--;
				if (progressValue < minValue + 2) {
					progressValue = minValue + 2;
				}
			} else if (lastTouchAngle / (maxValue + 4) > 0.75f && (touchAngle - 0) / (maxValue + 4) < 0.25f) {
				progressValue++;
				if (progressValue > maxValue + 2) {
					progressValue = maxValue + 2;
				}
			} else {
				// Otherwise progress follows the step difference and is clamped to min + 2 through
				// max + 2.
				progressValue += (touchAngle - lastTouchAngle);
				if (progressValue > maxValue + 2) {
					progressValue = maxValue + 2;
				}
				if (progressValue < minValue + 2) {
					progressValue = minValue + 2;
				}
			}
			
			lastTouchAngle = touchAngle;
			invalidate();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {


            removeCallbacks(repeatRunnable);
            float x = event.getX();
            float y = event.getY();
            // A tap on a button steps progress by one on release, within min and max, and after a
            // hold this adds one step to the repeated ones. repeatDirection is cleared only if the
            // finger is still over a button.
            if (repeatDirection != 0) {
                if (y >= buttonY-12f && y <= buttonY+ buttonSize + 12f
                        && x >= leftButtonX-12f && x <= leftButtonX+ buttonSize + 12f){
                    if (progressValue-2 > minValue) {
                        progressValue--;
                        invalidate();
                    }
                    repeatDirection = 0;
                } else if (y >= buttonY-12f && y <= buttonY+ buttonSize + 12f
                        && x >= rightButtonX-12f && x <= rightButtonX+ buttonSize + 12f){
                    if (progressValue-2 < maxValue) {
                        progressValue++;
                        invalidate();
                    }
                    repeatDirection = 0;
                }
            }
		} else {
			// Other actions, such as cancel, use View's default handling.
			return super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * Set the max value
	 * 
	 * @param max
	 *            the max value to set
	 */
	public void setMax(int max) {
		// Max is never set below min, and progress is not reclamped here.
		if (max < minValue) {
			this.maxValue = minValue;
		} else {
			this.maxValue = max;
		}
		invalidate();
	}
	
	/**
	 * Set the min value
	 * 
	 * @param min
	 *            the min value to set
	 */
	public void setMin(int min) {
		// Min is clamped to the range 0 through max, and progress is not reclamped.
		if (min < 0) {
			this.minValue = 0;
		} else if (min > maxValue) {
			this.minValue = maxValue;
		} else {
			this.minValue = min;
		}
		invalidate();
	}

	/**
	 * Register a callback to be invoked when the progress is changed.
	 * 
	 * @param newListener The listener to attach
	 */
	public void setOnProgressChangedListener(ProgressListener newListener) {
		listener = newListener;
	}

	/**
	 * Set the progress to a specific value
	 * 
	 * @param newProgress the new progress to set
	 */
	public void setProgress(int newProgress) {
		// Stored with the offset of 2 and not clamped, so values outside min and max are kept as
		// given.
		this.progressValue = newProgress + 2;
		invalidate();
	}

	/**
	 * Set the start offset.
	 * 
	 * @param startOffset the new start offset
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
		invalidate();
	}

	public void setSweepAngle(int sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidate();
	}
}

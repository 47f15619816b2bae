package com.meldatro.visualcountdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

/**
 * Token grid countdown view. It draws into an offscreen bitmap that persists between frames, so a
 * redraw only repaints the rows that changed.
 */
public final class CountdownView extends View {
	// screen generation reused bitmap
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    // last drawn period position
    private int lastPeriodPosition;
    // fresh draw
    private boolean freshDraw = true;

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownView(Context context) {
		super(context);
	}

	/*
	 * on size changed: recreate the backing bitmap
	 */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recycles the old bitmap before replacing it, so its native memory is freed without
        // waiting for GC.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmapCanvas = new Canvas();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        // The new bitmap is blank, so the next draw must paint the whole grid.
        setFreshDraw();
    }
    /*
     * recycle the backing bitmap
     */
    public void destroy() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
    /*
     * set flag to make a fresh draw on next onDraw
     */
    public void setFreshDraw(){
    	freshDraw = true;
    }
    
    /*
     * onDraw method overloaded for canvas handling
     */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // draw to the bitmap's canvas, then copy the bitmap to the view
        if(freshDraw){
        	// onFreshDraw also resets lastPeriodPosition, which onReDraw uses as the base for its
        	// next partial update.
        	onFreshDraw(bitmapCanvas);
        	freshDraw = false;
        } 
        else {
        	onReDraw(bitmapCanvas);
        }
        // Source and destination rectangles are equal, so the bitmap is copied 1:1 with no
        // scaling.
        canvas.drawBitmap(bitmap, new Rect(0,0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0,0, bitmap.getWidth(), bitmap.getHeight()), null);
	}

	/*
	 * redraw only what changed since the last drawn position
	 */
    protected void onReDraw(Canvas canvas) {
    	// A negative position means outside the period. That draws the done message instead of
    	// tokens.
    	int periodPosition;
		// progress or regress from last progress
		if(Settings.isCountdownDirectionProgress()){
			periodPosition = getPeriodProgress();
		} else {
			periodPosition = getPeriodLeft();
		}

    	// color setup
		// tokens brush
		Paint tokenPaint = new Paint();
		tokenPaint.setColor(Settings.getTokensColor());
		// background brush
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Settings.getBackground());
		// time runs no issue
		if (periodPosition >= 0) {
			// configure based on period length
			int periodLength = getPeriodLength();
			// configure dynamic locations
			int viewHeight = getHeight();
			// The grid geometry is recomputed every frame from the view size and the current
			// settings. It must match onFreshDraw exactly, or the partial repaint will not line up
			// with the cached bitmap.
			int viewWidth = getWidth();
			// configured token size, spacing and margin
			int tokenSize = Settings.getSize();
			int tokenSpacing = Settings.getSpacing();
			int tokenMargin = Settings.getMargin();
			// get tokens in line
			int tokensInLine = ((viewWidth - 2*tokenMargin - tokenSize) / (tokenSize + tokenSpacing))+1;
			// get available lines
			int maxLines = ((viewHeight - 2*tokenMargin - tokenSize) / (tokenSize + tokenSpacing))+1;
			// get max value for clock
			int maxTokens = tokensInLine * maxLines;

			// get token on for current state
			int tokensOn = (maxTokens * periodPosition) / periodLength;
			// get token on for last state
			int lastTokensOn = (maxTokens * lastPeriodPosition) / periodLength;
			
			// get reminding
			float timeOfLastTokenOn = (float)(maxTokens * periodPosition) / periodLength - tokensOn;
			
			// get vertical level of next token placement
			int vTokenPosition = tokensOn / tokensInLine;
			// get last vertical vTokenPosition level 
			int vLastTokenPosition = lastTokensOn / tokensInLine;
			
			// draw position rectangle
			Rect myRect = new Rect();
			
			// refresh last canvas
			myRect.left = 0;
			// Clears from the upper of the last and the current row downward, so a falling count
			// loses its tokens too. Rows above it keep their tokens from earlier frames.
			myRect.top = Math.min(vLastTokenPosition, vTokenPosition)*(tokenSize+tokenSpacing) + tokenMargin;
			myRect.right = canvas.getWidth();
			myRect.bottom = canvas.getHeight();
			canvas.drawRect(myRect, backgroundPaint);
			
			// from last token colored to current token colored
			for (int vPos = vLastTokenPosition; vPos < vTokenPosition; vPos++) {
				// Fills every row between the last drawn row and the current row completely.
				for (int hPos = 0; hPos < tokensInLine; hPos++) {
					//calc position
					myRect.left = hPos*(tokenSize+tokenSpacing) + tokenMargin;
					myRect.top = vPos*(tokenSize+tokenSpacing) + tokenMargin;
					myRect.right = myRect.left + tokenSize;
					myRect.bottom = myRect.top + tokenSize;

					canvas.drawRect(myRect, tokenPaint);
				}
			}
			// draw remaining tokens on current line
			int tokensEnd = tokensOn - vTokenPosition*tokensInLine;
			for (int hToEnd = 0; hToEnd < tokensEnd; hToEnd++) {
				//calc position
				myRect.left = hToEnd*(tokenSize+tokenSpacing) + tokenMargin;
				myRect.top = vTokenPosition*(tokenSize+tokenSpacing) + tokenMargin;
				myRect.right = myRect.left + tokenSize;
				myRect.bottom = myRect.top + tokenSize;

				canvas.drawRect(myRect, tokenPaint);				
			}
			
			// And the partially fading seconds
			// calc position
			myRect.left = tokensEnd*(tokenSize+tokenSpacing) + tokenMargin;
			myRect.top = vTokenPosition*(tokenSize+tokenSpacing) + tokenMargin;
			myRect.right = myRect.left + tokenSize;
			myRect.bottom = myRect.top + tokenSize;
			
			// Alpha is the fraction of the next token's time that has elapsed. For example,
			// maxTokens 540, position 1810 and length 3600 give 540*1810/3600 = 271.5, so 271
			// tokens are solid and the next one has alpha (int)(0.5*255) = 127.
			Paint tokenPaintFaidng = new Paint(tokenPaint);
			tokenPaintFaidng.setAlpha((int)(timeOfLastTokenOn*255));
			canvas.drawRect(myRect, tokenPaintFaidng);

			// cache current progress
			lastPeriodPosition = periodPosition;
		}
		else { // we are done
				// Clears the whole bitmap with the background colour before writing the message.
				canvas.drawARGB( Color.alpha(Settings.getBackground()), Color.red(Settings.getBackground()), Color.green(Settings.getBackground()), Color.blue(Settings.getBackground()));  
		        canvas.drawText("You are DONE! (or it hasn't started yet)", canvas.getWidth() / 2 - 100, canvas.getHeight() / 2 - 25, tokenPaint);  
		}		
	}
    /*
     * fresh draw
     */
    protected void onFreshDraw(Canvas canvas) {
		// progress or regress from last progress
    	int periodPosition;
		if(Settings.isCountdownDirectionProgress()){
			periodPosition = getPeriodProgress();
		} else {
			periodPosition = getPeriodLeft();
		}

		// Seeds the cache so the following partial redraw starts from this state.
		lastPeriodPosition = periodPosition;
		// color setup
		Paint tokenPaint = new Paint();
		tokenPaint.setColor(Settings.getTokensColor());
		
		// time runs no issue
		if (periodPosition >= 0) {
			// configure based on period length
			int periodLength = getPeriodLength();
			// draw background
			canvas.drawARGB( Color.alpha(Settings.getBackground()), Color.red(Settings.getBackground()), Color.green(Settings.getBackground()), Color.blue(Settings.getBackground()));  
			// configure dynamic locations
			int viewHeight = getHeight();
			// For example, width 480, margin 10, size 20 and spacing 5 give tokensInLine =
			// (480-20-20)/25+1 = 18. The last token spans 435 to 455, so it stays inside the right
			// margin.
			int viewWidth = getWidth();
			// configured token size, spacing and margin
			int tokenSize = Settings.getSize();
			int tokenSpacing = Settings.getSpacing();
			int tokenMargin = Settings.getMargin();
			// get tokens in line
			int tokensInLine = ((viewWidth - 2*tokenMargin - tokenSize) / (tokenSize + tokenSpacing))+1;
			// get available lines
			int maxLines = ((viewHeight - 2*tokenMargin - tokenSize) / (tokenSize + tokenSpacing))+1;
			// get max value for clock
			int maxTokens = tokensInLine * maxLines;

			// get token on for current state
			int tokensOn = (maxTokens * periodPosition) / periodLength;
			
			// get reminding
			float timeOfLastTokenOn = (float)(maxTokens * periodPosition) / periodLength - tokensOn;
			
			// get vertical level of next token placement
			int vTokenPosition = tokensOn / tokensInLine;
			
			// draw position rectangle
			Rect myRect = new Rect();
			
			// from 0 to current token
			for (int vPos = 0; vPos < vTokenPosition; vPos++) {
				for (int hPos = 0; hPos < tokensInLine; hPos++) {
					//calc position
					myRect.left = hPos*(tokenSize+tokenSpacing) + tokenMargin;
					myRect.top = vPos*(tokenSize+tokenSpacing) + tokenMargin;
					myRect.right = hPos*(tokenSize+tokenSpacing) + tokenMargin + tokenSize;
					myRect.bottom = vPos*(tokenSize+tokenSpacing) + tokenMargin + tokenSize;

					canvas.drawRect(myRect, tokenPaint);
				}
			}
			// draw remaining tokens on current line
			int tokensEnd = tokensOn - vTokenPosition*tokensInLine;
			// tokensEnd is between 0 and tokensInLine-1, so the fading token always lands on the
			// current row.
			for (int hToEnd = 0; hToEnd < tokensEnd; hToEnd++) {
				//calc position
				myRect.left = hToEnd*(tokenSize+tokenSpacing) + tokenMargin;
				myRect.top = vTokenPosition*(tokenSize+tokenSpacing) + tokenMargin;
				myRect.right = hToEnd*(tokenSize+tokenSpacing) + tokenMargin + tokenSize;
				myRect.bottom = vTokenPosition*(tokenSize+tokenSpacing) + tokenMargin + tokenSize;

				canvas.drawRect(myRect, tokenPaint);				
			}
			
			// And the partially fading seconds
			// calc position
			myRect.left = tokensEnd*(tokenSize+tokenSpacing) + tokenMargin;
			myRect.top = vTokenPosition*(tokenSize+tokenSpacing) + tokenMargin;
			myRect.right = tokensEnd*(tokenSize+tokenSpacing) + tokenMargin + tokenSize;
			myRect.bottom = vTokenPosition*(tokenSize+tokenSpacing) + tokenMargin + tokenSize;
			
			Paint tokenPaintFaidng = new Paint(tokenPaint);
			tokenPaintFaidng.setAlpha((int)(timeOfLastTokenOn*255));
			canvas.drawRect(myRect, tokenPaintFaidng);
			
		} else { // we are done
			canvas.drawARGB( Color.alpha(Settings.getBackground()), Color.red(Settings.getBackground()), Color.green(Settings.getBackground()), Color.blue(Settings.getBackground()));  
	        canvas.drawText("You are DONE! (or it hasn't started yet)", canvas.getWidth() / 2 - 100, canvas.getHeight() / 2 - 25, tokenPaint);  
		}
	}

   	// calculate countdown/up values
    //	periodState >= 0		// work in progress
    //  periodState < 0			// period already over
    private static int getPeriodLength() {
    	// The length must be nonzero, because it divides the position in both draw methods.
    	return Settings.getPeriodLenght();
	}
    // time left in seconds
    private static int getPeriodLeft() {
    	// This equals length minus the progress value; a negative progress (outside the period)
    	// is passed on as it is, so the done message shows.
    	int progress = getPeriodProgress();
    	return progress < 0 ? progress : getPeriodLength() - progress;
	}
    // time progress in seconds
    private static int getPeriodProgress() {
    	Time now = new Time();
    	now.setToNow();
    	// Seconds since local midnight, from 0 to 86399.
    	int currentTimeSS = (now.hour*60+now.minute)*60+now.second;
    	
    	if(Settings.IsOvernightPeriod()){
    		// night period, the range wraps around midnight
    		if (currentTimeSS < Settings.getTimeEnd() && currentTimeSS > Settings.getTimeStart() ) {
    			return -1;
    		}
    		else {
    			if (currentTimeSS < Settings.getTimeEnd()) {
    				// Before midnight is crossed back, elapsed time is counted from the start to
    				// midnight plus the seconds since midnight. For example, a start of 79200
    				// (22:00) and a current time of 3600 give 86400-79200+3600 = 10800.
    				return Settings.DAY_END - Settings.getTimeStart() + currentTimeSS;
				}
    			else {	
    				return currentTimeSS - Settings.getTimeStart();
    			} 
    		}
    	}
    	else {
    		// standard period, only setting the range in seconds since midnight for times
    		if (currentTimeSS < Settings.getTimeStart() || currentTimeSS > Settings.getTimeEnd()) {
    			return -1;
    		} else {
    			// Returns the seconds elapsed since the start, as the overnight branch does.
    			return currentTimeSS - Settings.getTimeStart();
			}
    	}
	}
}

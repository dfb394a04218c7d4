/*
 * Provides a draggable floating button that opens the launcher through AlveLixLauncherClient when
 * tapped. Either constructor sizes the button from the default display width, gives it a normal
 * and a pressed icon background, and places it by margins in a FrameLayout or RelativeLayout. The
 * button is its own touch listener: onTouch records the start point on down, moves the view by
 * rewriting its margins on move, and sets _moved, which the click listener checks so that a drag
 * does not also open the launcher. Display size is read once at construction, so later drags clamp
 * against those values.
 */
package com.alvelix.slauncher.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvelix.slauncher.R;

public class AlveLixButton extends Button implements View.OnTouchListener
{
	private String TAG = "SgameButton";
	
	private StateListDrawable stateList;

	/**
	 * Offset between the raw touch point and the view's left and top margins at touch down, so the
	 * view keeps the same grip point under the finger while dragging.
	 */
	private int _xDelta;
    private int _yDelta;
    /**
     * Raw touch position at touch down; used only to measure how far the finger has travelled.
     */
    private int _xPriv;
    private int _yPriv;
    /**
     * Display size captured in the constructor; these are the drag clamp bounds.
     */
    private int _width;
    private int _height;
    private int _buttonSize;
    /**
     * Cleared on every touch down and set once a move passes the threshold; read by the click
     * listener.
     */
    private boolean _moved;
    
    /**
     * Places the button at xpos and ypos, which become the left and top margins inside a
     * FrameLayout.
     */
    @SuppressWarnings("deprecation")
	public AlveLixButton(final Context context, int xpos, int ypos)
    {
    	super(context);
    	setOnTouchListener(this);
    	
    		
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
    	int displayWidth = display.getWidth();
    	int displayHeight = display.getHeight();
    	_width = display.getWidth();
    	_height = display.getHeight();
    	_buttonSize = 72;
    	stateList = new StateListDrawable();
	    
    	// On displays 480 px wide or narrower the button is 64 px; here the same value is used for
    	// drawing and clamping.
    	if (displayWidth <= 480)
    	{
    		_buttonSize = 64;
    	}
		// If a drawable cannot be loaded, the stack trace is printed and construction continues
		// without the state background.
		try
		{
			// A negative attribute means that state must be absent, so this entry applies only
			// while enabled and not pressed.
			int[] states = { android.R.attr.state_enabled
					, -android.R.attr.state_pressed };
			stateList.addState(states,
					context.getResources().getDrawable(R.drawable.sgame_icon));
			int[] states_2 = { android.R.attr.state_pressed };
			stateList.addState(states_2,
					context.getResources().getDrawable(R.drawable.sgame_icon_pressed));

			this.setBackgroundDrawable(stateList);

		}
		catch (Exception e)
        {
			e.printStackTrace();
		}  
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(_buttonSize,_buttonSize);
		params.setMargins(xpos, ypos, 0, 0);
		this.setLayoutParams(params);
		
		// Each newly built button replaces whatever button the client's static field held before.
		AlveLixLauncherClient.mSgameButton = this;
		
		this.setOnClickListener(new OnClickListener() 
		{
				@Override
				public void onClick(View arg0) 
				{
					// Because onTouch leaves the up event to the Button, a release after a drag
					// still reaches this listener; this flag is what keeps a drag from opening the
					// launcher.
					if (!_moved)
						AlveLixLauncherClient.getInstance(context).ShowSgameLauncher((Activity) context, 1000);
				}
		});
		
    }
    
    /**
     * Pins the button to the top left of a RelativeLayout at 50 px margins.
     */
    @SuppressWarnings("deprecation")
	public AlveLixButton(final Context context) 
    {
    	super(context);
    	setOnTouchListener(this);
    	
    	    
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
    	int displayWidth = display.getWidth();
    	int displayHeight = display.getHeight();
    	int margin = 50;
        // The on-screen size is chosen separately from _buttonSize, which stays 72 for drag clamping
        int buttonSize = 84;
    	_width = display.getWidth();
    	_height = display.getHeight();
    	_buttonSize = 72;
    	stateList = new StateListDrawable();
        
    	if (displayWidth <= 480)
        {
    		buttonSize = 64;
        }
    	
    	try
		{
			int[] states = { android.R.attr.state_enabled
					, -android.R.attr.state_pressed };
			stateList.addState(states,
					context.getResources().getDrawable(R.drawable.sgame_icon));
			int[] states_2 = { android.R.attr.state_pressed };
			stateList.addState(states_2,
					context.getResources().getDrawable(R.drawable.sgame_icon_pressed));

			this.setBackgroundDrawable(stateList);

		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
    	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize,buttonSize);
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params.setMargins(margin,margin,0,0);
    	this.setLayoutParams(params);
		
    	AlveLixLauncherClient.mSgameButton = this;
		
    	this.setOnClickListener(new OnClickListener() 
		{
				@Override
				public void onClick(View arg0) 
				{
					if (!_moved)
						AlveLixLauncherClient.getInstance(context).ShowSgameLauncher((Activity) context, 1000);
				}
		});
		
    }
    
    
    
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{ 
        final int action = event.getAction();
        // Raw screen coordinates are used because they do not shift as the view itself moves under
        // the finger.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        
        switch (action) 
        {
            case MotionEvent.ACTION_DOWN:
            	_moved = false;
            	_xPriv = X;
            	_yPriv = Y;
            	// The class is compared exactly, so for any other layout params type neither
            	// branch runs and the deltas keep their values from the previous gesture.
            	ViewGroup.LayoutParams lParams = view.getLayoutParams(); 
            	if (lParams.getClass()==RelativeLayout.LayoutParams.class)
            	{
            		RelativeLayout.LayoutParams lo = (RelativeLayout.LayoutParams) view.getLayoutParams();
            	    // For example, a touch at raw X 300 on a view with left margin 50 gives
            	    // _xDelta 250; a later move to X 400 puts the margin at 150.
            	    _xDelta = X - lo.leftMargin;
            	    _yDelta = Y - lo.topMargin;	
            	}
            	else if (lParams.getClass()==FrameLayout.LayoutParams.class)
            	{
            		FrameLayout.LayoutParams lo = (FrameLayout.LayoutParams) view.getLayoutParams();
            	    _xDelta = X - lo.leftMargin;
            	    _yDelta = Y - lo.topMargin;	
            	}
                break;
            // Returning false for these actions lets the Button run its own handling, which shows
            // the pressed state and fires the click.
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
            	ViewGroup.LayoutParams lParams3 = view.getLayoutParams(); 
            	// Small movements still count as a click
            	if (Math.abs(_xPriv-X)>5 || Math.abs(_yPriv-Y)>5)
            		_moved = true;
            	
            	if (lParams3.getClass()==RelativeLayout.LayoutParams.class)
            	{
            		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            		layoutParams.leftMargin = X - _xDelta;
            		layoutParams.topMargin = Y - _yDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    // The view may hang 36 px past the left or top edge; on the far side, with
                    // _buttonSize 72 and _width 1080, the left margin stops at 1080 - 36 = 1044.
                    if (layoutParams.leftMargin < -36)
                    	layoutParams.leftMargin = -36;
                    else if (layoutParams.leftMargin + (_buttonSize/2) > _width)
                    	layoutParams.leftMargin = _width - (_buttonSize/2);
                    		
                    if (layoutParams.topMargin < -36)
                    	layoutParams.topMargin = -36;
                    else if (layoutParams.topMargin + (_buttonSize/2) > _height)
                    	layoutParams.topMargin = _height - (_buttonSize/2);
                    view.setLayoutParams(layoutParams);
                    return true;
            	}
            	else if (lParams3.getClass()==FrameLayout.LayoutParams.class)
            	{
            		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            		layoutParams.leftMargin = X - _xDelta;
            		layoutParams.topMargin = Y - _yDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    if (layoutParams.leftMargin < -36)
                    	layoutParams.leftMargin = -36;
                    else if (layoutParams.leftMargin + (_buttonSize/2) > _width)
                    	layoutParams.leftMargin = _width - (_buttonSize/2);
                    		
                    if (layoutParams.topMargin < -36)
                    	layoutParams.topMargin = -36;
                    else if (layoutParams.topMargin + (_buttonSize/2) > _height)
                    	layoutParams.topMargin = _height - (_buttonSize/2);
                    view.setLayoutParams(layoutParams);
            	}
            	// Move events are consumed here whatever the layout params type, so the Button
            	// never receives them.
            	return true;
        }
        return false;
	}
	
}

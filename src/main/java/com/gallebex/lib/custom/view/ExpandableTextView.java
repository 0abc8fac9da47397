/*
 * A TextView that switches between a collapsed state, showing minimumLines lines with an end
 * ellipsis, and an expanded state showing all text, with or without a height animation. Every
 * switch goes through toggle, and the isProcessing guard drops requests that arrive while an
 * animation runs. expand and collapse force the isExpanded flag so that toggle takes the branch
 * they want. The text last set is cached with its buffer type and set again after each change to
 * the line settings. Constructors and setMinLines leave the view collapsed without animation, and
 * OnChangeListener hears inProgress from onClick and completed when an animation ends.
 */
package com.gallebex.lib.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

	/**
	 * True from the start of a toggle until its layout change is done; for animations that is
	 * onAnimationEnd, so toggles in between are ignored.
	 */
	private boolean isProcessing = false;
	private boolean isExpanded = false;
	private OnChangeListener onChangeListener;
	private final int defMinLines = 1;
	private int minimumLines = defMinLines;
	/**
	 * Cached so expandProcess and collapseProcess can set the same text again after changing the
	 * line settings.
	 */
	private CharSequence text;
	private BufferType bufferType;

	public ExpandableTextView(Context context) {
		super(context);
		setMinimumLines(null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumLines(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMinimumLines(attrs);
    }
    
    private void setMinimumLines(AttributeSet attrs) {
    	// Only the android-namespace minLines attribute is read; with null attrs the current
    	// minimumLines is kept, which setMinLines relies on.
    	if(attrs != null) {
	    	try {
	    		minimumLines = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "minLines"));
			} catch (Exception e) {
				minimumLines = defMinLines;
			}
    	}
		
		// Zero or negative counts are raised to one, so the collapsed height is never empty.
		if(minimumLines < defMinLines) {
			minimumLines = defMinLines;
		}
		
		// When layout params do not exist yet, the height change in toggle fails inside its try
		// and only the line settings are applied.
		collapse(false);
	}

    @Override
    public void setMinLines(int minlines) {
        super.setMinLines(minlines);
        minimumLines = minlines;
        // Passing null skips the attribute read, so the value just stored is clamped and the view
        // collapsed.
        setMinimumLines(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
    	this.text = text;
    	this.bufferType = type;
    	setText();
    }

    private void setText() {
        super.setText(text, bufferType);
    }

    private int getVisibleHeight() {
    	// Collapsed height in pixels; for example, 3 lines at a line height of 20 px give 60.
    	return Math.round(minimumLines * getLineHeight());
    }
    
    private void toggle(boolean isAnim) {
    	if(!isProcessing) {
    		isProcessing = true;
    		// The flag flips only at the end of this method, before any animation finishes, so
    		// completed later reports the new state.
    		if(!isExpanded) {
    			// Line limits are lifted before animating so that the measure in expandAnimation
    			// sees the full text height.
    			expandProcess();
    			
    			if(isAnim) {
        			expandAnimation(this, getVisibleHeight());
        		} else {
        			try {
        				// Frees the height that a collapse pinned, so the whole text shows.
        				getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        				this.requestLayout();
        			} catch(Exception e) {}
        			// Nothing ends later on this path, so the guard is cleared here; the animated
        			// path clears it in processAnimationEnd.
        			isProcessing = false;
        		}
    		} else {
    			if(isAnim) {
            		// Here collapseProcess waits for onAnimationEnd, so the full text stays
            		// visible while the height shrinks.
            		collapseAnimation(this, getVisibleHeight());
            	} else {
            		try {
	    				ViewGroup.LayoutParams params = getLayoutParams();
	    				// Replaces any WRAP_CONTENT or pixel height left by an expand with the
	    				// collapsed height.
	    				params.height = getVisibleHeight();
	    				this.requestLayout();
            		} catch(Exception e) {}
            		collapseProcess();
            	}	
    		}
    		isExpanded = !isExpanded;
    	}
    }
    
    /**
     * Lifts the line limit, so every line shows, line breaks included, whether or not the view has
     * been laid out yet.
     */
    private void expandProcess() {
    	setSingleLine(false);
    	setEllipsize(null);
    	setMaxLines(Integer.MAX_VALUE);
    	setGravity(Gravity.TOP | Gravity.LEFT);
    	setText();
    }
    	
	private void collapseProcess() {
		setSingleLine(false);
    	setEllipsize(TextUtils.TruncateAt.END);
    	setLines(minimumLines);
    	setGravity(Gravity.TOP | Gravity.LEFT);
		setText();
		isProcessing = false;
	}
    	
	private void expandAnimation(final View view, final int visibleHeight) {
		// Exact current width with unbounded height gives the full height of the text once its
		// line limit is lifted.
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targtetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = visibleHeight;
        
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int tempheight = (int) (targtetHeight * interpolatedTime);
                // Frames below the collapsed height are skipped so the view does not shrink first;
                // for example, with a target of 300 and a visible height of 60, t=0.1 gives 30
                // (skipped) and t=0.5 gives 150 (applied), and the height ends pinned at 300.
                if(tempheight >= visibleHeight) {
                	view.getLayoutParams().height = tempheight;
                }
                view.requestLayout();
            }
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				processAnimationEnd();
			}
		});
        
        // The duration grows with the height in dp; for example, 300 px at density 2 gives 700 +
        // 150 = 850 ms.
        animation.setDuration(700+((int) (targtetHeight / view.getContext().getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }
	   
    private void collapseAnimation(final View view, final int visibleHeight) {
    	final int initialHeight = view.getMeasuredHeight();
    	
    	Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            	int tempheight = initialHeight - (int) (initialHeight * interpolatedTime);
            	// Shrinking stops above the collapsed height; the end listener then sets that
            	// height exactly.
            	if(tempheight > visibleHeight) {
            		view.getLayoutParams().height = tempheight;
            	}
                view.requestLayout();
            }
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.getLayoutParams().height = visibleHeight;
				// The ellipsis and line limit are applied only after the shrink, and
				// collapseProcess also clears isProcessing.
				collapseProcess();
				processAnimationEnd();
			}
		});
        
        animation.setDuration(700+((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }

    private void processAnimationEnd() {
    	isProcessing = false;
        // isExpanded was already flipped in toggle when the animation began, so it holds the new
        // state.
        if(onChangeListener != null) {
        	onChangeListener.completed(this, isExpanded);
        }
    }
    
    public void onClick() {
        // inProgress fires even when a running toggle turns this call into a no-op.
        if(onChangeListener != null) {
        	onChangeListener.inProgress(this);
        }
        toggle(true);
    }
	
	public interface OnChangeListener {
        public void inProgress(ExpandableTextView view);
		public void completed(ExpandableTextView view, Boolean isExpanded);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Forcing the flag first makes toggle take the expand branch every time, even if the view is
	 * already expanded. While a toggle runs, the call is dropped and the flag kept.
	 */
	public void expand(boolean animation) {
		if(!isProcessing) {
			isExpanded = false;
		}
		toggle(animation);
	}
	
	public void collapse(boolean animation) {
		// Works like expand: forcing true sends toggle into its collapse branch, which flips the
		// flag to false.
		if(!isProcessing) {
			isExpanded = true;
		}
		toggle(animation);
	}
	
	private void tag(Object object) {
		// Only null is set here, clearing the tag; a non-null tag is set in setTextWithParameter,
		// so either way the view ends up with the given tag.
		if(object == null) {
			setTag(object);
		}
	}

	private void listener(OnChangeListener listener) {
		// Follows the same pattern as tag: null clears the listener here, and a non-null one is
		// set in setTextWithParameter.
		if(listener == null) {
			setOnChangeListener(listener);
		}
	}
	
	private void setTextWithParameter(String text, Object object, OnChangeListener listener) {
		// Null becomes the empty string and other text is trimmed; for example, "  hi " becomes
		// "hi".
		if(text != null) {
			text = text.trim();
			if(text.length() == 0) {
				text = "";
			}
		} else {
			text = "";
		}
		// TextView.setText(CharSequence) reaches the two-argument override, so the text is cached
		// for later changes.
		setText(text);
		
		if(object != null) {
			setTag(object);
		}
		
		if(listener != null) {
			setOnChangeListener(listener);
		}
	}
	
	private void setTextWithParameter(boolean expand, String text, Object object, OnChangeListener listener) {
		setTextWithParameter(text, object, listener);
		
		// Applies the wanted state without animation after the text changes.
		if(expand) {
			expand(false);
		} else {
			collapse(false);
		}
	}
	
	public void setText(String text, Object object) {
		tag(object);
		// A null listener is passed on, so the current listener is left in place.
		setTextWithParameter(text, object, null);
	}
	
	public void setText(String text, OnChangeListener listener) {
		listener(listener);
		setTextWithParameter(text, null, listener);
	}
	
	public void setText(String text, Object object, OnChangeListener listener) {
		tag(object);
		listener(listener);
		setTextWithParameter(text, object, listener);
	}
	
	public void setText(boolean expand, String text) {
		// The tag and listener are left unchanged.
		setTextWithParameter(expand, text, null, null);
	}
	
	public void setText(boolean expand, String text, Object object) {
		tag(object);
		setTextWithParameter(expand, text, object, null);
	}
	
	public void setText(boolean expand, String text, OnChangeListener listener) {
		listener(listener);
		setTextWithParameter(expand, text, null, listener);
	}
	
	public void setText(boolean expand, String text, Object object, OnChangeListener listener) {
		tag(object);
		listener(listener);
		setTextWithParameter(expand, text, object, listener);
	}
	
	public void setTag(Object object, OnChangeListener listener) {
		// Both are set as given, so nulls clear the tag and the listener.
		setTag(object);
		setOnChangeListener(listener);
	}
}

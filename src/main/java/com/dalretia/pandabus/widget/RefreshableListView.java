/*
 * Extends ListView with two gestures that share one touch stream: pulling down at the top of the
 * list grows an inflated header that starts a refresh past a threshold, and dragging a row
 * sideways slides it open or closed. Each gesture starts at ACTION_DOWN in onInterceptTouchEvent,
 * which records the touch point and the touched row. dispatchTouchEvent moves the header or the
 * row during ACTION_MOVE, and onTouchEvent locks the direction and settles the result on
 * ACTION_UP. After release the header eases through mHandler messages, and completeRefreshing ends
 * the refresh. Several row steps are gated by TutorialManager step numbers.
 */
package com.dalretia.pandabus.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.TutorialManager;

public class RefreshableListView  extends ListView 
{
    /**
     * Horizontal offset limits in pixels for a sliding row, at ±27% of the screen width; a 1080 px
     * wide screen gives 291 and -291. They are static, so all instances share them and each
     * initialize call rewrites them.
     */
    static int REL_LEFT_SWIPE_MAX_OFF_PATH ;
    static int REL_SWIPE_MAX_OFF_PATH ;
    
    /**
     * Called when a released pull starts refreshing; completeRefreshing hides the header again
     * afterwards.
     */
    public static interface OnRefreshListener {
        public void onRefresh(RefreshableListView view);
    }
    
    /**
     * Locked for the current gesture by the first move whose x and y distances from the down point
     * differ, and reset to NONE on each down.
     */
    public enum SwipeDirection {
        LANDSCAPE, VERTICAL, NONE;
    }
    
    public enum SwipeStatus {
        OPENED, CLOSED;
    }
    
    /**
     * Full header size, applied directly as a pixel margin in setHeaderHeight and used as the
     * height the header settles at while refreshing.
     */
    private static final int HEADER_HEIGHT_DP = 120;
    /**
     * Pull height in pixels above which a release starts a refresh.
     */
    private static final int PULL_HEIGHT_START_REFRESH = 160;
    
    private View mHeaderContainer = null;
    private View mHeaderView = null;
    private ImageView mArrow = null;
    private ProgressBar mProgress = null;
    private TextView mText = null;

    /**
     * Touch point of the last ACTION_DOWN; pull heights and swipe distances are measured from it.
     */
    private float mY = 0 ;
    private float mX = 0 ;
    /**
     * Y of the previous vertical move, used to tell pulling down from pushing back up.
     */
    private float mHistoricalY = 0;
    private int mHistoricalTop = 0;
    
    /**
     * Header container height captured at touch down and added to every computed pull height.
     */
    private int mInitialHeight = 0;
    /**
     * Set after a move has been turned into ACTION_DOWN, so this happens once per vertical
     * gesture.
     */
    private boolean mDownSimulated = false;
    /**
     * True while the header shows the release prompt, that is, while the pull is above
     * PULL_HEIGHT_START_REFRESH.
     */
    private boolean mArrowUp = false;
    private boolean mIsRefreshing = false;
    
    private int mHeaderHeight = 0;
    private OnRefreshListener mListener = null;
    private OnSwipeItemListener mSwipeListener = null;
    
    /**
     * Message codes for mHandler: REFRESH eases the header to mHeaderHeight and NORMAL eases it to
     * zero.
     */
    private static final int REFRESH = 0;
    private static final int NORMAL = 1;
    
    private SwipeDirection swipeDirection = SwipeDirection.NONE;
    private SwipeStatus swipeStatus = SwipeStatus.CLOSED;
    /**
     * Row offset already applied by the last animation; a negative value means the row is slid
     * left.
     */
    float lastMotionX = 0;
    /**
     * Offset targeted by the current move, after clamping to the swipe limits.
     */
    float moveDeltaX;
    /**
     * X of the previous horizontal move, used to get per-move increments on an open row.
     */
    float lastX;
    float mDownY = 0;
    /**
     * Sliding child of the row touched at down; pos is that row's list position, with the header
     * counted.
     */
    View item;
    int pos;
    int lastPosition;
    /**
     * Set only when ACTION_UP was a tap on a closed row; performItemClick ignores clicks
     * otherwise.
     */
    boolean clickOnItem = false;
    /**
     * List position of the row last slid open.
     */
    int swipeOpenItem = 0;
    
    
    public RefreshableListView(Context context)
    {
        super(context);
        initialize();
    }
    
    public RefreshableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }
    
    public RefreshableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }
    
    /**
     * Inflates the header and adds it as the first list entry, so adapter rows start at position
     * 1. The header starts hidden because a height of 0 sets its top margin to -mHeaderHeight.
     */
    private void initialize()
    {
        mHeaderContainer = ((LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.refreshable_list_header, null);
        mHeaderView = mHeaderContainer.findViewById(R.id.refreshable_list_header);
        mArrow = (ImageView)mHeaderContainer.findViewById(R.id.refreshable_list_arrow);
        mProgress = (ProgressBar)mHeaderContainer.findViewById(R.id.refreshable_list_progress);
        mText = (TextView)mHeaderContainer.findViewById(R.id.refreshable_list_text);
        addHeaderView(mHeaderContainer);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        REL_SWIPE_MAX_OFF_PATH = (int) (dm.widthPixels*0.27);
        REL_LEFT_SWIPE_MAX_OFF_PATH = (int) (-dm.widthPixels*0.27);
        Log.i("Pandabus", "REL_LEFT_SWIPE_MAX_OFF_PATH:"+REL_LEFT_SWIPE_MAX_OFF_PATH);
        // Set the header height to 0 to hide it
        mHeaderHeight = HEADER_HEIGHT_DP ;
        setHeaderHeight(0);
    }
    
    /**
     * Define a listener for Refresh event.
     * 
     * @param l Listener.
     */
    public void setOnRefreshListener(OnRefreshListener l)
    {
        mListener = l;
    }
    
    public void setOnItemSwipeListener(OnSwipeItemListener l) {
        mSwipeListener = l;
    }
    
    /**
     * Reset the list to a normal state
     */
    public void completeRefreshing()
    {
        // Dropping queued REFRESH messages stops the header from easing toward mHeaderHeight after
        // it has been hidden below. Nothing else happens unless a refresh is running.
        mHandler.removeMessages(REFRESH);
        if (mIsRefreshing) {
            mProgress.setVisibility(View.INVISIBLE);
            mArrow.setVisibility(View.VISIBLE);

            // Set the header height to 0 to hide it
            setHeaderHeight(0);
            mIsRefreshing = false;
            invalidateViews();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.ListView#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            mArrowUp = false;
            swipeDirection = SwipeDirection.NONE;
            clickOnItem = false;
            mX = ev.getX();
            lastX = ev.getX();
            
            // Any header easing left from a previous gesture is cancelled, so the new touch starts
            // from the current header height.
            mHandler.removeMessages(REFRESH);
            mHandler.removeMessages(NORMAL);
            // Save the point Y
            mY = mHistoricalY = ev.getY();
            
            // Save the current height in case that the event "refresh" is cancelled.
            if (mHeaderContainer.getLayoutParams() != null) {
                mInitialHeight = mHeaderContainer.getLayoutParams().height;
            }
            // pointToPosition counts the header, so pos is the adapter index plus one, and
            // getChildAt needs it relative to the first visible child. A touch on no row gives
            // INVALID_POSITION, so item ends up null.
            pos = pointToPosition((int)ev.getX(), (int)ev.getY());
            int firstVisiblePosition = getFirstVisiblePosition();
            View touchedChild = getChildAt(pos-firstVisiblePosition);
            item  = touchedChild != null ? touchedChild.findViewById(R.id.nearbystop_cell_layout) : null;
            // Touching a different row first closes the open one, looked up by its stored list
            // position among the visible children. One scrolled out of sight is only marked closed.
            if(swipeStatus == SwipeStatus.OPENED && pos != swipeOpenItem){//如果侧滑状态是打开的并且pos不是第一个点击的item则关闭其他的已经打开的滑动item
                View openChild = getChildAt(swipeOpenItem-firstVisiblePosition);
                hideOperationIcon(openChild != null ? openChild.findViewById(R.id.nearbystop_cell_layout) : null,RefreshableListView.REL_LEFT_SWIPE_MAX_OFF_PATH);
            }
            break;
       default:
           break;
        }
        // Only records state here; interception is left to ListView.
        return super.onInterceptTouchEvent(ev);
    }
    
    /* (non-Javadoc)
     * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_UP:
        	lastPosition = pos;
            
            Log.i("Pandabus", "action up:this.moveDeltaX"+moveDeltaX+"+this.swipeStatus:"+swipeStatus+"swipeDirection:"+swipeDirection);
            
            // Moves under 5 px on both axes count as a tap, even when a direction was locked.
            if (swipeDirection != SwipeDirection.NONE && !((Math.abs(ev.getX()-mX)<5)&& (Math.abs(ev.getY()-mY)<5))) {//滑动状态
                clickOnItem = false;
                if (swipeDirection == SwipeDirection.LANDSCAPE) {//侧滑动作
                	// The sign of the last offset alone decides the new state: left of the rest
                	// position opens the row, and anything else closes it.
                	if(moveDeltaX<0){
                		swipeStatus = SwipeStatus.OPENED;
                	}else{
                		swipeStatus = SwipeStatus.CLOSED;
                	}
                	
                    if (swipeStatus == SwipeStatus.CLOSED ) {//侧滑关闭状态
                        // Outside the tutorial, or at tutorial step 3 or below, the row springs
                        // back, and a rightward drag reports onSwipeRight with pos-1, the index
                        // without the header.
                        if(!TutorialManager.getInstance().isTutorialStarted()||TutorialManager.getInstance().getStep()<=3){
                        	resetItemView(item,moveDeltaX); 
                            if(moveDeltaX > 0&& mSwipeListener != null){
                                mSwipeListener.onSwipeRight(item,pos-1);
                            }
                        }
                       
                        
                        lastMotionX = 0;
                        moveDeltaX = 0;
                       
                    } else {
                    	if(!TutorialManager.getInstance().isTutorialStarted()||(TutorialManager.getInstance().getStep()>5&&TutorialManager.getInstance().getStep()<=7)){//只有在非引导或者引导步骤进行到侧滑的时候才调用自定义侧滑动画
                    		// A release to the right of the down point closes the row even though
                    		// the offset was negative; otherwise the row snaps fully open.
                    		if(ev.getX()>mX){//向右侧滑
                                hideOperationIcon(item,moveDeltaX);
                            }else{
                                showOperationIcon(item,moveDeltaX);
                            }
                    	}
                    	// At tutorial steps 6 and 7 the tutorial advances one step, and a leftward
                    	// release closes the row again right after opening it.
                    	if(TutorialManager.getInstance().getStep()>5&&TutorialManager.getInstance().getStep()<=7){
                    		TutorialManager.getInstance().callBack( TutorialManager.getInstance().getStep()+1) ;
                    		if(ev.getX()<=mX){//向左侧滑
                    			resetItem();
                            }
                    		
                    		
                    	}
                    	
                    }
                    swipeDirection = SwipeDirection.NONE;
                    // The break leaves the switch, so the vertical branch below is never reached
                    // for a sideways gesture.
                    break;
                }
                if (swipeDirection == SwipeDirection.VERTICAL) {//刷新动作
                    // Check whether it's in the state of "refreshing".
                    if (!mIsRefreshing) {
                        // Example: a down at y 100 with mInitialHeight 0 and a release at y 500
                        // give 400/2 = 200 as arg1. That is above 160, so the arrow was flipped, a
                        // refresh starts and the header eases from 200 toward mHeaderHeight.
                        if (mArrowUp) {
                            startRefreshing();
                            mHandler.sendMessage(mHandler.obtainMessage(REFRESH,
                                    (int) (ev.getY() - mY) / 2 + mInitialHeight, 0));
                        } else {
                            // Only when the list is on top and user moves down from it, set the header's height to original.
                            if (getChildAt(0).getTop() == 0) {
                                mHandler.sendMessage(mHandler.obtainMessage(NORMAL,
                                        (int) (ev.getY() - mY) / 2 + mInitialHeight, 0));
                            }
                        }
                    } else {
                        // A refresh that is already running keeps the header easing back to its
                        // full height instead of closing.
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH,
                                (int) (ev.getY() - mY) / 2 + mInitialHeight, 0));
                    }
                    mDownSimulated = false;
                    swipeDirection = SwipeDirection.NONE;
                }
            } else {
                
                // Check if the item's view is closed
                if (swipeStatus == SwipeStatus.CLOSED) {//滑动状态是关闭
                    if(swipeDirection != SwipeDirection.NONE)
                        resetItemView(item, moveDeltaX);
                    setHeaderHeight(0);
                    clickOnItem = true;
                }else if (swipeStatus == SwipeStatus.OPENED) {
                    hideOperationIcon(item,moveDeltaX);
                    clickOnItem = false;
                }
                Log.i("Pandabus", "this.clickOnItem  "+clickOnItem);
                
            }
            break;
        case MotionEvent.ACTION_MOVE:
        	// Equal distances leave the direction undecided for a later move; once set, it stays
        	// until the next down.
        	float xDelta = Math.abs(ev.getX() - mX);
            float yDelta = Math.abs(ev.getY() - mY);
            if (xDelta > yDelta) {
                if (swipeDirection == SwipeDirection.NONE) {
                    swipeDirection = SwipeDirection.LANDSCAPE;
                }
            } else if (xDelta < yDelta) {
                if (swipeDirection == SwipeDirection.NONE) {
                    swipeDirection = SwipeDirection.VERTICAL;
                }
                
            }
            mHistoricalTop = getChildAt(0).getTop();
            break;
        case MotionEvent.ACTION_DOWN:
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }
    
    /* (non-Javadoc)
     * @see android.widget.ListView#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	 
        if (ev.getAction() == MotionEvent.ACTION_MOVE) 
        {
            // swipeDirection is set by onTouchEvent, which runs inside the super call at the end,
            // so these branches act only on moves after the one that locked it. Only a list
            // showing its first entry can grow the header.
            if(swipeDirection == SwipeDirection.VERTICAL && getFirstVisiblePosition() == 0){
            	float direction = ev.getY() - mHistoricalY;
                // Half the finger travel, cast before dividing, so 401.5 px becomes 401 and then
                // 200. Pushing back above the down point would give a negative height, so it is
                // clamped to 0.
                int height = (int) (ev.getY() - mY) / 2 + mInitialHeight;
                // Check whether it's the first sliding range, because it's only accepted when the list on top.
                
                    if (height < 0) {
                        height = 0;
                    }
                    // Check the sliding range.
                    float deltaY = Math.abs(mY - ev.getY());
                    ViewConfiguration config = ViewConfiguration.get(getContext());
                    // Nothing changes until the finger has travelled past the platform touch slop.
                    if (deltaY > config.getScaledTouchSlop()) 
                    {
                        // Pulling down at the top grows the header and turns the move into
                        // ACTION_CANCEL so ListView does not scroll. Pushing up shrinks the header
                        // and lets the moves through.
                        if (direction > 0) {
                            // Make sure the list view is on top
                            if (getChildCount() > 0 && getChildAt(0).getTop() == 0) 
                            {
                                if (mHistoricalTop < 0)  
                                {
                                }

                                // Set the height of header.
                                setHeaderHeight(height);

                                // Stop the movement of the list.
                                ev.setAction(MotionEvent.ACTION_CANCEL);

                                // End
                                mDownSimulated = false;
                            }
                        }
                         else if (direction < 0) {
                            // Make sure the list view is on top
                            if (getChildCount() > 0 && getChildAt(0).getTop() == 0) 
                            {
                                // Set the height of header.
                                setHeaderHeight(height);

                                // Unlock the list, otherwise it's unable to scroll down.
                                if (getChildAt(1) != null && getChildAt(1).getTop() <= 1 && !mDownSimulated) 
                                {
                                    // Simulate the action "down".
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                    // Once the second child reaches the top, one move is turned
                                    // into ACTION_DOWN so the list starts scrolling again. mDownSimulated
                                    // limits this to once per gesture.
                                    mDownSimulated = true;
                                }
                            }
                        }
                    }
                
                // Updated on every vertical move at the top, so the direction compares consecutive
                // moves rather than the down point.
                mHistoricalY = ev.getY();
            }else if(swipeDirection == SwipeDirection.LANDSCAPE){

            	float deltaX;
            	// A closed row follows the total drag from the down point. An open row adds each
            	// move's increment to the offset it already has, which starts at the left limit
            	// set by showOperationIcon.
            	if(this.swipeStatus == SwipeStatus.CLOSED){//关闭状态
            		deltaX = ev.getX()-mX;
            		moveDeltaX = deltaX;
            	}else{//打开状态
            		deltaX = ev.getX()-lastX;
            		moveDeltaX = lastMotionX+deltaX;
            		if(moveDeltaX >0 ){//如果在打开状态右划，moveDeltaX设为0，并将距离设为0
            			moveDeltaX = 0;
            			lastMotionX = moveDeltaX;
            			return true;
            		}
            	}
            	
            	
				if(moveDeltaX<REL_LEFT_SWIPE_MAX_OFF_PATH){//moveDeltaX超过左侧最大值时，moveDeltaX设为最大值，并将距离设为最大值
            		moveDeltaX = REL_LEFT_SWIPE_MAX_OFF_PATH;
            	}
            	if(moveDeltaX>REL_SWIPE_MAX_OFF_PATH){//moveDeltaX超过右侧最大值时，moveDeltaX设为最大值，并将距离设为最大值
            		moveDeltaX = REL_SWIPE_MAX_OFF_PATH;            		
            	}
            	// Animates only when the clamped offset changed since the last move, or when the
            	// raw move equals the right limit.
            	if(moveDeltaX != lastMotionX||deltaX == REL_SWIPE_MAX_OFF_PATH){
            		// During the tutorial, steps up to 3 allow only rightward offsets, steps 4 to
            		// 6 only leftward ones, and step 7 either. Steps 1 and 5 advance the tutorial
            		// on an allowed move.
            		if(TutorialManager.getInstance().isTutorial()){
            			 if(TutorialManager.getInstance().getStep()<=3&&moveDeltaX>0){
                    		    moveLandscape(lastMotionX, moveDeltaX);
                                if(TutorialManager.getInstance().isTutorial()&&TutorialManager.getInstance().getStep()==1){
                                    TutorialManager.getInstance().callBack( TutorialManager.getInstance().getStep()+1) ;
                                }
                            }else if(moveDeltaX<0&&TutorialManager.getInstance().getStep()>3&&TutorialManager.getInstance().getStep()<7){
                            	moveLandscape(lastMotionX, moveDeltaX);
                            	if(TutorialManager.getInstance().isTutorial()&&TutorialManager.getInstance().getStep()==5){
                            		 TutorialManager.getInstance().callBack( TutorialManager.getInstance().getStep()+1) ;
                            	}
                            }else if(TutorialManager.getInstance().getStep() == 7){
                            	moveLandscape(lastMotionX, moveDeltaX);
                            }
            			
            		}else{
            			moveLandscape(lastMotionX, moveDeltaX);
            		}
            		
            	}
				// Recorded even when the tutorial blocked the animation, so the next animation
				// starts from this offset. Returning true keeps every sideways move of the gesture
				// away from ListView.
				lastMotionX = moveDeltaX;
				lastX = ev.getX();
            	return true;
            }
        }
        // An exception thrown by ListView's dispatch is swallowed, and the event is then reported
        // as unhandled.
        boolean ret =false;
        try{
        	ret = super.dispatchTouchEvent(ev);
        }catch(Exception e){
        	
        }
        
       return ret;
    }
    
    /**
     * Animates the touched row from one offset to another over 500 ms and holds it at the end
     * offset. Only the drawing moves; the row's layout position stays put.
     */
    void moveLandscape(float fromX,float toX){
    	if(item == null){
    		return;
    	}
    	TranslateAnimation translate = new TranslateAnimation(fromX, toX, 0,0);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);
        translate.setDuration(500);
        item.startAnimation(translate);
    }
    
    /**
     * Slides v back from fromPos to 0 in 200 ms, posted through the Activity, so the list must
     * live in an Activity context. The state becomes CLOSED at once, before the animation runs,
     * and a null view changes nothing. At tutorial step 3 the end of the animation advances the
     * tutorial.
     */
    void resetItemView(final View v, final float fromPos){
        if(v != null){
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    TranslateAnimation myAnimation_Translate = new TranslateAnimation(fromPos, 0.0f,0,0);
                    myAnimation_Translate.setDuration(200);
                    myAnimation_Translate.setFillAfter(true);
                    myAnimation_Translate.setFillEnabled(true);
                    myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                           
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                           //已经向右侧滑时
							if(TutorialManager.getInstance().getStep() == 3){
								TutorialManager.getInstance().callBack( TutorialManager.getInstance().getStep()+1) ;
							}
                        
                        }
                    });
                    v.startAnimation(myAnimation_Translate); 
                }
            });
            
            swipeStatus = SwipeStatus.CLOSED;
        }
       
    }
    
    /**
     * Snaps v to the left limit and stores that limit in moveDeltaX and lastMotionX, so a later
     * drag on the open row continues from there. It remembers pos so that a touch on another row
     * closes this one, and the listener receives pos with the header counted.
     */
    void showOperationIcon(final View v,final float fromPos){
    	if(v != null){
    		swipeOpenItem = pos;
    		   ((Activity)getContext()).runOnUiThread(new Runnable() {
                   
                   @Override
                   public void run() {
                       TranslateAnimation myAnimation_Translate = new TranslateAnimation(fromPos, RefreshableListView.REL_LEFT_SWIPE_MAX_OFF_PATH,0,0);
                       myAnimation_Translate.setDuration(200);
                       myAnimation_Translate.setFillAfter(true);
                       myAnimation_Translate.setFillEnabled(true);
                       v.startAnimation(myAnimation_Translate); 
                       
                   }
                   
                   });
               swipeStatus = SwipeStatus.OPENED;
               
               moveDeltaX = RefreshableListView.REL_LEFT_SWIPE_MAX_OFF_PATH;
        	   lastMotionX = RefreshableListView.REL_LEFT_SWIPE_MAX_OFF_PATH;
        	   mSwipeListener.onLeftSwipe(item,pos);
    	}
    }
    
    /**
     * Unlike resetItemView, this always marks the row closed and clears the offsets, even for a
     * null view such as an open row scrolled out of sight. It always notifies onCloseItemView with
     * pos, the row touched last.
     */
    void hideOperationIcon(final View v, final float fromPos){
        resetItemView(v,fromPos);
        swipeStatus = SwipeStatus.CLOSED;
        moveDeltaX = 0;
        lastMotionX = 0;
		mSwipeListener.onCloseItemView(pos);
        
    }
    
    /**
     * Public way to close the open row outside a gesture. It then forgets the row, so repeated
     * calls do nothing until the next touch down.
     */
    public void resetItem(){
    	if(item!=null){
            if(swipeStatus == SwipeStatus.OPENED){
            	resetItemView(item,REL_LEFT_SWIPE_MAX_OFF_PATH);
                 swipeStatus = SwipeStatus.CLOSED;
                 moveDeltaX = 0;
                 lastMotionX = 0;
         		mSwipeListener.onCloseItemView(pos);
                 item= null;
            }
        }
    
    }
    
    @Override
    public boolean performItemClick(View view,int position, long id) {
    	if(position ==0||!clickOnItem){
    		return true ;
    	}else{
    		return super.performItemClick(view, position-1, id);//由于增加了headview所以应将点击事件减一
    	}
		
	}
    
    /**
     * Sets the visible height of the header and flips the arrow when it crosses the refresh threshold.
     * 
     * @param height
     */
    private void setHeaderHeight(int height)
    {
     /*   
     We do not need to see the header when it is hidden.
     */
        
    	if( height <= 1){
    		 mHeaderView.setVisibility(View.GONE);
    	}else{
    		mHeaderView.setVisibility(View.VISIBLE);
    	}
    	
        // The cast requires the header view to sit in a LinearLayout; parameters are created if
        // none are set yet.
        LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams)mHeaderView.getLayoutParams();
        if (headerLp == null) {
            headerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // A negative top margin hides the rest of the header. Height 0 gives -120 and hides it
        // fully, height 120 gives 0 and shows all of it, and larger pulls push it further down.
        headerLp.topMargin = -mHeaderHeight + height;
        mHeaderView.setLayoutParams(headerLp);
        
        // mArrowUp makes each crossing of 160 flip the arrow only once. A height of exactly 160
        // changes nothing, and no flip happens while refreshing.
        if (!mIsRefreshing) {
            if (height > PULL_HEIGHT_START_REFRESH && !mArrowUp) {
                // Flip the arrow.
                mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                mText.setText(getResources().getString(R.string.release_refresh));
                rotateArrow();
                mArrowUp = true;
            } else if (height < PULL_HEIGHT_START_REFRESH && mArrowUp) {
                // Flip the arrow.
                mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                mText.setText(getResources().getString(R.string.pull_refresh));
                rotateArrow();
                mArrowUp = false;
            }
        }
    }
    
    /**
     * Draws the current arrow image turned 180 degrees into a new bitmap of its intrinsic size and
     * installs it. Each call reverses the previous orientation, so calls stay paired with changes
     * of mArrowUp.
     */
    private void rotateArrow()
    {
        Drawable drawable = mArrow.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.rotate(180f, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
        mArrow.setImageBitmap(bitmap);
    }
    
    /**
     * Change the view and start "refreshing"
     */
    private void startRefreshing()
    {
        mArrow.clearAnimation();
        mArrow.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mText.setText(getResources().getText(R.string.refreshing));
        mIsRefreshing = true;
        // The listener is optional; without one, the header stays in the refreshing state until
        // completeRefreshing is called.
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }
    
    /**
     * Shrinks the header step by step until it reaches the target height of the message type.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // A message's arg1 is the current header height. Each step lowers it by 10 px and then
            // by a tenth of the remaining distance, until arg1 falls below the target. Unknown
            // codes target 0.
            int termination = 0;
            switch (msg.what) {
            case REFRESH:
                termination = mHeaderHeight;
                break;
            case NORMAL:
                termination = 0;
                break;
            default:
                break;
            }
            
            // Example for NORMAL from 200: the header goes to 190, 161, 135, 112, 91, 72, 55, 40,
            // 26, 14, 3 and then 0, and the next arg1 of -1 stops the loop. Each step is queued
            // without delay on the handler's looper.
            if (msg.arg1 >= termination) {
                int height = msg.arg1;
                height -= 10;
                if (height < 0) {
                    height = 0;
                }
                setHeaderHeight(height);
                // Integer division truncates toward zero, so near or below the target the
                // displacement is 0 and steps shrink to 1. REFRESH from 200 sets 190, 173, 158,
                // 145, 133, 122 and 111, then stops because the next arg1 is 110.
                int displacement = (height - termination) / 10;
                if(displacement == 0)
                    mHandler.sendMessage(mHandler.obtainMessage(msg.what,
                            height-1, 0));
                else
                    mHandler.sendMessage(mHandler.obtainMessage(msg.what,
                        height-displacement, 0));
            }
        }
    };
}

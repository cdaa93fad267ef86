/*
 * Builds a two-pane sliding container with a menu ListView on the left and a content
 * RelativeLayout to its right. The two panes sit side by side, and which one shows depends on the
 * horizontal scroll offset. A menu tap highlights a row, starts that row's Intent as an embedded
 * activity under the id "content" of the hosting ActivityGroup, and then slides to the content
 * pane through snapToScreen. snapToScreen starts a Scroller animation that computeScroll applies
 * frame by frame. Drags are handled only while the menu is open. The list, the menu data and the
 * last-selected index are static, so the static login helpers act on whichever MenuView was
 * constructed last.
 */
package com.dalretia.pandabus.widget;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class MenuView extends ViewGroup {
   private static final FFLog LOG = FFLog.getLogInstance(MenuView.class);
   
   /**
   * 左侧菜单页
   */
   public static final int MENU_PAGE = 0;

   /**
   * 内容页
   */
   public static final int CONTENT_PAGE = 1;

   /**
   * 指定当前页
   */
   public static int currentPage = CONTENT_PAGE;

   /**
   * 左侧ListView
   */
   public static ListView lv_menu;

   /**
    * 内容页
    */
   private RelativeLayout ll_content;

   /**
   * 界面滑动
   */
   private Scroller scroller;

   /**
    * Used both as the unit passed to computeCurrentVelocity, so velocity is measured in pixels per
    * 200 ms, and as the fling threshold; 200 px per 200 ms equals 1000 px per second.
    */
   private static final int SNAP_VELOCITY = 200;

   /**
    * Created on ACTION_DOWN when absent, and recycled on ACTION_UP or on a move that
    * onInterceptTouchEvent does not treat as horizontal.
    */
   private VelocityTracker velocityTracker;

   /**
   * 记录上次触发的位置
   */
   private float mLastMotionX;

   /**
   * 记录左侧ListView大小
   */
   private int[] childWidths = new int[2];

   /**
   * 控制界面收缩/展现菜单
   */
   private boolean isMenuShown;

   private MenuAdapter menuAdapter;

   /**
    * Adapter position of the filler row; taps on it are ignored.
    */
   private static final int EMPTY_CELL = 7;
   /**
    * Static and shared by all instances; the adapter, openContentPage and the static login helpers
    * all index into it, and the login helpers need entry 0 to carry a non-null Intent.
    */
   static List<MenuItem> menuData;

   LayoutInflater listContainer;
   Context context;
   /**
    * The constructor overwrites this with a density-scaled value, so 80 remains only with the
    * one-argument constructor, which also skips initView.
    */
   int menuItemHeight = 80;
   int menuIndexTitleHeight = 50;
   private float lastInterceptX;
   private float lastInterceptY;
   private boolean deliver = false;
   private int screenWidth;
   int screenHeight;
   /**
    * Index into menuData of the page to open and of the row drawn highlighted; getMenuIcon also
    * picks the active icon for this index.
    */
   int menu_selected = 2;
   /**
    * Row currently shown as highlighted; the static login helpers set it to -1, which sends the
    * next tap on any row through the full selection path.
    */
   static int menu_last_selected = 2;
   public MenuView(Context context) {
      super(context);
   }

   /**
    * 
    * @param context
    *           activity context
    * @param screenWidth
    * @param incomeMenuData
    *           左侧栏显示内容
    * @param defaultContent
    *           显示默认内容页Activity
    */
   public MenuView(Context context, int screenWidth, int screenHeight,
         List<MenuItem> incomeMenuData, ActivitysEnum defaultContent) {
      super(context);
      this.context = context;
      this.listContainer = LayoutInflater.from(context);
      MenuView.menuData = incomeMenuData;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      // The menu pane leaves 120 px of the content visible when it is open; on a 720 px screen the
      // menu is 600 px wide and the content spans x = 600 to 1320.
      childWidths[MENU_PAGE] = screenWidth - 120;
      childWidths[CONTENT_PAGE] = screenWidth;

      LOG.info("screen height : " + screenHeight);
      scroller = new Scroller(context);
      // Both selection indices start at the default page, so the first openContentPage call shows
      // that page.
      this.menu_selected = defaultContent.value();
      this.menu_last_selected = defaultContent.value();

      DisplayMetrics dm = getResources().getDisplayMetrics();
      // Converts the resource value from dp to pixels with rounding; for example, 50 at densityDpi
      // 320 gives 50*2+0.5 = 100.5, which truncates to 100.
      menuItemHeight = (int) (getResources().getInteger(
            R.integer.menu_height_param)
            * dm.densityDpi / 160.0F + 0.5);
      LOG.info("menuItemHeight-->>" + menuItemHeight);
      initView();
   }

   private void initView() {

      // Assigned to the static field, so constructing a second MenuView replaces the list that the
      // static helpers use.
      lv_menu = new ListView(context);
      LayoutParams params = new LayoutParams(childWidths[MENU_PAGE],
            LayoutParams.MATCH_PARENT);
      lv_menu.setLayoutParams(params);
      lv_menu.setBackgroundColor(getResources()
            .getColor(R.color.menu_clicked_bg));
      lv_menu.setFocusable(false);
      lv_menu.setDividerHeight(0);
      lv_menu.setPadding(0, 0, 0, 0);
      lv_menu.setScrollbarFadingEnabled(false);
      lv_menu.setVerticalScrollBarEnabled(false);
      lv_menu.setHorizontalScrollBarEnabled(false);
      lv_menu.setVerticalFadingEdgeEnabled(false);
      lv_menu.setSmoothScrollbarEnabled(false);
      lv_menu.setScrollContainer(false);
      // Child order matters: onLayout indexes childWidths by child position, so the menu must be
      // child 0 and the content child 1.
      addView(lv_menu);

      ll_content = new RelativeLayout(context);
      LayoutParams params1 = new LayoutParams(childWidths[CONTENT_PAGE],
            LayoutParams.MATCH_PARENT);
      ll_content.setLayoutParams(params1);
      ll_content.setBackgroundColor(Color.TRANSPARENT);
      addView(ll_content);

      menuAdapter = new MenuAdapter();
      lv_menu.setAdapter(menuAdapter);

      lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view,
               int position, long id) {

            if (position == EMPTY_CELL) {
               return;
            }
            // Tapping the already highlighted row only broadcasts and closes the menu; it does not
            // restart the content activity.
            if (position == menu_last_selected) {
               getContext().sendBroadcast(
                     new Intent("com.pandabus.menu.clickself"));
               snapToScreen(CONTENT_PAGE);
               return;
            }

            if (parent.getChildCount() <= 0) {
               return;
            }

            // Set before the icon lookups below, so getMenuIcon returns the inactive icon for the
            // old row and the active icon for the new one.
            menu_selected = position;

            // Adapter positions are used directly as child indexes of the ListView; when
            // menu_last_selected is -1 this returns null and the restore step is skipped.
            LinearLayout lastRow = (LinearLayout) parent.getChildAt(menu_last_selected);

            if (lastRow != null && lastRow.getChildCount() > 0) {
               TextView lastTitle = (TextView) lastRow.getChildAt(0);
               Drawable last_menu_icon = getMenuIcon(menu_last_selected);
               lastTitle.setCompoundDrawables(last_menu_icon, null, null, null);
               lastTitle.setTextColor(0xFFFFFFFF);
               lastTitle.setBackgroundResource(R.drawable.menu_item_bg);
               lastTitle.setPadding(30,0,0,0);
            }

            LinearLayout ll = (LinearLayout) parent.getChildAt(position);

            if (ll != null && ll.getChildCount() > 0) {
               TextView tv = (TextView) ll.getChildAt(0);
               int textColor = 0xFF888888;
               Drawable menu_icon = getMenuIcon(position);
               tv.setCompoundDrawables(menu_icon, null, null, null);
               tv.setTextColor(textColor);
               tv.setBackgroundResource(R.drawable.menu_cell_pressed_bg);
               tv.setPadding(30,0,0,0);

               // Opens menuData.get(menu_selected), which was just set to position.
               openContentPage();
               snapToScreen(CONTENT_PAGE);
               // Updated only when the new row view was found, so otherwise the old highlight
               // index stays.
               menu_last_selected = position;
            }

         }

      });

      // Shows the default page; scrollX starts at 0, so this animates from the menu pane to the
      // content pane.
      openContentPage();
      snapToScreen(MenuView.CONTENT_PAGE);

      // Set after the initial snap so it stays true until the next snapToScreen call clears it.
      Session.fromMain = true;
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // Places visible children left to right by childWidths rather than their measured widths, so
      // with a 600 px menu the content starts at x = 600; a third child would index past the
      // two-entry array.
      int childLeft = 0;
      int childCount = getChildCount();

      for (int i = 0; i < childCount; i++) {
         View childView = getChildAt(i);
         if (childView.getVisibility() != View.GONE) {
            int childWidth = childWidths[i];
            childView.layout(childLeft, 0, childLeft + childWidth,
                  childView.getMeasuredHeight());
            childLeft += childWidth;
         }
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int count = getChildCount();
      for (int i = 0; i < count; i++) {
         // Each child gets the parent's specs unchanged; the widths actually used come from
         // childWidths in onLayout.
         getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Returning false leaves the event unconsumed while the menu is closed, so a swipe can close
      // the menu but never open it.
      if (!isMenuShown) {
         return false;
      }
      int action = event.getAction();
      float x = event.getX();
      int velocityX;
      switch (action) {
      case MotionEvent.ACTION_DOWN:
         if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
         }
         if (!scroller.isFinished()) {
            scroller.abortAnimation();
         }
         mLastMotionX = x;
         break;
      case MotionEvent.ACTION_MOVE:
         // Positive when the finger moves left, which raises scrollX toward the content pane.
         int deltaX = (int) (mLastMotionX - x);
         if (isCanMove(deltaX)) {
            if (velocityTracker != null) {
               velocityTracker.addMovement(event);
            }
            scrollBy(deltaX, 0);
         }
         // Clamps scrollX to the range 0 to the menu width so a fast move cannot push past either
         // pane.
         if (getScrollX() < 0) {
            scrollTo(0, 0);
         }
         if (getScrollX() > childWidths[MENU_PAGE]) {
            scrollTo(childWidths[MENU_PAGE], 0);
         }
         mLastMotionX = x;
         break;
      case MotionEvent.ACTION_UP:
         velocityX = 0;
         VelocityTracker velocityTracker = this.velocityTracker;
         if (velocityTracker != null) {
            velocityTracker.addMovement(event);
            velocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
            velocityX = (int) velocityTracker.getXVelocity();
         }
         // A positive velocity is a rightward fling, which opens the menu; slower releases settle
         // by position in snapToDestination.
         if (velocityX > SNAP_VELOCITY) {
            snapToScreen(MENU_PAGE);
         } else if (velocityX < -SNAP_VELOCITY) {
            snapToScreen(CONTENT_PAGE);
         } else {
            snapToDestination();
         }
         if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
         }
         break;
      }
      return true;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Every branch leaves deliver false, so this never takes events from children. It only
      // records the down position, and it drops the velocity tracker when a move is not mainly
      // horizontal by more than 5 px.
      int action = ev.getAction();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
         if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
         }
         if (!scroller.isFinished()) {

         }
         lastInterceptX = ev.getX();
         lastInterceptY = ev.getY();
         mLastMotionX = ev.getX();
         deliver = false;
         break;
      case MotionEvent.ACTION_UP:
         lastInterceptX = 0;
         lastInterceptY = 0;
         break;
      case MotionEvent.ACTION_MOVE:

         float x = ev.getX();
         float y = ev.getY();

         float dx = x - lastInterceptX;
         float dy = y - lastInterceptY;

         if ((Math.abs(dx) - Math.abs(dy) > 0 && (Math.abs(dx) > 5.0))) {
            deliver = false;

         } else {
            deliver = false;
            if (velocityTracker != null) {
               velocityTracker.recycle();
               velocityTracker = null;
            }
         }
         break;
      default:
         break;
      }

      return deliver;
   }

   @Override
   public void computeScroll() {
      // Called during drawing; while the Scroller runs, each frame applies its current offset and
      // requests another frame.
      if (scroller.computeScrollOffset()) {
         scrollTo(scroller.getCurrX(), scroller.getCurrY());
         postInvalidate();
      }
   }

   private boolean isCanMove(int deltaX) {
      // Refuses moves past either end: at scrollX 0 a rightward finger move (deltaX <= 0) is
      // blocked, and at the menu width a leftward move is blocked.
      return !((getScrollX() <= 0) && (deltaX <= 0) || (getScrollX() >= childWidths[MENU_PAGE])
            && (deltaX > 0));
   }

   public void snapToScreen(int whichScreen) {
      // Any snap clears the flag that initView sets after its own first snap.
      if (Session.fromMain) {
         Session.fromMain = false;
      }
      // Animates only when the view is not already at the target offset, so isMenuShown and
      // currentPage change only in that case.
      if (((whichScreen == MENU_PAGE) && (getScrollX() != 0))
            || ((whichScreen == CONTENT_PAGE) && (getScrollX() != childWidths[MENU_PAGE]))) {
         int delta;

         if (whichScreen == MENU_PAGE) {
            // Reports a Menu event to Umeng analytics each time the menu opens.
            MobclickAgent.onEvent(context, "Menu");
            isMenuShown = true;
            delta = 0 - getScrollX();
         } else {
            isMenuShown = false;
            delta = childWidths[MENU_PAGE] - getScrollX();

         }
         // Duration is 2 ms per pixel, so sliding 600 px takes 1200 ms.
         int duration = Math.abs(delta) * 2;
         scroller.startScroll(getScrollX(), 0, delta, 0, duration);
         currentPage = whichScreen;
         invalidate();
      }
   }

   private void snapToDestination() {
      // Settles on the nearer pane: with a 600 px menu, scrollX 250 opens the menu and scrollX 300
      // or more shows the content.
      if (getScrollX() < childWidths[MENU_PAGE] / 2) {
         snapToScreen(MENU_PAGE);
      } else {
         snapToScreen(CONTENT_PAGE);
      }
   }

   /**
    * 打开内容页
    */
   public void openContentPage() {
      // Rebuilds the content pane in order: detach the old views, destroy the old embedded
      // activity, start the selected Intent under the same id, and add its window's decor view
      // filling the pane. Does nothing when the context is not an ActivityGroup or the item has no
      // Intent.
      if (menuData != null) {
         Intent intent = menuData.get(menu_selected).getIntent();
         if (intent != null && context instanceof ActivityGroup) {
            ll_content.removeAllViews();

            // Runs before startActivity with the same id, so the previous activity record is gone
            // when the new one starts.
            this.destroyActivityFromGroup(context, "content");

            Window contentActivity = ((ActivityGroup) context)
                  .getLocalActivityManager().startActivity("content", intent);

            LayoutParams params = new LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ll_content.addView(contentActivity.getDecorView(), params);
            invalidate();
         }
      }

   }

   /**
    * Refresh content by position
    * @param page
    */
   public void openContentPage(int page) {

      if (menuData != null) {
         // Same sequence as openContentPage() but for an explicit index; menu_selected and the
         // highlight stay unchanged.
         Intent intent = menuData.get(page).getIntent();
         if (intent != null && context instanceof ActivityGroup) {
            ll_content.removeAllViews();
            
            this.destroyActivityFromGroup(context, "content");

            Window contentActivity = ((ActivityGroup) context)
                  .getLocalActivityManager().startActivity("content", intent);

            LayoutParams params = new LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ll_content.addView(contentActivity.getDecorView(), params);
            invalidate();
         }
      }
      
   }

   public void openContentPage(Intent intent) {

         // Same sequence with a caller-supplied Intent; menuData is not consulted.
         if (intent != null && context instanceof ActivityGroup) {
            ll_content.removeAllViews();
            
            this.destroyActivityFromGroup(context, "content");

            Window contentActivity = ((ActivityGroup) context)
                  .getLocalActivityManager().startActivity("content", intent);

            LayoutParams params = new LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ll_content.addView(contentActivity.getDecorView(), params);
            invalidate();
         }
      
      
   }

   /**
    * 内容页收回时
    */
   public void showContentPage() {
      // Restores visibility at once, without the fade that hideContentPage uses.
      ll_content.setVisibility(View.VISIBLE);
   }

   /**
    * 内容页收回动画
    */
   public void hideContentPage() {
      // 内容收回动画
      Animation animation = new AlphaAnimation(
            1.0f, 0.0f);
      // Fades the pane out over 250 ms; it then stays invisible until showContentPage is called.
      animation.setDuration(250);
      ll_content.setAnimation(animation);
      ll_content.setVisibility(View.INVISIBLE);
   }
   
   private void destroyActivityFromGroup(Context context,String activityId){  
       if(context instanceof ActivityGroup){  
           LocalActivityManager man = ((ActivityGroup)context).getLocalActivityManager();  
           
           // The second argument true finishes the activity as well as destroying it.
           man.destroyActivity(activityId, true);  
           
           // remove the destroyed activity from the manager's internal map as well
           try {      
               // Removes the id from the manager's private mActivities map by reflection, so no
               // record of it remains. If the field is missing or inaccessible, the exception is
               // printed and the method returns normally.
               Field mActivitiesField = man.getClass().getDeclaredField("mActivities");      
               if(mActivitiesField != null){      
                   mActivitiesField.setAccessible(true);      
                   Map mActivities = (Map) mActivitiesField.get(man);      
                   if(mActivities != null) {      
                       mActivities.remove(activityId);      
                   }      
               }      
           } catch (NoSuchFieldException e) {      
               e.printStackTrace();      
           } catch (IllegalArgumentException e) {      
               e.printStackTrace();      
           } catch (IllegalAccessException e) {      
               e.printStackTrace();      
           }  
       }  
   }  

   // *******************************************
   // Menu List Data Adapter
   // *******************************************
   class MenuAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         // Zero rows when no menu data was supplied.
         return menuData != null ? menuData.size() : 0;
      }

      @Override
      public boolean isEnabled(int position) {
         // Rows without an Intent, such as the filler row, are disabled, so the ListView delivers
         // no clicks for them.
         return (menuData.get(position).getIntent() == null) ? false : super
               .isEnabled(position);
      }

      @Override
      public Object getItem(int position) {
         return null;
      }

      @Override
      public long getItemId(int position) {
         return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         MenuItem item = menuData.get(position);
         ViewHolder holder;
         // Recycles row views through a ViewHolder that keeps the title TextView.
         if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.menu_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_menu_title);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }

         if (item != null) {
            if (item.getIntent() == null) {
               // The filler row stretches to fill the screen below the other rows; for example,
               // screenHeight 1280, 8 items, 100 px rows and two 96 px bars give 1280-700-96-96 =
               // 388.
               if ("Empty".equals(item.getTitle())) {
                  holder.title.setText("");
                  int titlebarHeight = (int) getResources().getDimension(
                        R.dimen.titlebar_height);
                  int actionBarHeight = (int) getResources().getDimension(
                        R.dimen.action_bar);
                  int emptyCellHeight = screenHeight
                       - (menuData.size() - 1) * menuItemHeight
                       - titlebarHeight
                       - actionBarHeight;
                  holder.title.setHeight(emptyCellHeight);
               }
            } else {
               holder.title.setText(item.getTitle());
               holder.title.setBackgroundResource(R.drawable.menu_item_bg);
               Drawable menu_icon = getMenuIcon(position);
               holder.title.setCompoundDrawables(menu_icon, null, null, null);
               holder.title.setCompoundDrawablePadding(20);
               holder.title.setHeight(menuItemHeight);
            }
         }
         // Applied after the per-item setup, so the selected row's grey text and pressed
         // background override the defaults; padding is reset last because a background resource
         // can replace it.
         int textColor;
         // 设置标题颜色和背景
         if (position == menu_selected) {
            textColor = 0xFF888888;
            holder.title.setTextColor(textColor);
            holder.title.setBackgroundResource(R.drawable.menu_cell_pressed_bg);
         } else {
            textColor = 0xFFFFFFFF;
            holder.title.setTextColor(textColor);
         }
         holder.title.setPadding(30,0,0,0);
         
         return convertView;
      }

      public final class ViewHolder {
         public TextView title;
      }
   }

   /**
    * Finds the icon by resource name menu_<position>, or menu_<position>_active for menu_selected;
    * position 3 when selected gives menu_3_active. A missing name makes getIdentifier return 0,
    * and getDrawable then throws. Bounds are set because setCompoundDrawables draws with the
    * drawable's own bounds.
    */
   Drawable getMenuIcon(int position) {
      Resources res = getResources();
      String iconName = "";
      iconName = "menu_" + position;
      if (position == menu_selected) {
         iconName = "menu_" + position + "_active";
      }
      int id_icon = context
            .getResources()
            .getIdentifier(iconName, "drawable",
                  context.getPackageName());
      Drawable menu_icon = res
            .getDrawable(id_icon);
      menu_icon.setBounds(0, 0,
            menu_icon.getMinimumWidth(),
            menu_icon.getMinimumHeight());
      return menu_icon;
   }

   public int getCurrentPage() {
      // Static and shared by all instances; snapToScreen sets it whenever it starts a slide.
      return currentPage;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // A first, non-repeated back press is consumed and closes the menu, even when the content
      // pane is already showing.
      if ((keyCode == KeyEvent.KEYCODE_BACK)
            && event.getRepeatCount() == 0)  {
         snapToScreen(CONTENT_PAGE);
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
   
   /**
    * Static; needs a constructed MenuView for the static menuData and lv_menu, plus a non-null
    * Intent on item 0. Retargets item 0 to the personal info screen and restyles the first list
    * row as unselected.
    */
   public static void refreshLoginInfo(String title, String activityName) {
      // set menu selected none
      menu_last_selected = -1;
      
      String mPackage = "com.dalretia.pandabus.ui";
      menuData.get(0).getIntent().setComponent(new ComponentName(mPackage, mPackage + ".PersonalInfoActivity"));
      
      // Expects child 0 of the list to be a LinearLayout whose first child is the title TextView,
      // the same shape the click handler casts.
      TextView item = (TextView) ((LinearLayout) lv_menu.getChildAt(0)).getChildAt(0);
      item.setText(title);
      
      item.setTextColor(Color.WHITE);
      
      item.setPadding(30,0,0,0);
      item.setBackgroundResource(R.drawable.menu_item_bg);
   }
   
   /**
    * Counterpart of refreshLoginInfo: retargets item 0 to the login screen and shows the login
    * string, leaving the row styling unchanged.
    */
   public static void resetLoginInfo(Context context) {
      // set menu selected none
      menu_last_selected = -1;
      
      String mPackage = "com.dalretia.pandabus.ui";
      String title = context.getString(R.string.login);
      menuData.get(0).getIntent().setComponent(new ComponentName(mPackage, mPackage + ".LoginActivity"));
      
      TextView item = (TextView) ((LinearLayout) lv_menu.getChildAt(0)).getChildAt(0);
      
      item.setText(title);
   }
   
   public interface OnMenuButtonCliekListener {
      public void onMenuClick(Context context);
   }
}

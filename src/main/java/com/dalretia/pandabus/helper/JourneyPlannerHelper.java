/*
 * Static helpers for the journey-planning screens, plus static state those screens share. The foot
 * start and end points, the navigation result list and two maps live in static fields. The getters
 * hand out the live maps rather than copies, so every caller reads and mutates the same contents.
 * Other helpers convert between microdegree GeoPoints and LatLng, turn distances into display
 * strings, shrink part of a TextView's text until it fits a width, build a slide animation, load
 * asset bitmaps, and log the speech SDK in and out.
 */
package com.dalretia.pandabus.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.dalretia.pandabus.protocol.vo.LatLng;
import com.dalretia.pandabus.protocol.vo.NavigationInfo;
import com.dalretia.pandabus.protocol.vo.NavigationRouteStop;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Session;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JourneyPlannerHelper {

  public static final String REPLACE_SIGNAL = "@";

  public static final String RESULT = "result";

  public static final String FROM = "from";
  public static final String TO = "to";
  public static final String SEARCH = "search";

  public static final String SEPARATOR_HALF = ",";
  /**
   * Full-width comma, used alongside the ASCII SEPARATOR_HALF.
   */
  public static final String SEPARATOR_FULL = "，";

  private static LatLng footStartLatLng;
  private static LatLng footEndLatLng;

  private static List<NavigationInfo> rgniList;
  private static Map<String, String> switcher = new HashMap<String, String>();

  /**
   * Route stops keyed by an integer and held for the life of the process. Nothing in this class
   * clears it.
   */
  private static Map<Integer, List<NavigationRouteStop>> navigationCacheLine = new HashMap<Integer, List<NavigationRouteStop>>();

  public static void setRgniList(List<NavigationInfo> rgniList) {
    JourneyPlannerHelper.rgniList = rgniList;
  }

  public static Map<Integer, List<NavigationRouteStop>> getNavigationCacheLine() {
    return navigationCacheLine;
  }

  public static void setFootStartLatLng(LatLng footStartLatLng) {
    JourneyPlannerHelper.footStartLatLng = footStartLatLng;
  }

  public static LatLng getFootStartLatLng() {
    return footStartLatLng;
  }

  public static void setFootEndLatLng(LatLng footEndLatLng) {
    JourneyPlannerHelper.footEndLatLng = footEndLatLng;
  }

  public static LatLng getFootEndLatLng() {
    return footEndLatLng;
  }

  public static List<NavigationInfo> getRgniList() {
    return rgniList;
  }

  public static Map<String, String> getSwitcher() {
    return switcher;
  }

  /**
   * Builds a 250 ms vertical slide of fromView from its own top to toView's top. The caller must
   * start it.
   */
  public static TranslateAnimation switchView(final View fromView, final View toView) {
    final int from = fromView.getTop();
    final int to = toView.getTop();

    // The deltas are relative to the view's current position, so only the Y offset (to minus from)
    // is nonzero. For example, tops of 40 and 200 give a 160 px slide down.
    TranslateAnimation ta = new TranslateAnimation(0f, 0f, 0f, to - from);

    ta.setDuration(250);
    ta.setInterpolator(new LinearInterpolator());

    ta.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        int left = fromView.getLeft();
        int right = fromView.getRight();
        // Uses toView's top as read when the animation was built. If toView moves before the end,
        // fromView still lands at the old position.
        int top = to;
        int height = fromView.getHeight();

        // A TranslateAnimation shifts only where the view is drawn, not its layout bounds. The
        // layout call below is what actually moves the view.
        fromView.clearAnimation();

        // keep the view at the animation's end position
        fromView.layout(left, top, right, top + height);

      }
    });

    return ta;
  }

  /**
   * GeoPoint stores microdegrees, so dividing by 1,000,000 gives degrees. For example, a latitude
   * of 39904200 becomes 39.9042.
   */
  public static LatLng convertGeoPoint(GeoPoint point) {
    return new LatLng(point.getLatitudeE6() * 1.0 / 1000000, point.getLongitudeE6() * 1.0 / 1000000);
  }

  public static GeoPoint convertLatLng(LatLng point) {
    // Multiplies by 1,000,000, and the int cast truncates toward zero, dropping anything below a
    // microdegree. For example, 39.5 becomes 39500000.
    return new GeoPoint((int) (point.getLatitude() * 1000000), (int) (point.getLongitude() * 1000000));
  }

  // 科大讯飞语音用户登录

  private static SpeechListener loginListener = new SpeechListener() {

    @Override
    public void onEvent(int arg0, Bundle arg1) { }

    // Any non-null error marks voice as unavailable. Only an error-free end sets
    // Session.voiceConnected to true.
    @Override
    public void onEnd(SpeechError error) {
      if (error != null) {
        Session.voiceConnected = false;
      } else {
        Session.voiceConnected = true;
      }
    }

    @Override
    public void onData(byte[] arg0) { }
  };

  /**
   * Logs in with no user name or password, only the app-id parameter string. The outcome arrives
   * through loginListener.onEnd.
   */
  public static void registerSpeecher(Context context) {
    SpeechUser.getUser().login(context, null, null, "appid=YOUR_IFLYTEK_APP_ID", loginListener);
  }

  public static void logoutSpeecher() {
    SpeechUser.getUser().logout();
  }

  /**
   * Distances above 1000 become kilometres with one decimal, so 1234 gives "1.2" plus the kilo
   * unit. A distance of exactly 1000 or less stays in metres. isBrief picks the short unit
   * strings, and isAbout adds the about text in front.
   */
  public static String getAboutDistance(Resources resource, int distance, boolean isAbout,
      boolean isBrief) {
    String aboutStr = resource.getString(R.string.about);
    String distanceStr = null;
    String distanceUnitStr = null;
    
    // English needs spaces around the about word and before the unit. Other languages join the
    // parts directly.
    boolean isEnglish = "en".equals(resource.getString(R.string.language));

    if (distance > 1000) {
      float vd_km = distance / (float) 1000;

      DecimalFormat fnum = new DecimalFormat("##0.0");
      distanceStr = fnum.format(vd_km);
      distanceUnitStr = resource.getString(isBrief ? R.string.kilo_brief : R.string.kilo);
      if (isEnglish) {
        aboutStr = " " + aboutStr + " ";
        distanceUnitStr = " " + distanceUnitStr;
      }
      return isAbout ? aboutStr + distanceStr + distanceUnitStr : distanceStr
          + distanceUnitStr;
    }

    // round down to tens of meters, at least 10
    int vd = distance / 10 * 10;
    // Integer division drops the last digit, so 987 becomes 980. Any value from 0 to 9 becomes 0
    // and is then raised to 10.
    vd = vd == 0 ? 10 : vd;
    distanceUnitStr = resource.getString(isBrief ? R.string.meter_brief : R.string.meter);
    
    if (isEnglish) {
      aboutStr = " " + aboutStr + " ";
      distanceUnitStr = " " + distanceUnitStr;
    }
    
    return isAbout ? aboutStr + vd + distanceUnitStr : vd + distanceUnitStr;
  }

  /**
   * Uses the same tens rounding as getAboutDistance but returns a number, and exactly 0 stays 0
   * instead of becoming 10. For example, 57 gives 50 and 3 gives 10.
   */
  public static int getAboutIntDistance(int distance) {
    if (distance == 0) {
      return distance;
    }

    int vd = distance / 10 * 10;
    vd = vd == 0 ? 10 : vd;

    return vd;
  }


  /**
   * Keeps the leading text of the model string resource at full size. If the rest of the text is
   * wider than totalWidth minus that lead's width, it shrinks a model-specific part with a
   * pixel-size span. The TextView's text must be at least as long as that resource string, or the
   * substring calls throw; model -1 treats the whole text as the rest. The builder is returned,
   * not set on the TextView.
   */
  public static SpannableStringBuilder buildSpan(Context context, TextView tv, int model,
      int totalWidth) {
    Paint paint = tv.getPaint();

    float size = tv.getTextSize();
    paint.setTextSize(tv.getTextSize());

    String str = tv.getText().toString();

    SpannableStringBuilder builder = new SpannableStringBuilder(str);

    String cutText = model != -1 ? context.getString(model) : "";

    String area = str.substring(0, cutText.length());
    String other = str.substring(cutText.length());
    float areaWidth = paint.measureText(area);
    float otherWidth = paint.measureText(other);

    float restWidth = totalWidth - areaWidth;
    // shrink the text that does not fit into the remaining width
    if (restWidth < otherWidth) {
      // The new size is at least 1 px below the current one. Each span's int cast drops the
      // fraction, and false makes the size pixels.
      float desize = decreaseTextSize(context, other, size, restWidth);

      AbsoluteSizeSpan span = null;
      switch (model) {
        case R.string.start:
          span =
              new AbsoluteSizeSpan((int) desize, false);
          builder.setSpan(span, 0, str.indexOf(context.getString(R.string.start)),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          break;

        case R.string.des:
          // If the des word is absent, the span covers the whole text.
          int firstIndex = str.indexOf(context.getString(R.string.des));
          span =
              new AbsoluteSizeSpan((int) desize,
                  false);

          builder.setSpan(span, 0, firstIndex != -1 ? firstIndex : str.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          break;

        case R.string.walkto_sentence:
          span =
              new AbsoluteSizeSpan((int) desize, false);
          int index = str.indexOf(context.getString(R.string.signal_arrive))
              + context.getString(R.string.signal_arrive).length();

          builder.setSpan(span, index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          break;
          
        case R.string.fromto_sentence:
          String up = context.getString(R.string.upto);
          String down = context.getString(R.string.down);
          
          
          // Adds two spans: one from just after the from word up to the upto word, and one from
          // after upto to the last down word.
          int sep1 = str.indexOf(up);
          AbsoluteSizeSpan span_1 = new AbsoluteSizeSpan((int) desize, false);
          builder.setSpan(span_1, context.getString(R.string.from).length(), sep1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          
          int index_sep_1 = sep1 + context.getString(R.string.upto).length();
          int index_sep_2 = str.lastIndexOf(down);
          
          AbsoluteSizeSpan span_2 = new AbsoluteSizeSpan((int) desize, false);
          
          // For English text, or when the down word doesn't come after upto, the second span runs
          // to the end of the text.
          if("en".equals(context.getString(R.string.language))) {
            index_sep_2 = str.length();
          }else if(index_sep_2 <= index_sep_1){
            index_sep_2 = str.length();
          }
          
          builder.setSpan(span_2, index_sep_1, index_sep_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          break;
          
        default:
          span =
              new AbsoluteSizeSpan((int) desize, false);
          builder.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          break;
      }
    }

    return builder;
  }

  /**
   * Lowers the size by 1 px on each recursive call, measuring src in a fresh TextView with the
   * Session typeface. It stops at the first size that fits; for example, starting at 30 px, if the
   * text first fits at 26 px, four calls return 26. The result is always at least 1 px below size,
   * even if src already fit.
   */
  private static float
      decreaseTextSize(Context context, String src, float size, float subWidth_withoutImage) {
    float desize = size - 1;

    TextView tv_div = new TextView(context);
    tv_div.setTypeface(Session.face);
    tv_div.setText(src);
    tv_div.setTextSize(TypedValue.COMPLEX_UNIT_PX, desize);

    Paint paint_inner = tv_div.getPaint();
    float subWidth = paint_inner.measureText(src);

    if (subWidth > subWidth_withoutImage) {
      desize = decreaseTextSize(context, src, desize, subWidth_withoutImage);
    }

    return desize;
  }
  
  /**
   * Opens the named asset, decodes it and closes the stream in finally. It returns null when the
   * asset can't be opened, and BitmapFactory also returns null for data it can't decode.
   */
  public static Bitmap getBitmapFromAssets(Resources resource, String fileName) {
    Bitmap dst=null;
    InputStream in=null;
    try {
      in = resource.getAssets().open(fileName);
      dst=(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      e.printStackTrace();
    }finally{
      if(in!=null){
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return dst;
  }
}

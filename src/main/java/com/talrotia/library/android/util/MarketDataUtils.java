/*
 * Static helpers behind the quote and market screens: they format prices, volumes, signed values
 * and dividend or bonus texts, build dividend rows and toggle popups from layouts, pick which list
 * rows to refresh, check typed stock codes and route a stock to its market tab. Most helpers
 * inflate views or read theme attributes through AppStateHelper.hostActivity, so they need a live
 * activity. jumpToStock leaves its request in jumpPending and pendingCode, and the tab to open in
 * AppStateHelper.pendingTabIndex, for the screen that opens next. getState hands out one DataState
 * per process, which setSymbol clears whenever the stock changes.
 */
package com.talrotia.library.android.util;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.ui.AppLog;
import app.quote2.DefaultFeedSource;
import app.quote2.Job;
import app.quote2.VcmData;
import app.stockdetail.QuoteFieldMapper;

import indicator.settings.ChartDrawable;
import indicator.settings.IndicatorDrawable;
import app.portfolio.PortfolioInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static members and a nested state class, and is declared abstract so it is never
 * instantiated.
 */
public abstract class MarketDataUtils {
    /**
     * Returned by resolveIpoSymbol in place of the index symbol when the listing date matches
     * AppStateHelper.getFirstVector().
     */
    public static String ipoMarket = "HK_IPO";
    
    /**
     * Set to true by jumpToStock, together with pendingCode, before the menu change it starts.
     */
    public static boolean jumpPending;
    public static String pendingCode;
    
    /**
     * configNeedRt writes isNeedRtMenu and needRtFlag together, so both hold the same value after
     * it runs.
     */
    public static boolean isNeedRtMenu;
    public static boolean needRtMenu;
    public static boolean needRtFlag;
    
    public static String lastDisplayText;
    /** The code of the stock a screen opens once it is ready, with lastDisplayText. */
    public static String lastName;
    public static String lastSymbol;

    /**
     * Low-res shows only the dividend type label. Otherwise the full text is built, which can
     * include a count.
     */
    public static String getDividendDisplay(String type, boolean isLowRes) {
        if (isLowRes) {
            return getDividendSimpleText(type);
        } else {
            return getDividendFullText(type);
        }
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss". A time before 13:00 gives " (" plus the am label plus ")". A
     * later time gives the zero-padded day and month, e.g. day 5 of month 3 gives " (05/03)".
     */
    public static String formatDateSuffix(String dateString) {
    	SimpleDateFormat df = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date d;
    	try {
    		d = df.parse(dateString);
    		int hours = d.getHours();//小时
    		// Date.getMonth is zero-based, hence the +1 before padding.
    		int month = d.getMonth() + 1;//月份
    		int date = d.getDate();//日期
    		String monString = (month < 10) ? ("0" + month) : String.valueOf(month);
    		String dayString = (date < 10) ? ("0" + date) : String.valueOf(date);

    		String suffix = hours < 13 ? (" (" + AppStateHelper.getString(StringRes.am_label) + ")") : (" (" + dayString + "/" + monString + ")");
			return suffix;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return "";
    }

    /**
     * A missing key or a null value gives "". A null map throws inside the try and is caught, so
     * it also gives "". Any other value is turned into text by string concatenation.
     */
    public static String getMapString(Map map, String key) {
        String value = "";
        try {
            if (map.get(key) != null) {
                value = map.get(key) + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns the whole list when it is short, otherwise only the items around the visible rows.
     */
    @SuppressWarnings("rawtypes")
    public static List getVisibleItems(AbsListView view, List list, int... maxShowCount) {
        List visibleItems = new ArrayList();
        // A null list gives a new empty list. A null view gives back the caller's own list, not a
        // copy.
        if (list == null) {
            return visibleItems;
        }
        if (view == null) {
            return list;
        }
    	// The first vararg, when given, is the cap. Otherwise the cap is 20 for a logged-in user
    	// with a trade account and a non-zero SettingHelper.updateType, and 50 in every other
    	// case.
    	int max = maxShowCount != null && maxShowCount.length > 0 ? maxShowCount[0]
    			: AppStateHelper.isLogin && AccountState.hasTradeAccount() && SettingHelper.updateType != 0 ? 20 : 50;
        if (list.size() <= max) {
            visibleItems.addAll(list);
        } else {
            int first = view.getFirstVisiblePosition();
            int last = view.getLastVisiblePosition();
            // An unscrolled list (first == 0), an unknown position (-1) or a single visible row
            // all use the first 10 items, or the whole list when it is shorter.
            if (last == -1 || first == last || first == 0) {
                // invalid case: use the top 10 items
                if (list.size() > 10) {
                    visibleItems.addAll(list.subList(0, 10));
                } else {
                    visibleItems.addAll(list.subList(0, list.size()));
                }
            } else {
                // The window reaches two rows past each visible edge and is clamped to the list.
                // E.g. first 30, last 40, size 100 gives start 28, end 42 and subList(28, 43),
                // which is 15 items.
                int start = first - 2 > 0 ? (first - 2) : 0;
                int end = last + 2 < list.size() - 1 ? (last + 2) : list.size() - 1;
                // end is clamped to size - 1, so it is always inside the list. When start is not
                // below end, nothing is added.
                if (list.size() > end && start < end) {
                    visibleItems.addAll(list.subList(start, end + 1));
                } else if (list.size() <= end && start < list.size()) {
                    visibleItems.addAll(list.subList(start, list.size()));
                }
            }
        }
        return visibleItems;
    }
    /**
     * Unlike getVisibleItems, a null view gives an empty list. Over the cap, it takes up to 10
     * rows above the first visible one and up to 20 from it onward. E.g. first 50 and size 200
     * give subList(40, 70), while first 5 gives subList(0, 25).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List getVisibleRange(AbsListView view, List list, int... maxShowCount) {
    	List visibleItems = new ArrayList();
    	if (list == null || view == null) {
    		return visibleItems;
    	}
    	
    	int max = maxShowCount != null && maxShowCount.length > 0 ? maxShowCount[0]
    			: AppStateHelper.isLogin && AccountState.hasTradeAccount() && SettingHelper.updateType != 0 ? 20 : 50;
    	if (list.size() <= max) {
    		visibleItems.addAll(list);
    	} else {
    		int first = view.getFirstVisiblePosition();
    		int start = Math.max(0, first - 10);
			int end = Math.min(list.size(), first + 20);
			visibleItems.addAll(list.subList(start, end));
    	}
    	return visibleItems;
    }

    /**
     * The layout is cleared first, so null data leaves it empty. At most the first two maps become
     * rows. The first flag is low-res and the second is financial-year; missing flags count as
     * false.
     */
    public static void fillTwoItems(ViewGroup layout,ArrayList data, boolean... boos) {
        layout.removeAllViews();
        if (data == null) return;
        
        boolean isLowRes = boos != null && boos.length > 0 && boos[0];
        boolean isFinancialYear = boos != null && boos.length > 1 && boos[1];
        
        if (data.size() > 0) {
            HashMap current = (HashMap) data.get(0);
            View view = createItemView(current, 0, isLowRes, isFinancialYear);
            layout.addView(view);
        }
        if (data.size() > 1) {
            HashMap current = (HashMap) data.get(1);
            View view = createItemView(current, 1, isLowRes, isFinancialYear);
            layout.addView(view);
        }
    }
    
    /**
     * The item with index 0 keeps the separator line's layout visibility. Later items show it.
     */
    private static View createItemView(HashMap data, int itemIndex, boolean isLowRes, boolean isFinancialYear) {
        View view = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.dividend_item, null);

        boolean needAddLineView = itemIndex > 0;
        boolean hideRightPayable = isLowRes;
        try {
            if (needAddLineView) {
                view.findViewById(IdRes.line_view).setVisibility(View.VISIBLE);
            }
            if (hideRightPayable) {
                // INVISIBLE rather than GONE keeps the space of the financial-year column, so the
                // other columns do not shift.
                view.findViewById(IdRes.finyear_title).setVisibility(View.INVISIBLE);
                view.findViewById(IdRes.finyear_text).setVisibility(View.INVISIBLE);
            }

            TransTextView[] tvList = new TransTextView[]{
                    (TransTextView) view.findViewById(IdRes.particulars_text),
                    (TransTextView) view.findViewById(IdRes.ann_date_text),
                    (TransTextView) view.findViewById(IdRes.finyear_text),
                    (TransTextView) view.findViewById(IdRes.ex_date_text),
                    (TransTextView) view.findViewById(IdRes.pay_date_text)
            };
            // The keys pair with tvList by index. Low-res gives anndate, finyear and paydate.
            // Financial-year gives anndate, financialyear and paydate. With neither flag the keys
            // are releasedate, finyear and payabledate.
            String[] keyList = new String[]{
                    "particulars",
                    isLowRes || isFinancialYear ? "anndate" : "releasedate", isFinancialYear ? "financialyear" : "finyear",
                    "exdate", isLowRes || isFinancialYear ? "paydate" : "payabledate"
            };
            for (int i = 0; i < tvList.length; i++) {
                // A key that is absent from the map leaves that view's text as inflated.
                if (tvList[i] != null && data.containsKey(keyList[i])) {
                    tvList[i].setText(getMapString(data, keyList[i]));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Does nothing when either argument is empty. The symbol picks the module. A symbol without a
     * dot goes to MARKET, child 3. One starting with "US." goes to US_MARKET, child 1. Any other
     * dotted symbol goes to A_SHARE, child 5.
     */
    public static void jumpToStock(String symbol, String search) {
        if (TextUtils.isEmpty(symbol)
                || TextUtils.isEmpty(search)) {
            return;
        }
        try {
            jumpPending = true;
            pendingCode = search;
            if (!symbol.contains(".")) {
                if (ModuleManager.curMenuId == ModuleManager.MARKET) {
                    MenuNavigation.dismissNavigationPop();
                    // Already in the module: if a different child is showing, the tab is stored in
                    // pendingTabIndex and the child is changed. If the child already shows, the
                    // cast fragment shows the tab at once.
                    if (AppStateHelper.activeFragment.currentChildIndex != 3) {
                        AppStateHelper.pendingTabIndex = 1;
                        AppStateHelper.activeFragment.changeMenu(3);
                    } else {
                        ((TabbedQuoteFragment) AppStateHelper.activeFragment).showTab(1);
                    }
                } else {
                    // From another module, the tab is stored first and then the main menu is
                    // switched through changeMainMenuByChild.
                    AppStateHelper.pendingTabIndex = 1;
                    ModuleManager.changeMainMenuByChild(80, 3);
                }
            } else if (symbol.startsWith("US.")) {//美国股市
                if (ModuleManager.curMenuId == ModuleManager.US_MARKET) {
                    MenuNavigation.dismissNavigationPop();
                    if (AppStateHelper.activeFragment.currentChildIndex != 1) {
                        AppStateHelper.pendingTabIndex = 1;
                        AppStateHelper.activeFragment.changeMenu(1);
                    } else {
                        ((TabbedQuoteFragment) AppStateHelper.activeFragment).showTab(1);
                    }
                } else {
                    AppStateHelper.pendingTabIndex = 1;
                    ModuleManager.changeMainMenuByChild(93, 1);
                }
            } else {
                // "SH"-prefixed symbols open tab 1. Any other dotted non-US symbol, e.g.
                // "SZ.000001", opens tab 2.
                int tabIndex = symbol.startsWith("SH") ?
                                1:2;
                if (ModuleManager.curMenuId == ModuleManager.A_SHARE) {
                    MenuNavigation.dismissNavigationPop();
                    if (AppStateHelper.activeFragment.currentChildIndex != 5) {
                        AppStateHelper.pendingTabIndex = tabIndex;
                        AppStateHelper.activeFragment.changeMenu(5);
                    } else {
                        ((TabbedQuoteFragment) AppStateHelper.activeFragment).showTab(tabIndex);
                    }
                } else {
                    AppStateHelper.pendingTabIndex = tabIndex;
                    ModuleManager.changeMainMenuByChild(92, 5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the image-legend popup on the first call only. Every call then toggles it: it
     * dismisses when showing, otherwise it shows centered over v. Callers keep the returned window
     * and pass it back in.
     */
    @SuppressWarnings("deprecation")
	public static PopupWindow showImagePopup(View v, PopupWindow popWindow) {
        if (popWindow == null) {
            popWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View popView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.image_popup, null);

            ImageView img_close = (ImageView) popView.findViewById(IdRes.close_image);
            LinearLayout layout = (LinearLayout) popView.findViewById(IdRes.content_layout);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // The content box is 290 by 280 units, scaled by both the density scale and
            // densityMultiplier.
            param.width = (int) (290 * 1f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
            param.height = (int) (280 * 1f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
            layout.setLayoutParams(param);
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
            layoutparams.height = (int) (25 * AppStateHelper.densityMultiplier * AppStateHelper.getDensityScale());
            layoutparams.width = (int) (25 * AppStateHelper.densityMultiplier * AppStateHelper.getDensityScale());
            img_close.setLayoutParams(layoutparams);
            View pointdot_able = popView.findViewById(IdRes.pointdot_able);
            View pointdot_disable = popView.findViewById(IdRes.pointdot_disable);
            View pointdot_exist = popView.findViewById(IdRes.pointdot_exist);
            View pointdot_able_financial = popView.findViewById(IdRes.pointdot_able_financial);
            View pointdot_disable_financial = popView.findViewById(IdRes.pointdot_disable_financial);
            View pointdot_exist_financial = popView.findViewById(IdRes.pointdot_exist_financial);

            // All six legend dots get the same 15 by 15 size.
            AppStateHelper.setViewSize(pointdot_able,15,15);
            AppStateHelper.setViewSize(pointdot_disable,15,15);
            AppStateHelper.setViewSize(pointdot_exist,15,15);
            AppStateHelper.setViewSize(pointdot_able_financial,15,15);
            AppStateHelper.setViewSize(pointdot_disable_financial,15,15);
            AppStateHelper.setViewSize(pointdot_exist_financial,15,15);

            popWindow.setContentView(popView);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setFocusable(true);

            // popWindow is reassigned above, so it is not effectively final. The anonymous
            // listener therefore needs this final copy.
            final PopupWindow finalPopWindow = popWindow;
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalPopWindow.isShowing()) {
                        finalPopWindow.dismiss();
                    }
                }
            });
        }
        if (popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }

        return popWindow;
    }
    /**
     * 弹出popupWindow
     * @param v
     * @param popupWindow
     */
    @SuppressWarnings("deprecation")
	public static PopupWindow showPopupSafe(View v,
                                            PopupWindow popupWindow) {
        // Same toggle as showImagePopup, using the info layout. Any exception is printed and
        // whatever window exists is returned, which is null if the constructor itself failed.
        try {
            if (popupWindow == null) {
                popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                View view = LayoutInflater
                        .from(AppStateHelper.hostActivity).inflate(
                                ResIds.info_popup, null);

                ImageView img_close = (ImageView) view.findViewById(IdRes.close_image);
                View layout = view
                        .findViewById(IdRes.content_layout);
                // The content spans the full width and is 350 high; the close icon is 25 by 25.
                AppStateHelper.setViewSize(layout,ViewGroup.LayoutParams.MATCH_PARENT,350);
                AppStateHelper.setViewSize(img_close,25,25);

                popupWindow.setContentView(view);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);

                final PopupWindow finalbasePopWindow = popupWindow;
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalbasePopWindow.isShowing()) {
                            finalbasePopWindow.dismiss();
                        }

                    }

                });
            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow;
    }


    /**
     * Text popup with the same create-once-then-toggle contract. Its three texts use a scaled size
     * of 15.
     */
    @SuppressWarnings("deprecation")
	public static PopupWindow showTextPopup(View v,
                                            PopupWindow basePopupWindow) {

        if (basePopupWindow == null) {
            basePopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.text_popup, null);
            LinearLayout layout = (LinearLayout) view.findViewById(IdRes.content_layout);
            TextView txt1 = (TextView) view.findViewById(IdRes.popup_text1);
            TextView txt2 = (TextView) view.findViewById(IdRes.popup_text2);
            TextView txt3 = (TextView) view.findViewById(IdRes.popup_text3);
            AppStateHelper.setTextSizeScaled(txt1, 15);
            AppStateHelper.setTextSizeScaled(txt2, 15);
            AppStateHelper.setTextSizeScaled(txt3, 15);

            basePopupWindow.setContentView(view);
            basePopupWindow.setFocusable(true);
            basePopupWindow.setBackgroundDrawable(new BitmapDrawable());

            final PopupWindow finalBasePopWindow = basePopupWindow;
            // A tap anywhere on the popup's root view dismisses it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalBasePopWindow.dismiss();
                }
            });
            // setOnClickListener marks the view clickable even with a null listener. Taps on the
            // content layout are consumed there, so only taps outside it reach the root's dismiss
            // listener.
            layout.setOnClickListener(null);
        }
        if (basePopupWindow.isShowing()) {
            basePopupWindow.dismiss();
        } else {
            basePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }

        return basePopupWindow;
    }

    /**
     * Does nothing with fewer than four text views. A null record, or all four shares zero, shows
     * an empty bar. Otherwise each view gets a rounded percentage and a width proportional to its
     * share.
     */
    public static void bindRatioBars(TransTextView[] textViews, Job record, LinearLayout bar) {
        if (textViews.length < 4) return;

        if (record != null) {
            AppStateHelper.setViewBackground(bar,null);
            double[] ratios = new double[4];

            // Each share is a side fraction times its group total. E.g. total 0.6 and left 0.5
            // give 0.30.
            double all = record.getFirstGroupTotal();
            ratios[0] = record.getFirstGroupLeft() * all;
            ratios[1] = record.getFirstGroupRight() * all;

            all = record.getSecondGroupTotal();
            ratios[2] = record.getSecondGroupLeft() * all;
            ratios[3] = record.getSecondGroupRight() * all;
            
            if (ratios[0] == 0 && ratios[1] == 0 && ratios[2] == 0 && ratios[3] == 0) {
            	bar.setBackgroundColor(AppStateHelper.getColorById(ColorRes.bar_empty));
            	for (TransTextView tv : textViews) {
            		AppStateHelper.setViewSize(tv, ViewGroup.LayoutParams.WRAP_CONTENT,16);
            		tv.setText("");
				}
            } else {
            	for (int i = 0; i < 4; i++) {
            		// Rounds to the nearest whole percent. E.g. 0.304 gives 30.4 + 0.5 = 30.9,
            		// cast to 30, so "30%". A share that rounds to 0 shows no text.
            		int value = (int) (ratios[i] * 100 + 0.5);
            		textViews[i].setText(value > 0 ? value + "%" : "");
            	}
            	
            	// small shares get a fixed 10% width, the rest share what is left
            	double totalOfMax = 1;
            	double subTotal = 0;
            	for (int i = 0; i < 4; i++) {
            		// Shares below 0.005 get no width. Shares from 0.005 to 0.1 are raised to
            		// exactly 0.1, and their 0.1 is taken out of the space left. Larger shares add
            		// to subTotal for scaling.
            		if (ratios[i] < 0.005) {
            			//set 0
            			totalOfMax += 0;
            			ratios[i] = 0;
            		} else if (ratios[i] >= 0.005 && ratios[i] <= 0.1) {
            			//set 10%
            			totalOfMax -= 0.1;
            			ratios[i] = 0.1;
            		} else {
            			subTotal += ratios[i];
            		}
            	}
            	
            	// Large shares split what is left in proportion. E.g. 0.05, 0.35, 0.4 and 0.2: the
            	// first becomes 0.1, totalOfMax is 0.9 and subTotal is 0.95. The others become
            	// about 0.332, 0.379 and 0.189, so the widths add up to 1.
            	for (int i = 0; i < 4; i++) {
            		if (ratios[i] > 0.1) {
            			ratios[i] = ratios[i] * totalOfMax / subTotal;
            		}
            	}
            	for (int i = 0; i < 4; i++) {
            		// bar.getWidth() is 0 until the bar has been laid out, so this must run after
            		// layout for the widths to be non-zero.
            		textViews[i].setLayoutSize((int)(ratios[i] * bar.getWidth()), -1);
            	}
            }
            
        } else {
        	bar.setBackgroundColor(AppStateHelper.getColorById(ColorRes.bar_empty));
        	for (TransTextView tv : textViews) {
        		AppStateHelper.setViewSize(tv, ViewGroup.LayoutParams.WRAP_CONTENT,16);
				tv.setText("");
			}
        }
    }

    /**
     * Both layouts are cleared before the null check, so null data leaves them empty. The header
     * row goes into lyDivID; valid rows go into lyInline.
     */
    public static void fillDividendLayouts(DefaultFeedSource data, LinearLayout lyDivID, LinearLayout lyInline) {
    	TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(new int[] { AttrRes.divider_color});
    	int line_color = ta.getColor(0, -1);
    	// The TypedArray is recycled once the color has been read, as that API requires.
    	ta.recycle();
        lyDivID.removeAllViews();
        lyInline.removeAllViews();
        if (data == null)
            return;

        if (data.getHeader() != null&& data.getHeader().isValid()) {
            View top = createDividendRow(data.getHeader());
            lyDivID.addView(top);
        }
        List<VcmData> list = data.getRows();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
            	VcmData vcmData = list.get(i);
            	if (vcmData.isValid()) {
            		lyInline.addView(createDividendRow(list.get(i)));
            		// A divider one scaled unit high is added after a valid row unless that row's
            		// index is the last one in the list.
            		if (i < list.size() - 1) {
            			View view = new View(AppStateHelper.appContext);
            			float scale = AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier;
            			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1f * scale));
            			view.setLayoutParams(params);
            			view.setBackgroundColor(line_color);
            			lyInline.addView(view);
            		}
				}
            }
        }
    }
    
    /**
     * The DataState is created on the first call, and every later call returns that same instance.
     */
    public static MarketDataUtils.DataState getState() {
		if (state == null) {
			state = new DataState();
		}
		return state;
	}

	private static DataState state;
	
	/**
	 * Data loaded for the current stock symbol. setSymbol clears it all except quoteInfo, extra
	 * and ratio, which are replaced only through their own setters.
	 */
	public static class DataState {
	
		private PortfolioInfo detail;
		private boolean loaded;
		private ArrayList items;
		private List entries;
		private String symbol;
		private double ratio;
		private ChartDrawable quoteInfo = new ChartDrawable();
    	private HashMap cache = new HashMap();
		private String[] codes;
		private IndicatorDrawable extra = new IndicatorDrawable();
	
		/**
		 * quoteInfo, extra, ratio and symbol are left untouched here; setSymbol assigns symbol
		 * right after.
		 */
		private void reset() {
			detail = null;
			loaded = false;
			cache.clear();
			items = null;
			entries = null;
			codes = null;
		}
		
		public PortfolioInfo getDetail() {
			return detail;
		}
		
		public boolean isLoaded() {
			return loaded;
		}
	
		public ArrayList getItems() {
			return items;
		}
		
		public ChartDrawable getQuoteInfo() {
			return quoteInfo;
		}
		
		public List getEntries() {
			return entries;
		}
		
		public HashMap getCache() {
			return cache;
		}
		
		public void setQuoteInfo(ChartDrawable quoteInfo) {
			this.quoteInfo = quoteInfo;
		}
		
		/**
		 * Resets even when the symbol is unchanged, so setting the same symbol again still drops
		 * the loaded data.
		 */
		public void setSymbol(String symbol) {
			reset();
			this.symbol = symbol;
		}
		
		public String[] getCodes() {
			return codes;
		}
		
		public void setCodes(String[] codes) {
			this.codes = codes;
		}
		
		public String getSymbol() {
			return symbol;
		}
		
		public void setDetail(PortfolioInfo detail) {
			this.detail = detail;
		}
	
		public void setItems(ArrayList items) {
			this.items = items;
		}
		
		/**
		 * ratio is only ever set together with entries, through this call.
		 */
		public void setEntries(List entries, double ratio) {
			this.entries = entries;
			this.ratio = ratio;
		}
	
		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}
		
		public IndicatorDrawable getExtra() {
			return extra;
		}
		
		public void setExtra(IndicatorDrawable extra) {
			this.extra = extra;
		}
		
		public double getRatio() {
			return ratio;
		}
	}
	
	/**
	 * An empty string counts as valid. Six-character input is checked against the SH or SZ code
	 * lists, and any other length against the HK list. A code is valid only when it is numeric
	 * (toLong not -1), with one exception: while a list is still empty, unknown codes in its range
	 * are accepted.
	 */
	public static Boolean isValidStockCode(String editString) {
        if(editString.equals("")){
            return true;
        }
		long code = StringUtil.toLong(editString);
        boolean isNumber = code != -1;
        boolean isValidStockCode = false;
		String search = editString;
		if (editString.length() == 6) {
            // 6 digits
            search = StringUtil.padZero(String.valueOf(StringUtil.toInt(editString)), 6);
            if (search.startsWith("6")) {
                // China SH
                if (DataLoadScreen.isShCode(search)) {
                    isValidStockCode = isNumber;
                    search = "SH." + search;
                } else {
                    // accepted while the code list is not loaded yet
                    isValidStockCode = DataLoadScreen.getShCodeList().size() == 0;
                }
            } else if (search.matches("^[0,3]\\d{5}$")) {
                // China SZ
                if (DataLoadScreen.isSzCode(search)) {
                    isValidStockCode = isNumber;
                    search = "SZ." + search;
                } else {
                    isValidStockCode = DataLoadScreen.getSzCodeList().size() == 0;
                }
            }
        } else {
            // Other lengths drop leading zeros before the HK lookup. E.g. "00700" is looked up as
            // "700".
            search = String.valueOf(StringUtil.toInt(editString));
            if (DataLoadScreen.hkCodeList.size() <= 0 || DataLoadScreen.indexOfHkCode(search) != -1) {
                isValidStockCode = isNumber;
            }
        }

        if (isValidStockCode && !TextUtils.isEmpty(search)) {
            return true;
        } else {
            return false;
        }

	}

	/**
	 * Highlights when turnover has risen above the previous value, value exceeds 20, and turnover
	 * exceeds 2e7. E.g. 3e7 over 2.5e7 with value 25 passes. Otherwise the theme's default text
	 * color is used. The check result is returned even when tv is null.
	 */
	public static boolean setTurnoverColor(TransTextView tv,String turnover, String previousTurnover,String value) {
		boolean checked = false;
		if(!TextUtils.isEmpty(turnover)&&!TextUtils.isEmpty(previousTurnover)&&!TextUtils.isEmpty(value)) {
			double dTurnover = StringUtil.toDouble(turnover);
			double dPreviousTurnover = StringUtil.toDouble(previousTurnover);
			double dValue = StringUtil.toDouble(value);
			checked = dTurnover > dPreviousTurnover && dValue > 20 && dTurnover >	2e7;
		}
		if (tv != null) {
			int color = AppStateHelper.getColorById(ColorRes.turnover_highlight);
			if(!checked){
				TypedArray res = AppStateHelper.hostActivity.obtainStyledAttributes(new int[] { AttrRes.default_text_color});
				color = res.getColor(0, -1);
				res.recycle();
			}
			tv.setTextColor(color);
		}
		return checked;
	}
	
	/**
	 * Only market index 0 is affected. There, the flags follow needRt unless the quote source is
	 * "0", which forces them false.
	 */
	public static void configNeedRt(boolean needRt) {
		 if (AppStateHelper.getMarketIndex() == 0) {
			 MarketDataUtils.isNeedRtMenu = MarketDataUtils.needRtFlag = needRt && !"0".equals(AppStateHelper.getQuoteSource());
			 AppLog.debug("DevLog","configNeedRt isNeedRtMenu:"+ MarketDataUtils.isNeedRtMenu);
		 }
	}
	
	/**
	 * Row colors come from theme attributes. The row is 50 scaled units high. Announcement and
	 * payment each join a date with its detail; book close shows only its date.
	 */
	private static View createDividendRow(VcmData data) {
		TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(new int[] {AttrRes.row_background,
        		AttrRes.row_text_color});
		int background_color = ta.getColor(0, -1);
		int text_color = ta.getColor(1, -1);
		
		ta.recycle();
		
		View view = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.dividend_row, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  (int) (AppStateHelper.getDensityScale() * 50f * AppStateHelper.densityMultiplier));
		view.setLayoutParams(params);
		
		((TransTextView) view.findViewById(IdRes.announcement_title)).setTextColor(text_color);
		((TransTextView) view.findViewById(IdRes.book_close_title)).setTextColor(text_color);
		((TransTextView) view.findViewById(IdRes.payment_title)).setTextColor(text_color);
		
		TransTextView lyAnnouncement = ((TransTextView) view.findViewById(IdRes.announcement_text));
		TransTextView lyBookClose = ((TransTextView) view.findViewById(IdRes.book_close_text));
		TransTextView lyPayment = ((TransTextView) view.findViewById(IdRes.payment_text));
		
		view.setBackgroundColor(background_color);
        lyAnnouncement.setTextColor(text_color);
        lyBookClose.setTextColor(text_color);
        lyPayment.setTextColor(text_color);
        
		lyAnnouncement.setText(AppStateHelper.joinNames(data.getAnnouncementDate(), data.getAnnouncementDetail()));
		lyBookClose.setText(data.getBookCloseDate());
		lyPayment.setText(AppStateHelper.joinNames(data.getPaymentDate(), data.getPaymentDetail()));
		
		return view;
	}

	/**
	 * Null gives null, unlike splitToList, which gives an empty list. Otherwise a new Vector
	 * holding the same strings in order.
	 */
	public static List arrayToList(String[] cols) {
        if (cols == null) {
            return null;
        } else {
            Vector v = new Vector();
            for (String s : cols) {
                v.add(s);
            }
            return v;
        }
    }

    /**
     * p is a regular expression, so a pipe must be passed as "\\|". String.split drops trailing
     * empty parts, e.g. "a,b,," with "," gives [a, b]. Empty or null text gives an empty list.
     */
    public static List splitToList(String listString, String p) {
        List list = new ArrayList();
        if (!TextUtils.isEmpty(listString)) {
            String[] strings = listString.split(p);
            for (String s : strings) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Every element is cast to String and followed by a comma; one trailing comma is then cut.
     * E.g. [a, b] gives "a,b", and an empty list gives "".
     */
    public static String joinWithComma(List list) {
        String str = "";
        for (Object s : list) {
            str = str + (String) s + ",";
        }
        if (!TextUtils.isEmpty(str) && str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Same as joinWithComma with "|" as the separator. E.g. [a, b] gives "a|b".
     */
    public static String joinWithPipe(List list) {
        String str = "";
        for (Object s : list) {
            str = str + (String) s + "|";
        }
        if (!TextUtils.isEmpty(str) && str.endsWith("|")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Returns the part after the first dot, e.g. "SH.600000" gives "600000". A symbol without a
     * dot is padded by StringUtil.padZero to width 5.
     */
    public static String getSymbolCode(String symbol) {
        if (symbol == null) return "";
        if (symbol.contains(".")) {
            return symbol.substring(symbol.indexOf(".") + 1);
        } else {
            return StringUtil.padZero(symbol, 5);
        }
    }

    /**
     * Negative volume gives "". Below 100 keeps 3 decimals, below 1000 keeps 2, and anything
     * larger keeps none.
     */
    public static String formatVolume(double volume) {
        if (volume < 0) return "";
        String value;
        if (volume < 100d) {
            value = StringUtil.formatDecimal(volume, 3);
        } else if (volume < 1000d) {
            value = StringUtil.formatDecimal(volume, 2);
        } else {
            value = StringUtil.formatDecimal(volume, 0);
        }
        return value;
    }

    /**
     * Rows before the first "*****" go to the data manager; the line two rows after the
     * second "*****" holds the column names, the following rows the values.
     */
    public static HashMap parseTimeAndRecords(List data) {

        // Worked case for rows [x, y, t, a, b, *****, m, *****, s, c1,c2, v1,v2]. time is "t", and
        // a and b are forwarded. Row m is skipped, and so is s, the row right after the second
        // marker. c1 maps to v1 and c2 maps to v2.
        HashMap result = new HashMap();
        String[] colName = null;

        int startIndex = -1;
        int endIndex = -1;
        Vector receiveData = new Vector();
        // The forwarded vector always starts with this fixed row, ahead of the rows read from
        // data.
        receiveData.add("1,1,1");
        // Rows 0 and 1 are never read. Row 2 is the time. Each "*****" after the first moves
        // endIndex, and with it the column-name row.
        for (int i = 2; i < data.size(); i++) {
            String temp = (String) data.get(i);
            if ("*****".equals(temp)) {
                if (startIndex == -1) {
                    startIndex = i;
                } else {
                    endIndex = i;
                }
            }

            if (i == 2) {
                result.put("time", temp);
            } else if (!(startIndex == -1 && i > 2)) {
                if (endIndex != -1 && i == (endIndex + 2)) {
                    colName = temp.split(",");
                } else if (endIndex != -1 && i > (endIndex + 2)) {
                    try {
                        String[] values = StringUtil.splitRow(temp);
                        for (int j = 0; j < values.length; j++) {
                            // A value row with more fields than column names stores the matching
                            // pairs, then stops at the caught index exception.
                            result.put(colName[j], values[j]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                receiveData.add(temp);
            }
        }
        // The loader is set up before the hand-off. handleData runs on workerPool, so this method
        // returns before the forwarded rows are handled.
        AppInitializer.initDataLoader();
        AppStateHelper.workerPool.execute(new Runnable() {

            @Override
            public void run() {
                AppInitializer.getDataManager().handleData(receiveData);
            }
        });
        return result;
    }


    /**
     * A leading "-" is stripped and put back after formatting. Values that parse above 0 get "+";
     * zero and unparsable text get no sign. The magnitude goes through trimTrailingZeros, e.g.
     * "1.5" becomes "+" plus its 3-place form.
     */
    public static String formatSignedValue(Object value) {
        String tdValue = "";
        if (value != null) {
            String s = value + "";
            String f = "";
            if (s.startsWith("-")) {
                s = s.substring(1, s.length());
                f = "-";
            } else {
                if (StringUtil.toDoubleOrDefault(s, 0d) > 0) {
                    f = "+";
                }
            }
            tdValue = f + trimTrailingZeros(s);
        }
        return tdValue;
    }

    /**
     * Values below 1e5, including negatives, keep 2 decimals. Larger values keep none.
     */
    public static String formatLargeNumber(Object value) {
        String tdValue = "";
        if(value!=null) {
            String s = value+"";
            if(StringUtil.toDouble(s)<1e5) {
                tdValue = StringUtil.formatDecimal(s, 2);
            } else {
                tdValue = StringUtil.formatDecimal(s, 0);
            }
        }
        return tdValue;
    }

    /**
     * Values below 1 keep 4 decimals, including all negative values. Values below 1e5 keep 3, and
     * larger ones keep none.
     */
    public static String formatPriceValue(Object value) {
        String tdValue = "";
        if (value != null) {
            String s = value + "";
            double dv = StringUtil.toDouble(s);
            if (dv < 1d) {
                tdValue = StringUtil.formatDecimal(s, 4);
            } else if (dv < 1e5) {
                tdValue = StringUtil.formatDecimal(s, 3);
            } else {
                tdValue = StringUtil.formatDecimal(s, 0);
            }
        }
        return tdValue;
    }

    /**
     * Text that BigDecimal cannot parse is caught and gives "". toPlainString writes exponent
     * forms out in full, e.g. "1E-5" becomes "0.00001", before the digits are counted.
     */
    public static String trimTrailingZeros(Object value) {
        String tdValue = "";
        if (value != null) {
            try {
                String plain = new BigDecimal(value.toString()).toPlainString();
                double dv = StringUtil.toDouble(plain);
                if (dv < 100) {
                    int dotIndex = plain.indexOf(".");
                    // Below 100, with at most two fraction digits, the value is padded to 3 places
                    // by formatDecimal.
                    if (dotIndex > 0 && plain.length() - dotIndex < 4) {
                        tdValue = StringUtil.formatDecimal(plain, 3);
                    } else if (dotIndex > 0) {
                        // With more fraction digits, trailing zeros are cut but at least 3
                        // decimals are kept. E.g. "0.12345000" gives "0.12345", and "0.1200000"
                        // gives "0.120".
                        int length = plain.length();
                        while (length > dotIndex + 4) {
                            if (plain.charAt(length - 1) != '0') {
                                plain = plain.substring(0, length);
                                break;
                            }
                            length--;
                        }
                        plain = plain.substring(0, length);
                        tdValue = plain;
                        dotIndex++;
                        if (dotIndex < tdValue.length()) {
                            // When every kept decimal is 0, the fraction is reset to exactly
                            // "000". E.g. "5.0000" gives "5.000".
                            if (StringUtil.toInt(tdValue.substring(dotIndex, tdValue.length())) == 0) {
                                tdValue = tdValue.substring(0, dotIndex) + "000";
                            }
                        }
                    } else {
                        // Without a dot, the plain digits are returned as they are, e.g. "42".
                        tdValue = plain;
                    }
                } else if (dv < 1e5) {
                    tdValue = StringUtil.formatDecimal(plain, 3);
                } else {
                    tdValue = StringUtil.formatDecimal(plain, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tdValue;
    }
    
	/**
	 * Reads key "315". A trailing '2' is removed, e.g. "X2" gives "X"; a missing key gives "".
	 */
	public static String trimStatusSuffix(Map item) {
		String dStatus= MarketDataUtils.getMapString(item, "315");
	    int len = dStatus.length();
	    if (len > 0) {
	    	if (dStatus.charAt(len - 1) == '2') {
	    		return dStatus.substring(0, dStatus.length() - 1);
	    	}
	    }
		return dStatus;
	}

	/**
	 * data[1] is a comma list. With one part, that part is returned for any symbol. With more, HK
	 * takes index 0, SH index 1 and SZ index 2, e.g. "a,b,c" with "SZ" gives "c". Any other symbol
	 * gives "".
	 */
	public static String getExchangeValue(String data[], String symbol) {
    	String values;
    	if (data != null) {
    		values = data[1];
    		if (values != null) {
        		String arr[] = values.split(",");
        		if (arr.length == 0) return "";
        		if (arr.length == 1) return arr[0];
        		
        		if (symbol.equals("HK")) {
                    values = arr[0];
                } else if (symbol.equals("SH")) {
                    values = arr[1];
                } else if (symbol.equals("SZ")) {
                    values = arr[2];
                } else {
                    values = "";
                }
        	} else {
        		values = "";
        	}
    	} else {
    		values = "";
    	}
    	return values;
	}

	/**
	 * Reads the count before the first "|" and needs at least two fields. 2 or more gives count,
	 * separator and unit; 1 gives the single text; 0 gives the none text. A negative count, an
	 * unparsable count or a single field gives null; empty input gives "".
	 */
	public static String getBonusDetailText(String displayText) {
		if (TextUtils.isEmpty(displayText))
			return "";
		String mergeInfo = null;
		try {
			Resources res = AppStateHelper.appResources;
			
	        int number = -1;
			if(displayText!=null&&!displayText.equals("")){
				String[] numList = displayText.split("\\|");
				if(numList.length>=2){				
			        if (numList[0]!=null&&!numList[0].equals(""))
			    		number = StringUtil.toIntOrDefault(numList[0], -1);
			        if (numList[1]!=null&&!numList[1].equals("")) {
			    		String bonusIndex = numList[1];
			        }
				}
			} 
	        String NoneBonus = res.getString(StringRes.bonus_unit);

    		if( number >= 0 ){
    			if( number >= 2 ){
    				String nChar = res.getString(StringRes.bonus_count_separator);
    				// When checkLan(2) holds, the separator gets a space on each side.
    				if( SettingHelper.checkLan(2) )
    					nChar = " "+nChar+" ";
    				mergeInfo = number + nChar + NoneBonus;
    			}else if( number == 1 ){
    				mergeInfo = res.getString(StringRes.bonus_single);
    			}else if( number == 0 ){
    				mergeInfo = res.getString(StringRes.bonus_none);
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

        
        return mergeInfo;
	}
	
	/**
	 * Low-res gets one fixed label; otherwise the count-based text.
	 */
	public static String getBonusText(String displayText, boolean isLowRes) {
		if (isLowRes) {
			return getBonusSimpleText(displayText);
		} else {
			return getBonusDetailText(displayText);
		}
	}
	
	/**
	 * Any count of 0 or more gives the one fixed label. Input the full version would turn into
	 * null also gives null here, and empty input gives "".
	 */
	public static String getBonusSimpleText(String displayText) {
		if (TextUtils.isEmpty(displayText))
			return "";
		String mergeInfo = null;
		try {
			Resources res = AppStateHelper.appResources;
	        int number = -1;

			if(displayText!=null&&!displayText.equals("")){
				String[] numList = displayText.split("\\|");
				if(numList.length>=2){	
			        if (numList[0]!=null&&!numList[0].equals(""))
			    		number = StringUtil.toIntOrDefault(numList[0], -1);
			        if (numList[1]!=null&&!numList[1].equals("")) {
			    		String bonusIndex = numList[1];
			        }
				}
			} 

    		if( number >= 0 ){
    			mergeInfo = res.getString(StringRes.bonus_simple);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

        
        return mergeInfo;
	}
	
	/**
	 * A non-String value fails the cast inside the try and gives "". Every literal "()" is
	 * removed, e.g. "Name()" gives "Name".
	 */
	public static String getMapStringNoParens(Map map, String key) {
        String value = "";
        try {
            if (map.get(key) != null) {
                value = ((String) map.get(key)).replace("()", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The date is read as MM/dd/yyyy and rewritten as yyyyMMdd before the comparison. If parsing
     * fails, the raw text is compared instead. An empty date always keeps indexSymbol.
     */
    public static String resolveIpoSymbol(String indexSymbol, String dateStr) {
        String symbol = indexSymbol;
        if (!TextUtils.isEmpty(dateStr)) {
            String _dateStr = dateStr;
            SimpleDateFormat format = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
            try {
                Date date = format.parse(_dateStr);
                format.applyPattern("yyyyMMdd");
                _dateStr = format.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (_dateStr.equals(AppStateHelper.getFirstVector())) {
                symbol = ipoMarket;
            }
        }
        return symbol;
    }
    
    /**
     * 源字符串s为空时，返回替换null为c(c==null时，返回"")
     * 其它情况返回s本身
     * @param s
     * @param c
     * @return
     */
    public static String defaultIfEmpty(String s,String c) {
    	if(TextUtils.isEmpty(s)) {
    		return c==null?"":c;
    	} else {
    		return s;
    	}
    }
    
    /**
     * checkTwLan picks the alternate status label, otherwise the default one.
     */
    public static String getTranslatedText(String text, boolean checkTwLan) {
		return checkTwLan ? QuoteFieldMapper.getStatusLabelAlt(text) : QuoteFieldMapper.getStatusLabel(text);
	}
    
    /**
     * Only input with exactly three "|" fields is read. The middle field picks labels 1 to 4, e.g.
     * "2|3|x" gives the type-3 label. Any other input or index gives null, and empty input gives
     * "".
     */
    public static String getDividendSimpleText(String displayText) {
		if (TextUtils.isEmpty(displayText))
			return "";
		String mergeInfo = null;
		Resources res = AppStateHelper.appResources;
	    int bonusIndex = 100;

		if(displayText!=null&&!displayText.equals("")){
			String[] numList = displayText.split("\\|");
			if(numList.length==3){	
		        if (numList[1]!=null&&!numList[1].equals(""))
		    		bonusIndex = Integer.valueOf(numList[1]);
			}
		} 

	    switch( bonusIndex ){
	    case 1:
			mergeInfo = res.getString(StringRes.dividend_type_1);
	        break;	
	    case 2:
			mergeInfo = res.getString(StringRes.dividend_type_2);
	        break;
	    case 3:
			mergeInfo = res.getString(StringRes.dividend_type_3);
	        break;
	    case 4:
			mergeInfo = res.getString(StringRes.dividend_type_4);
	        break;
	    }

        
        return mergeInfo;
	}
	
	/**
	 * Needs exactly three fields, with count and type index taken from the first two. 100 marks a
	 * missing value, so a real count of 100 also gives null.
	 */
	public static String getDividendFullText(String displayText) {
		if (TextUtils.isEmpty(displayText))
			return "";
		String mergeInfo = null;
		Resources res = AppStateHelper.appResources;
	    int number = 100;
	    int bonusIndex = 100;

		if(displayText!=null&&!displayText.equals("")){
			String[] numList = displayText.split("\\|");
			if(numList.length==3){	
		        if (numList[0]!=null&&!numList[0].equals(""))
		    		number = Integer.valueOf(numList[0]);
		        if (numList[1]!=null&&!numList[1].equals(""))
		    		bonusIndex = Integer.valueOf(numList[1]);
			}
		} 
		
		String typeStr = null;
	    switch( bonusIndex ){
	    case 1:
			typeStr = res.getString(StringRes.dividend_type_1);
	        break;	
	    case 2:
			typeStr = res.getString(StringRes.dividend_type_2);
	        break;
	    case 3:
			typeStr = res.getString(StringRes.dividend_type_3);
	        break;
	    case 4:
			typeStr = res.getString(StringRes.dividend_type_4);
	        break;
	    }

		// Count 2 or more gives count, separator and type label. Count 1 covers only types 1 and
		// 4; count 0 covers types 1, 2 and 4; negative counts cover types 3 and 4. Every other
		// pair gives null. E.g. "2|1|x" gives "2" plus separator plus the type-1 label.
		if( number != 100 && bonusIndex != 100 ){
			if( number >= 2 ){
				String nChar = res.getString(StringRes.dividend_count_separator);
				if( SettingHelper.checkLan(2) )
					nChar = " "+nChar+" ";
				mergeInfo = ""+number+nChar+typeStr;
			}else if( number == 1 ){
				if( bonusIndex == 1 )
					mergeInfo = res.getString(StringRes.dividend_single_type_1);
				else if( bonusIndex == 4 )
					mergeInfo = res.getString(StringRes.dividend_single_type_4);	
			}else if( number == 0 ){
				if( bonusIndex == 1 )
					mergeInfo = res.getString(StringRes.dividend_none_type_1);
				else if( bonusIndex == 4 )
					mergeInfo = res.getString(StringRes.dividend_none_type_4);
				else if( bonusIndex == 2 ){
					mergeInfo = res.getString(StringRes.dividend_none_type_2);	
				}
			}else if( number < 0 ){
				if( bonusIndex == 4 )
					mergeInfo = res.getString(StringRes.dividend_negative_type_4);
				else if( bonusIndex == 3 )
					mergeInfo = res.getString(StringRes.dividend_negative_type_3);
			}
			
			// Type-3 results carry a "diviend|" prefix ahead of the text.
			if( bonusIndex == 3 && mergeInfo != null )
				mergeInfo = "diviend|" + mergeInfo;

		}

        
        return mergeInfo;
	}


	/**
	 * Splits text at the separator into a new modifiable list; null or empty text gives an empty
	 * list.
	 */
	public static List<String> convertStringToList(String text, String separator) {
		// Pattern.quote makes the separator literal, unlike splitToList. E.g. "a|b" with "|" gives
		// [a, b]. Trailing empty parts are still dropped by split.
		ArrayList<String> list = new ArrayList<String>();
		if (text != null && text.length() > 0) {
			list.addAll(java.util.Arrays.asList(text.split(java.util.regex.Pattern.quote(separator))));
		}
		return list;
	}

	/** Joins the items with commas, the separator convertStringToList is called with. */
	public static String convertListToString(List<String> list) {
		// Items that contain commas will not split back into the same list.
		return android.text.TextUtils.join(",", list);
	}

    /**
     * The quote time in the header of a quote reply for market: the second header line up to its
     * first comma, "" when the reply has none.
     */
    public static String parseTime(String[] codes, String market) {
        if (codes == null || codes.length < 2 || codes[1] == null) {
            return "";
        }
        // E.g. "abc,def" gives "abc". A line without a comma is returned whole. market is not
        // used.
        int comma = codes[1].indexOf(',');
        return comma < 0 ? codes[1] : codes[1].substring(0, comma);
    }
}

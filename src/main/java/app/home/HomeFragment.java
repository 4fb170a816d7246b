/*
 * Shows a home screen with a logo, a web-based slideshow banner, a contact banner and a
 * four-column grid of menu tiles, and swaps it for an embedded content panel when a tile or link
 * is chosen. A tile click either goes to login, another main menu or the portfolio, or looks up a
 * URL in titleMap and passes it to showContent, which loads a reused child fragment into the
 * content area. showHome and showContent toggle the two panels and record which one is visible in
 * homeVisible, which back presses and refreshes check so they can return to the menu. initViews
 * depends on the inflated layout and fills every view field the rest of the class uses.
 */
package app.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.home.CompanySiteActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.ui.AppBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

	private MenuAdapter menuAdapter;
	private RecyclerView menuGrid;

	private ImageView logo;
	private ImageView phoneIcon;
	private LinearLayout titleBar;
	private TransTextView titleText;
	private String title;
	private String contentUrl;
	/**
	 * homeLayout holds the menu panel and contentLayout holds the child-fragment container, and
	 * after showHome or showContent exactly one of them is visible.
	 */
	private View homeLayout, contentLayout;
	/**
	 * Created on the first showContent and kept afterwards, so later tiles reuse this same
	 * fragment with new arguments.
	 */
	public RefreshContentFragment contentFragment;
	/**
	 * Raw map from a displayed tile label to the URL string given to showContent; both keys and
	 * labels come from the same string resources, which is what lets the lookup match.
	 */
	private Map titleMap = new HashMap();
	/**
	 * True while the menu panel is showing, which tells back presses and refreshes whether a
	 * content panel must be closed first.
	 */
	private boolean homeVisible;
	private FrameLayout bannerLayout;
	private ImageView bannerImage;
	private WebView webView;
	public String slideshowUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated into the inherited view field, which initViews reads.
		view = inflater.inflate(R.layout.com_talrotia_home_main, null);
		view.setTag("Home");
		addAd(view);
		initViews();
		return view;
	}

	/**
	 * Builds an outline-only pill shape with a transparent fill, a 2 px stroke in the given color
	 * and a 50 px corner radius.
	 */
	private GradientDrawable createBorder(int color){
		GradientDrawable draw = new GradientDrawable();
		draw.setColor(Color.TRANSPARENT);
		draw.setCornerRadius(50);
		draw.setStroke(2,color);
		return draw;
	}

	private void showHome(){
		homeVisible = true;
		titleBar.setVisibility(View.VISIBLE);
		logo.setVisibility(View.VISIBLE);
		homeLayout.setVisibility(View.VISIBLE);
		Animation inAnim = AnimationUtils.loadAnimation(AppStateHelper.appContext, R.anim.push_right_in);
		homeLayout.startAnimation(inAnim);

		titleText.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		// Null on the first call from initViews, because no content has been shown yet; later
		// calls remove the fragment but keep the reference.
		if (contentFragment != null)
			AppStateHelper.removeChildFragment(HomeFragment.this, contentFragment);
	}

	/**
	 * The caller must set the title field first, because the header text comes from that field and
	 * not from the argument.
	 */
	private void showContent(String url){
		homeVisible = false;
		titleBar.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		homeLayout.setVisibility(View.GONE);
		Animation inAnim = AnimationUtils.loadAnimation(AppStateHelper.appContext, R.anim.push_left_in);
		titleText.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.startAnimation(inAnim);

		titleText.setText(title);
		if (contentFragment == null)
			contentFragment = AppStateHelper.getFragmentFactory().createChildFragment(1);
		// The URL reaches the child under the key URL, and each visit replaces the previous bundle
		// before the fragment is put back into content_ly.
		Bundle arg = new Bundle();
		arg.putString("URL", url);
		contentFragment.setArguments(arg);
		AppStateHelper.replaceChildFragment(HomeFragment.this, R.id.content_ly, contentFragment);
	}

	private void initViews() {
		// When no layout was inflated nothing is set up, so every view field stays null.
		if (view != null){
			logo = (ImageView) view.findViewById(R.id.logo);
			logo.setImageResource(R.drawable.login_banner);
			AppBridge.setViewSize(logo , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
			bannerImage = (ImageView) view.findViewById(R.id.banner_img);
			bannerLayout = (FrameLayout) view.findViewById(R.id.banner_fl);

			WebSettings webSettings;
			// The slideshow WebView is created in code and added to banner_fl. JavaScript, DOM
			// storage and file access are switched on for the local HTML page loaded at the end of
			// this method.
			webView = new WebView(getContext());
			webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			// A wide viewport combined with overview mode scales the page to fit the banner's
			// width.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			bannerLayout.addView(webView);

			RelativeLayout contactUs = view.findViewById(R.id.contactBanner);
			// Draws the contact_us_color outline around the contact banner; clicks on the banner
			// go to the contactBanner case of onClick.
			AppBridge.setViewBackground(contactUs, createBorder(AppBridge.getMainActivity().getColor(R.color.contact_us_color)));
			phoneIcon = view.findViewById(R.id.phone_call);
			AppBridge.setViewSize(phoneIcon,17,17);
			contactUs.setOnClickListener(this);

			titleBar = (LinearLayout)view.findViewById(R.id.title_bar);
			titleText = (TransTextView) view.findViewById(R.id.title);
			homeLayout = view.findViewById(R.id.home_ly);
			contentLayout = view.findViewById(R.id.content_ly);

			// Must come after the lookups above, because showHome uses titleBar, logo, homeLayout,
			// titleText and contentLayout.
			showHome();

			menuGrid = view.findViewById(R.id.gridMenu);
			// Four columns: the eight fixed tiles fill two rows, and the optional ninth tile
			// starts a third row.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),4);
			menuGrid.setLayoutManager(gridLayoutManager);
			// Icons and labels are added in the same order and must stay equal in length, because
			// the adapter counts items by icons and reads labels at the same positions.
			List<Integer> menuIcon = new ArrayList<>();
			menuIcon.add(R.drawable.com_talrotia_home_asset);
			menuIcon.add(R.drawable.com_talrotia_home_ibank);
			menuIcon.add(R.drawable.com_talrotia_home_real_estate);
			menuIcon.add(R.drawable.com_talrotia_home_insurance);
			menuIcon.add(R.drawable.com_talrotia_home_funds);
			menuIcon.add(R.drawable.com_talrotia_home_online_trading);
			menuIcon.add(R.drawable.com_talrotia_home_online_reg);
			menuIcon.add(R.drawable.com_talrotia_home_house_view);

			List<String> menuTitle = new ArrayList<>();
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_assetManagement));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_investmentBanking));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_realEstates));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_insurance));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_fundProducts));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_onlineTrading));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_openAccount));
			menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_houseView));
			// Integrated Portfolio menu item
			if (MainHelper.isLoggedIn() && AppConfig.orderList.contains("10006") && !AppStateHelper.isHidden){
				// Added only when the user is logged in, the order list contains 10006 and
				// AppStateHelper.isHidden is false. This check runs in initViews, so the grid
				// reflects the login state at the time the view was created.
				menuIcon.add(R.drawable.com_talrotia_home_integrated_portfolio);
				menuTitle.add(AppBridge.getFormattedString(R.string.com_talrotia_home_integrated_portfolio));
			}
			// Online trading and integrated portfolio get no entry here, because the tile click
			// handles both before it looks anything up in the map.
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_assetManagement), AppBridge.getFormattedString(R.string.com_talrotia_assetManagement));
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_investmentBanking), AppBridge.getFormattedString(R.string.com_talrotia_investmentBanking));
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_realEstates), AppBridge.getFormattedString(R.string.com_talrotia_realEstates));
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_insurance), AppBridge.getFormattedString(R.string.com_talrotia_insurance));
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_fundProducts), AppBridge.getFormattedString(R.string.com_talrotia_fundProducts));
			// The account-opening URL depends on AppConfig.testMode: the uat string when it is
			// true, the prd string otherwise.
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_openAccount), AppConfig.testMode ? AppBridge.getFormattedString(R.string.com_talrotia_acopen_uat) : AppBridge.getFormattedString(R.string.com_talrotia_acopen_prd));
			titleMap.put(AppBridge.getFormattedString(R.string.com_talrotia_home_houseView), AppBridge.getFormattedString(R.string.com_talrotia_houseView));

			menuAdapter = new MenuAdapter(menuIcon.toArray(new Integer[menuIcon.size()]),menuTitle.toArray(new String[menuTitle.size()]));
			menuGrid.setAdapter(menuAdapter);


			// Chooses the slideshow page by language code: sc loads index_sc.html, eng loads
			// index_en.html, and any other code falls back to index.html.
			if (SettingHelper.getLanTopicCode().equals("sc"))
				slideshowUrl = "file:///android_asset/slideshow/index_sc.html";
			else if (SettingHelper.getLanTopicCode().equals("eng"))
				slideshowUrl = "file:///android_asset/slideshow/index_en.html";
			else
				slideshowUrl = "file:///android_asset/slideshow/index.html";

			webView.loadUrl(slideshowUrl);
		}

	}

	@Override
	public boolean onBackPressed() {
		// From the content panel, back returns to the menu and reports the press as handled; only
		// on the menu panel is the decision left to the base class.
		if (homeVisible) {
			return super.onBackPressed();
		} else {
			showHome();
			return true;
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void _refresh(List codes) {

	}

	/**
	 * Binds the parallel icon and label arrays to grid tiles, one tile per position.
	 */
	private class MenuAdapter extends RecyclerView.Adapter {
		private Integer[] icons;
		private String[] labels;

		public MenuAdapter(Integer[] icons, String[] labels) {
			this.icons = icons;
			this.labels = labels;
		}

		@Override
		public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_home_item, parent, false);
			return new MenuViewHolder(view);
		}

		public void bindItem(MenuViewHolder holder, int pos) {
			holder.getIcon().setImageDrawable(AppBridge.getDrawableById(icons[pos]));
			holder.getTitle().setText(labels[pos]);
		}

		@Override
		public int getItemCount() {
			return icons.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((MenuViewHolder) holder, position);
		}

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView title;

            public MenuViewHolder(View v) {
                super(v);
				// The listener finds the tile from its current adapter position and branches on
				// the label text, so changing one of these string resources changes which branch a
				// tile takes.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String titleText = labels[getAdapterPosition()];
						if (titleText.equals(AppBridge.getFormattedString(R.string.com_talrotia_home_onlineTrading))) {
							if (!MainHelper.isLoggedIn()) {
								LoginScreen.show(AppBridge.getMainActivity());
								// Opens the login screen and records 40, the same id that the
								// logged-in branch passes to ModuleManager.changeMainMenu.
								AppStateHelper.setPendingMenuId(40);
							} else {
								ModuleManager.changeMainMenu(40);
							}
						} else if(titleText .equals(AppBridge.getFormattedString(R.string.com_talrotia_home_integrated_portfolio))){
                            if (!MainHelper.isLoggedIn()) {
                                LoginScreen.show(AppBridge.getMainActivity());
                                // Records 0 as the pending id. When logged in, the portfolio opens
                                // only if the active activity is a MainActivity, and otherwise the
                                // click does nothing.
                                AppStateHelper.setPendingMenuId(0);
                            } else {
                                if (AppBridge.getActiveActivity() instanceof MainActivity){
                                    ((MainActivity) AppBridge.getActiveActivity()).showPortfolio();
                                }
                            }
                        }
						else {
							// Every other tile sets the shared title field before showContent
							// reads it, and takes its URL from titleMap.
							HomeFragment.this.title = titleText;
							contentUrl = (String) titleMap.get(titleText);
							showContent(contentUrl);
						}
					}
				});
                icon = (ImageView) v.findViewById(R.id.menu_icon);
                title = (TextView) v.findViewById(R.id.menu_title);
                AppBridge.setViewSize(icon,45,45);

            }

            public ImageView getIcon() {
                return icon;
            }

            public TextView getTitle() {
                return title;
            }
        }
	}

	@Override
	public void onClick(View v) {
            switch (v.getId()){
                case R.id.menu1:
                    // Unlike the grid's online trading tile, this path opens login without
                    // recording a pending menu id.
                    if (!MainHelper.isLoggedIn()) {
                        LoginScreen.show(AppBridge.getMainActivity());
                    } else {
                        ModuleManager.changeMainMenu(40);
                    }
                    break;
                case R.id.menu2:
                    title = AppBridge.getFormattedString(R.string.com_talrotia_home_about_us);
                    contentUrl = AppBridge.getFormattedString(R.string.com_talrotia_aboutus);
                    showContent(contentUrl);
                    break;
                case R.id.menu3:
                    try {
                        // Checks at runtime for the Google Maps class; if it cannot be loaded, a
                        // toast is shown and CompanySiteActivity is not started.
                        Class.forName("com.google.android.maps.MapActivity");
                    } catch (Exception e) {
                        AppBridge.showToastOnUi(AppBridge.getFormattedString(R.string.com_talrotia_google_map_nouse), false);
                        return;
                    }
                    startActivity(new Intent(AppBridge.getMainActivity(), CompanySiteActivity.class));

                    break;
                case R.id.menu4:
                    title = AppBridge.getFormattedString(R.string.com_talrotia_home_website);
                    contentUrl = AppBridge.getFormattedString(R.string.com_talrotia_website);
                    showContent(contentUrl);
                    break;
                case R.id.contactBanner:
                    // Builds a two-button dialog that shows the hotline number; only the confirm
                    // button acts, by opening the dialer.
                    final String phone = AppConfig.hotline;
                    TradeMsgDialog tmd = new TradeMsgDialog(1);
                    tmd.setBothBtnText(AppBridge.getFormattedString(R.string.phone_yes), AppBridge.getFormattedString(R.string.phone_no));
                    tmd.setTitle(AppBridge.getFormattedString(R.string.phone_hotline));
                    tmd.showMsg(AppBridge.getFormattedString(R.string.phone_call,phone));
                    tmd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            // ACTION_DIAL opens the dialer with the number already filled in and
                            // does not place the call itself.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppBridge.getMainActivity().startActivity(intent);
                        }
                    });
                    break;
                default:break;
            }
		}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The WebView is detached from bannerLayout before it is destroyed. Both fields must have
		// been set by initViews, or this step fails on null.
		bannerLayout.removeAllViews();
		webView.destroy();
	}

	@Override
	public void refreshBaseAndScrollTop() {
		super.refreshBaseAndScrollTop();
		// After the base refresh, an open content panel is closed so the screen returns to the
		// menu; when the menu is already showing, nothing changes.
		if (homeVisible) {
		} else {
			showHome();
		}
	}
}

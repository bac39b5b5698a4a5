package ecommerce.plobalapps.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LauncherActivity;
import ecommerce.plobalapps.preview.activities.LiveStreamingListActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.activities.TrackOrderActivity;
import ecommerce.plobalapps.preview.adapters.MenuAdapter;
import ecommerce.plobalapps.preview.cart.ShoppingCartFragment;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.fragments.CartAdapter;
import ecommerce.plobalapps.preview.fragments.CategoriesFragment;
import ecommerce.plobalapps.preview.fragments.FavoritesFragment;
import ecommerce.plobalapps.preview.fragments.HomeFragment2;
import ecommerce.plobalapps.preview.fragments.HomeLayoutFragment;
import ecommerce.plobalapps.preview.fragments.MorePageFragment;
import ecommerce.plobalapps.preview.fragments.ProfileFragment;
import ecommerce.plobalapps.preview.fragments.ProfileFragment2;
import ecommerce.plobalapps.preview.fragments.SearchFragment;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.callbacks.ErrorListener;
import plobalapps.android.baselib.callbacks.ItemClickListener;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ThemeModel;
import plobalapps.android.baselib.model.UserBasicInfo;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.LogoutTask;

public class MainMenuTypeSeven extends BaseActivity implements View.OnClickListener, FragmentCommunication, ApiResponseListener,
		ActivityCallbacks, ErrorListener {
	public static boolean isRunning;
	public static MainMenuTypeSeven instance;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private RelativeLayout leftDrawer;
	private RelativeLayout rightDrawer;
	private RecyclerView menuRecyclerView;
	private JSONArray menuItems;
	private AppDetailsProvider appDetails;
	private ArrayList<View> menuViews;
	private String currentAppFeatureId = "";
	private int[] coordinates = new int[2];
	private String appId ="";
	private String apiKey ="";
	private int previousPosition=0;
	private int menuPosition = 0;
	private boolean scrollToSelected = false;

	private MenuAdapter menuAdapter;
	private AppConfigManager configManager;
	private Fragment cartFragment;
	private TextView headerTitleView;
	private Fragment currentFragment;
	private Utility utility;
	protected FragmentManager fragmentManager;
	protected SharedPreferences.Editor editor;
	private final LocalCart localCart = LocalCart.getInstance();

	private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateHeaderTitle();
		}
	};


	private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCartCount();
		}
	};
	private BroadcastReceiver notificationsUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppConfig.showNotificationsInMenu) {
				if(menuAdapter != null)
					menuAdapter.notifyDataSetChanged();
			}
		}
	};
	private BroadcastReceiver deferredDeepLinkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				if (intent.hasExtra("data")) {
					Map<String, String> data = (Map) intent.getSerializableExtra("data");
					handleDeferredDeepLink(data);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.top_bottom_in, R.anim.top_bottom_out);
		setContentView(R.layout.main_menu_type_7);

		try {
			appDetails = AppDetailsProvider.getInstance();
			appId =appDetails.getAppId();
			apiKey =appDetails.getApiKey();

			configManager = AppConfigManager.getInstance(this);
			editor = preferences.edit();
			initViews();

			setupDrawerToggle();


			LocalBroadcastManager.getInstance(this).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
			LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
			LocalBroadcastManager.getInstance(this).registerReceiver(notificationsUpdateReceiver, new IntentFilter("pull_notifications_update_broadcast"));
			LocalBroadcastManager.getInstance(this).registerReceiver(deferredDeepLinkReceiver, new IntentFilter("deferred_deep_link"));
			preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

			instance = this;
			isRunning = true;
		} catch (Exception e) {
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
			e.printStackTrace();
		}


		CurrencyFormatter.init(this, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			try {
				if(intent.hasExtra("feature_json")) {

					Bundle bundle_M = intent.getExtras();
					String feature_json = bundle_M.getString("feature_json");
					JSONObject _feature_details = new JSONObject(feature_json);
					if (!currentAppFeatureId.equals(_feature_details.getString("app_feature_id"))  && menuAdapter != null) {
						if(_feature_details.has("menu_position")) {
							menuPosition = _feature_details.getInt("menu_position");
							scrollToSelected = true;
							menuAdapter.setSelectedPosition(menuPosition);
						}

					}
					openFeature(_feature_details);

				}

			} catch (Exception e) {

			}

			try {
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleIntentDeepLink(intent);
						handleDynamicLink(intent);
					}
				}, 100);
			} catch (Exception e) {
				new ErrorReportTask(this, e, appId,apiKey, "").execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			onResumeRefresh();
			if (configManager.isMenuUpdatePending() || configManager.isDataUpdatePending()) {
				if (configManager.isMenuUpdatePending()) {
					if(menuAdapter!=null) {
						menuAdapter.notifyDataSetChanged();
					}
					configManager.setMenuUpdatePending(false);
				}
				configManager.setDataUpdatePending(false);
				if (!TextUtils.isEmpty(currentAppFeatureId)) {
					if (fragmentManager != null) {
						if (menuItems != null && menuItems.length() > 0) {

							// refresh every menu fragment that is already attached
							for (int i1 = 0; i1 < menuItems.length(); i1++) {
								JSONObject jsonObject = menuItems.getJSONObject(i1);
								String app_feature_id = jsonObject.getString("app_feature_id");
								Fragment fragment = fragmentManager.findFragmentByTag(app_feature_id);
								if (fragment != null) {
									if (fragment instanceof ShoppingCartFragment)
										((ShoppingCartFragment) fragment).refreshCart();
									else if (fragment instanceof HomeFragment2)
										((HomeFragment2) fragment).refreshData();
									else if (fragment instanceof HomeLayoutFragment)
										((HomeLayoutFragment) fragment).refreshLayouts();
									else if (fragment instanceof CategoriesFragment)
										((CategoriesFragment) fragment).callCategoriesApi();
									else if (fragment instanceof CartAdapter)
										((CartAdapter) fragment).refreshData();
									else if (fragment instanceof MorePageFragment)
										((MorePageFragment) fragment).refreshMore();
									else if (fragment instanceof FavoritesFragment)
										((FavoritesFragment) fragment).loadWishList();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateCartCount();
	}

	private void updateCartCount() {
		if (localCart != null) {
			int count = CartCounter.getItemCount(localCart);
			if (count > 0) {
				cartCountView.setText(String.valueOf(count));
			} else {
				cartCountView.setText("");
			}
		} else {
			cartCountView.setText("");
		}

	}

	private void initRecyclerView() {
		menuAdapter = new MenuAdapter(this, menuItems, cartUtils.getThemeColor(), menuPosition, new ItemClickListener() {
			@Override
			public void onClicked(View view, int position) {
				if (position >= 0) {
					try {
						JSONObject selectedobj = menuItems.getJSONObject(position);

						if(selectedobj.getString("feature_id").equals(getResources().getString(R.string.config_login))) {
							handleLoginMenuClick();
						} else {
							if (!currentAppFeatureId.equals(selectedobj.getString("app_feature_id"))) {
								if(menuAdapter != null) {
									menuAdapter.setSelectedPosition(position);
								}
									scrollToSelected = false;
								    if (menuItems != null && menuItems.length() > position) {
										JSONObject _feature_details = menuItems.getJSONObject(position);
										_feature_details.put("menu_position", position);
										openFeature(_feature_details);
									}

							} else {
								toggleDrawer(false);
							}
						}


					} catch (Exception e) {
						new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
					}
				}
			}
		});
		menuRecyclerView.setAdapter(menuAdapter);
		menuViews.clear();
		addCartDrawerFragment();
	}

	private void addCartDrawerFragment() {

			JSONObject feature_details = cartUtils.getFeatureByName(getString(R.string.config_shop_cart));
			if (feature_details != null) {
				cartFragment = appDetails.createFragment(this, feature_details);
				Bundle data = new Bundle();
				data.putString("app_details", appDetails.getAppDetails(this).toString());
				data.putString("feature_details", feature_details.toString());
				data.putInt("page_position", 0);
				data.putString("typeOfCart", "drawer");
				cartFragment.setArguments(data);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.main_menu_7_right_frame_container, cartFragment, getString(R.string.config_shop_cart));
				fragmentTransaction.commit();

			}

	}

	private void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_7_drawer_layout);
		leftDrawer = findViewById(R.id.main_menu_7_drawer_relativeLayout);
		rightDrawer = findViewById(R.id.main_menu_7_drawer_right_relativeLayout);
		// the toolbar's cart icon opens the cart's drawer
		cartActionView.setOnClickListener(view -> drawerLayout.openDrawer(rightDrawer));
		cartIconView.setVisibility(View.VISIBLE);

		menuRecyclerView = findViewById(R.id.menu_layout_7_ListView);
		menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		menuViews = new ArrayList<>();
		RelativeLayout drawer_7_header_title_LinearLayout = findViewById(R.id.drawer_7_header_title_LinearLayout);
		headerTitleView = findViewById(R.id.drawer_7_header_title_textView);
		rightDrawer.getLayoutParams().width = cartUtils.getCartDrawerWidth();
		if(AppConfig.appDetails.getMenuThemeModel() != null) {
			try {
				ThemeModel themeModel = AppConfig.appDetails.getMenuThemeModel();
				if(!TextUtils.isEmpty(themeModel.getBg_color())) {
					leftDrawer.setBackgroundColor(Color.parseColor(themeModel.getBg_color()));
				}
				if(!TextUtils.isEmpty(themeModel.getText_color())) {
					int color = Color.parseColor(themeModel.getText_color());

					ImageView profile_contact_fragment_name_icon = findViewById(R.id.drawer_7_header_group_imageView);
					View drawer_7_header_divider = findViewById(R.id.drawer_7_header_divider);
					drawer_7_header_divider.setBackgroundColor(color);
					drawer_7_header_divider.setAlpha(0.3f);
					profile_contact_fragment_name_icon.setColorFilter(color);
					profile_contact_fragment_name_icon.setImageAlpha(128);
					headerTitleView.setTextColor(color);
				}
			} catch (Exception e) {

			}
		}
		drawer_7_header_title_LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				toggleDrawer(false);
				boolean is_native_profile = preferences.getBoolean(getString(R.string.tag_isNativeMyProfile), false);
				if (is_native_profile) {
					String customerAccountSettings = utility.getCustomerAccountSettings();
					if (TextUtils.isEmpty(customerAccountSettings) || customerAccountSettings.equalsIgnoreCase(getString(R.string.disabled))) {
						is_native_profile=false;
					}
				}

				if (is_native_profile) {


					if (utility.IsUserLoggedIn()) {
						try {
							if (menuItems != null && menuItems.length() > 0) {

								for (int i1 = 0; i1 < menuItems.length(); i1++) {
									JSONObject jsonObject = menuItems.getJSONObject(i1);
									String feature_id = jsonObject.getString("feature_id");
									if (feature_id.equals(getString(R.string.config_shop_profile))) {
										if (!currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
											if(menuAdapter != null) {
												menuAdapter.setSelectedPosition(i1);
											}
												scrollToSelected = false;
												if (menuItems != null && menuItems.length() > i1) {
													JSONObject _feature_details = jsonObject;
													_feature_details.put("menu_position", i1);
													openFeature(_feature_details);
												}

										} else {
											toggleDrawer(false);
										}
										break;
									}
								}
							}
						} catch (Exception e) {

						}

					} else {
						if (!MyApplication.getInstance().handleCustomLogin(MainMenuTypeSeven.this)) {
							Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
							intent.putExtra("is_guest_login", false);
							intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
							startActivityForResult(intent, 201);
							overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						}
					}
				} else {
					try {
					if (menuItems != null && menuItems.length() > 0) {

						for (int i1 = 0; i1 < menuItems.length(); i1++) {
							JSONObject jsonObject = menuItems.getJSONObject(i1);
							String feature_id = jsonObject.getString("feature_id");
							if (feature_id.equals(getString(R.string.config_shop_profile))) {
								if (!currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
									if(menuAdapter != null) {
										menuAdapter.setSelectedPosition(i1);
									}
										scrollToSelected = false;
										if (menuItems != null && menuItems.length() > i1) {
											JSONObject _feature_details = jsonObject;
											_feature_details.put("menu_position", i1);
											openFeature(_feature_details);
										}
								} else {
									toggleDrawer(false);
								}
								break;
							}
						}

					}
					} catch (Exception e) {

					}
				}
			}
		});


		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setVisibility(View.GONE);
		updateHeaderTitle();

		try {
			// Widen the left drawer's edge drag area through reflection
			Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
			mDragger.setAccessible(true);
			ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);
			Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
			mEdgeSize.setAccessible(true);
			int edge = mEdgeSize.getInt(draggerObj);

			Point point = new Point();
			getWindowManager().getDefaultDisplay().getSize(point);

			mEdgeSize.setInt(draggerObj, edge * 4);
		} catch (Exception e) {
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
		}



	}

	private void setupMenu() {
		try {
			menuItems = cartUtils.getMenuItems();
			JSONObject feature_json = null;
			Intent intent = getIntent();
			final Intent intent_new = intent;
			if(intent_new != null) {
				if (intent_new.hasExtra("feature_json")) {
					Bundle bundle_M = intent_new.getExtras();
					String feature_json2 = bundle_M.getString("feature_json");

					if (!TextUtils.isEmpty(feature_json2)) {
						feature_json = new JSONObject(feature_json2);
						if (feature_json.has("menu_position")) {
							menuPosition  = feature_json.getInt("menu_position");
							scrollToSelected = true;
						}
					}
				}
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleIntentDeepLink(intent_new);
						handleDynamicLink(getIntent());
					}
				}, 100);
			}
			if (feature_json == null) {
				feature_json = menuItems.getJSONObject(0);
				feature_json.put("menu_position", 0);
			}
			openFeature(feature_json);

			initRecyclerView();
		} catch (Exception e) {
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
		}
	}

	private void setupDrawerToggle() {
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				MainMenuTypeSeven.this.invalidateOptionsMenu();
			}

			@Override
			public void onDrawerStateChanged(int newState) {

				if (newState == DrawerLayout.STATE_SETTLING) {
					if (!drawerLayout.isDrawerOpen(GravityCompat.END) && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
						if (cartFragment instanceof ShoppingCartFragment) {
							((ShoppingCartFragment) cartFragment).onFragmentVisibilityChanged(true);
						}
					}
				}
			}

			@Override
			public void onDrawerOpened(View view) {
				MainMenuTypeSeven.this.invalidateOptionsMenu();

				if (drawerLayout.isDrawerOpen(GravityCompat.START) && configManager.isMenuUpdatePending()) {
					configManager.setMenuUpdatePending(false);
					if(menuAdapter != null) {
						menuAdapter.notifyDataSetChanged();
					}
				}
					boolean scrollTo = scrollToSelected;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				}
			}

			@Override
			public void onDrawerSlide(View view, float slideOffset) {
				super.onDrawerSlide(view, slideOffset);
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);


	}

	public void showFragment(Fragment _fragment, JSONObject feature_details) {
		try {
			if (_fragment != null) {
				String feature_id = feature_details.getString("feature_id");
				String feature_name = feature_details.getString("feature_name");
				String app_feature_id = feature_details.getString("app_feature_id");
				cartUtils.setCurrentFeatureName(feature_name);

				Bundle data = new Bundle();
				data.putString("app_details", appDetails.getAppDetails(this).toString());
				data.putString("feature_details", feature_details.toString());
				data.putString("app_feature_id", app_feature_id);
				data.putInt("page_position", 0);
				if(feature_id.equals(getString(R.string.config_shop_cart))) {
					data.putString("typeOfCart", "primary");
				}

					fragmentManager = getSupportFragmentManager();

				_fragment.setArguments(data);

				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (AppConfig.fragmentStack.size() > 0) {
					// drop an older instance of the same feature, then hide the current top
					for (int loop = 0; loop < AppConfig.fragmentStack.size(); loop++) {

						Bundle options = AppConfig.fragmentStack.get(loop).getArguments();
						String feature_details_option = options.getString("feature_details");
						JSONObject featureObject = new JSONObject(feature_details_option);
						String feature_appfeature_id = featureObject.getString("app_feature_id");

						if (app_feature_id.equalsIgnoreCase(feature_appfeature_id)) {
							fragmentTransaction.remove(AppConfig.fragmentStack.get(loop));
							AppConfig.fragmentStack.remove(loop);
						}
					}

					if (!AppConfig.fragmentStack.isEmpty()) {
						AppConfig.fragmentStack.lastElement().onPause();
						fragmentTransaction.hide(AppConfig.fragmentStack.lastElement());
					}
				}
				fragmentTransaction.add(R.id.main_menu_7_frame_container, _fragment, app_feature_id);
				AppConfig.fragmentStack.push(_fragment);

				fragmentTransaction.commit();

				setToolbarTitle(feature_details.getString("feature_name"));
				updateCartDrawerLock(feature_id);
				this.toggleDrawer(false);
			} else {
				Logger.log("MainActivity", "Error in creating fragment");
			}
		} catch (Exception e) {
			Logger.log("", e.getLocalizedMessage());
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
		}
	}

	@Override
	public void toggleDrawer(boolean openorcloseDrawer) {
		if (openorcloseDrawer) {
			drawerLayout.openDrawer(leftDrawer);
		} else {
			{
				if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
					drawerLayout.closeDrawer(leftDrawer);
				} else if(drawerLayout.isDrawerOpen(GravityCompat.END)) {
					drawerLayout.closeDrawer(rightDrawer);
				}
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
			drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			drawerToggle.onConfigurationChanged(newConfig);

	}

	@Override
	public void onBackPressed() {
		if(this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			this.toggleDrawer(false);
		} else if(this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
			this.toggleDrawer(false);
		} else if (AppConfig.fragmentStack.size() < 1) {
			super.onBackPressed();
		} else if (AppConfig.fragmentStack.size() == 1) {
			try {
				Bundle arguments2 = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments();
				JSONObject view_details1 = new JSONObject(arguments2.getString("feature_details"));
				String featureId = view_details1.getString("feature_id");
				super.onBackPressed();
			} catch (Exception e) {
				new ErrorReportTask(this, e, appId,apiKey, "").execute();
			}
		} else {
			try {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				AppConfig.fragmentStack.lastElement().onPause();
				fragmentTransaction.remove(AppConfig.fragmentStack.pop());

				AppConfig.fragmentStack.lastElement().onResume();

				fragmentTransaction.show(AppConfig.fragmentStack.lastElement());
				fragmentTransaction.commit();
				Bundle arguments = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments();
				currentFragment = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1);
				JSONObject view_details = new JSONObject(arguments.getString("feature_details"));
				String feature_id = view_details.getString("feature_id");
				String feature_name = view_details.getString("feature_name");
				updateCartDrawerLock(feature_id);
				if (view_details.has("menu_position") && menuAdapter != null) {
					menuAdapter.setSelectedPosition(view_details.getInt("menu_position"));
				}
				currentAppFeatureId = view_details.getString("app_feature_id");
				setToolbarTitle(feature_name);
			} catch (Exception e) {
				new ErrorReportTask(this, e, appId,apiKey, "").execute();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.remove("android:support:fragments");
	}

	public void openFeature(JSONObject jobj) {
		try {
			String feature_id = jobj.getString("feature_id");
			currentAppFeatureId = jobj.getString("app_feature_id");

			currentFragment = appDetails.createFragment(this, jobj);
			if(currentFragment != null) {
				showFragment(currentFragment, jobj);
			}

		} catch (Exception e) {
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
		}
	}

	@Override
	public void onMenuRefresh() {
		notifyMenuChanged();
		try {
			drawerLayout.closeDrawers();
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
		}
	}

	private void notifyMenuChanged() {
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConfig.fragmentStack.clear();
		isRunning = false;
		if (instance == this) {
			instance = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deferredDeepLinkReceiver);

	}

	private void handleLoginMenuClick() {
		try {

			if (TextUtils.isEmpty(UserBasicInfo.getFbUserName()) || TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
				if (!MyApplication.getInstance().handleCustomLogin(this)) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("app_id", ErrorConstants.appId);
					intent.putExtra("api_key", ErrorConstants.apiKey);
					startActivity(intent);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you want to Logout?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
								LogoutTask logoutTask = new LogoutTask(getApplicationContext(), ErrorConstants.appId, ErrorConstants.apiKey);
								logoutTask.execute();
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorReportTask(this, e, appId,apiKey, "").execute();
		}
	}

	@Override
	public void openFeatureById(String featureId, String source) {
		try {
			if (!TextUtils.isEmpty(featureId)) {
				JSONObject feature_details = cartUtils.getFeatureByName(featureId);
				if(feature_details != null) {
					if (menuItems != null && menuItems.length() > 0) {

						for (int i1 = 0; i1 < menuItems.length(); i1++) {
							JSONObject jsonObject = menuItems.getJSONObject(i1);
							String feature_id = jsonObject.getString("feature_id");
							if (featureId.equals(feature_id)) {
								if (!currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
									if(menuAdapter != null) {
										menuAdapter.setSelectedPosition(i1);
									}

										if (menuItems != null && menuItems.length() > i1) {
											JSONObject _feature_details = jsonObject;
											_feature_details.put("menu_position", i1);
											openFeature(_feature_details);
										}

								} else {
									toggleDrawer(false);
								}
								break;
							}
						}

					}
				}
			}
			switch(source) {
				case "drawer":
					toggleDrawer(false);
					break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void openFeatureByAppFeatureId(String featureId, String source, ConfigModel dataToShow) {
		try {
			if (!TextUtils.isEmpty(featureId)) {
				JSONObject feature_details = cartUtils.getFeatureByAppFeatureId(featureId);
				if(feature_details != null) {
					if (menuItems != null && menuItems.length() > 0) {

						for (int i1 = 0; i1 < menuItems.length(); i1++) {
							JSONObject jsonObject = menuItems.getJSONObject(i1);
							String app_feature_id = jsonObject.getString("app_feature_id");
							if (featureId.equals(app_feature_id)) {
								if (!currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
									if(menuAdapter != null) {
										menuAdapter.setSelectedPosition(i1);
									}
										if (menuItems != null && menuItems.length() > i1) {
											JSONObject _feature_details = jsonObject;
											_feature_details.put("menu_position", i1);
											openFeature(_feature_details);
										}

								} else {
									toggleDrawer(false);
								}
								break;
							}
						}

					}
				}
			}
			switch(source) {
				case "drawer":
					toggleDrawer(false);
					break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void updateCartBadge() {
		try {
			if (localCart != null) {

				int count = CartCounter.getItemCount(localCart);
				if (count > 0) {
					cartCountView.setVisibility(View.VISIBLE);
					cartCountView.setText(String.valueOf(count));
				} else {
					cartCountView.setVisibility(View.GONE);
				}
			} else {
				cartCountView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
		}
	}

	@Override
	protected void onServiceConnected(ComponentName name, IBinder service) {
		setupMenu();
		if(TextUtils.isEmpty(AppConfig.appDetails.getCurrency())) {
			sendServiceRequest(14, null);
		}
	}

	private void handleIntentDeepLink(Intent intent) {
		try {
			SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);

			if (intent != null) {
				String target_url = "";

				if (intent.hasExtra("target_url")) {
					target_url = intent.getStringExtra("target_url");
				}
				if (intent.hasExtra("live_streaming_redirect")) {
					if (intent.getBooleanExtra("live_streaming_redirect", false)) {
						Intent i = new Intent(this, LiveStreamingListActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
					}
				}
				if (!TextUtils.isEmpty(target_url)) {

					Uri target_uri = Uri.parse(target_url);
					String productId = cartUtils.getUrlPathValue(target_url, "products");
					if (!TextUtils.isEmpty(productId)) {
						Intent productIntent = new Intent(this, ProductDetailsActivity.class);
						ProductModel item = new ProductModel();
						if (cartUtils.isShopDomain(this, target_uri.getHost())) {
							item.setProductHandle(productId);
						} else {
							item.setProduct_id(productId);
						}
						productIntent.putExtra("TAG", item);
						productIntent.putExtra("ID", 0);
						startActivity(productIntent);
						return;
					}
					String collectionId = cartUtils.getUrlPathValue(target_url, "collections");
					if (!TextUtils.isEmpty(collectionId)) {
						Intent collectionIntent = new Intent(this, ProductActivity.class);
						CategoryModel category = new CategoryModel();
						if (cartUtils.isShopDomain(this, target_uri.getHost())) {
							category.setHandle(collectionId);
						} else {
							category.setCategory_id(collectionId);
						}
						collectionIntent.putExtra(getString(R.string.categorymodel), category);

						String collectionTitle = cartUtils.getUrlQueryValue(target_url, "title");
						if (!TextUtils.isEmpty(collectionTitle))
							collectionIntent.putExtra(getString(R.string.title), collectionTitle);
						collectionIntent.putExtra("ID", category.getCategory_id());
						startActivity(collectionIntent);
						return;
					}
					if (!TextUtils.isEmpty(target_url) && target_uri != null) {
						openDeepLink(target_uri, target_url);
					}

				}
				Uri data;
				if (!TextUtils.isEmpty(AppConfig.pendingDeepLinkUrl)) {
					data = Uri.parse(AppConfig.pendingDeepLinkUrl);
					AppConfig.pendingDeepLinkUrl = "";
				} else {
					data = intent.getData();
				}

				try {
					if (LauncherActivity.isRunning) {
						if (LauncherActivity.getInstance() != null) {
							LauncherActivity.getInstance().finish();
						}
					}
				} catch (Exception e) {
					//
				}
				if (data == null) {
					String deeplink_referrer_url = sp.getString(getString(R.string.deeplink_referrer_url), "");
					Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + deeplink_referrer_url);
					if (!TextUtils.isEmpty(deeplink_referrer_url)) {
						data = Uri.parse(deeplink_referrer_url);
					}
				}
				openDeepLink(data, "");
			}
		} catch (Exception e) {
			new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
		}
	}

    public JSONObject getQueryParams(Uri linkUri) {
        JSONObject queryMap = new JSONObject();
        Set<String> queryKeys = linkUri.getQueryParameterNames();
        for (String key : queryKeys) {
            String value = linkUri.getQueryParameter(key);
            try {
                queryMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return queryMap;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 202) {
			if (data != null) {
				int data_ = data.getIntExtra("register", 0);
				if (data_ == 10) {
					updateHeaderTitle();
					if (!AppConfig.appDetails.is_preview_app()) {
						Utility utility_ = Utility.getInstance(this);
						String userId_ = utility_.getKeyValuePair("ID");
						if (!TextUtils.isEmpty(userId_)) {
							String emailId_ = utility_.getKeyValuePair("EMAIL");
							Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId_).withEmail(emailId_));
						}
					}
				}
			}
		}
		if (requestCode == 201) {
			if (data != null) {
				int data_ = data.getIntExtra("login", 0);
				if (data_ == 10) {

					updateHeaderTitle();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateHeaderTitle() {
		utility = Utility.getInstance(this);
		if (utility.IsUserLoggedIn() && (SDKUtility.getCustomer() != null)) {
			headerTitleView.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
		} else {
			headerTitleView.setText(getString(R.string.guest_title));
		}
	}

	private void updateCartDrawerLock(String featureId) {
		if (featureId.equals(getString(R.string.config_shop_cart))) {
			cartActionView.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
			cartActionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFragmentEvent(String tag, Object data) {
		try {
			switch (tag) {
				case "user_profile_page": {
					JSONObject jsonObject = cartUtils.getFeatureByName(getResources().getString(R.string.config_shop_profile));

					if (jsonObject != null) {
						String app_feature_id = jsonObject.getString("app_feature_id");
						ProfileFragment2 profileFragment = (ProfileFragment2) fragmentManager.findFragmentByTag(app_feature_id);
						if (profileFragment != null) {
							profileFragment.requestProfileUpdate();

						}
					}
				}
				break;
				case "user_profile_page_35":
				case "user_profile_page_update_address_35": {
					JSONObject jsonObject = cartUtils.getFeatureByName(getResources().getString(R.string.config_shop_profile));

					if (jsonObject != null) {
						String app_feature_id = jsonObject.getString("app_feature_id");
						ProfileFragment profileFragment = (ProfileFragment) fragmentManager.findFragmentByTag(app_feature_id);
						if (profileFragment != null) {
							profileFragment.refreshUserStatus();
						}
					}
				}
				break;
				case "user_profile_page_update_address": {
					JSONObject jsonObject = cartUtils.getFeatureByName(getResources().getString(R.string.config_shop_profile));

					if (jsonObject != null) {
						String app_feature_id = jsonObject.getString("app_feature_id");
						ProfileFragment2 profileFragment = (ProfileFragment2) fragmentManager.findFragmentByTag(app_feature_id);
						if (profileFragment != null) {
							profileFragment.requestProfileUpdate();
						}
					}
				}
			}

		} catch (Exception e) {
			//
		}
	}

	@Override
	public void onCustomEvent(String s, Bundle bundle) {
	}

	@Override
	public void onRefreshRequested() {
		notifyMenuChanged();
	}

	@Override
	public void onTaskCompleted() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResumeRefresh() {
		updateHeaderTitle();
	}


	private void resolveDeepLink(String path, JSONObject query, String source) {
		try {

				JSONObject requestParams = new JSONObject();
				if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
					requestParams.put("data", AppDetailsProvider.getInstance().getCustomerDetails(getApplicationContext(), (AddressModel) null));

				}
			requestParams.put("path", path);
			requestParams.put("query", query);

			String url = CurrencyFormatter.getInstance(this).getSetting("deeplink_script_url", R.string.deeplink_script_url) + "?store=" + AppConfig.appDetails.getMyshopify_domain();
			new JsonApiRequest(url, requestParams, null)
					.getObservable().observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(new Observer<String>() {
						@Override
						public void onSubscribe(Disposable disposable) {

						}

						@Override
						public void onNext(String response) {
							if (!TextUtils.isEmpty(response)) {
								try {
									onSuccess(new JSONObject(response));
								} catch (JSONException e) {
									// not a JSON reply: no link to open
								}
							}
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}

						public void onSuccess(JSONObject response) {
							if (response != null) {
								try {
									String js_linkType = response.has("link_type") ? response.getString("link_type") : "";
									String js_linkId = response.has("id") ? response.getString("id") : "";
									if (response.has("data")) {
										editor = preferences.edit();
										editor.putString("referral_data", response.getJSONArray("data").toString()).commit();

										long utcTime = (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000);

										editor.putLong("referral_time", utcTime).commit();
									}
									if (!TextUtils.isEmpty(js_linkType)) {
										openLinkType(MainMenuTypeSeven.this, js_linkType, js_linkId, source);
									}

								} catch (Exception e) {

								}

							}



						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openLinkType(Context context, String js_linkType, String js_linkId, String source) {
		if (!TextUtils.isEmpty(js_linkType)) {

			if (js_linkType.equalsIgnoreCase(getString(R.string.webview))) {
				try {
					JSONObject view_details = new JSONObject();
					try {
						view_details.put("feature_name", "");
						view_details.put("container_id", "4");
						view_details.put("app_details", appDetails.getAppDetails(this));
						JSONObject elements_json = new JSONObject();
						elements_json.put("webview_url", js_linkId);
						view_details.put("elements_json", elements_json);
						Intent viewIntent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);

						viewIntent.putExtra("feature_details", view_details.toString());
						startActivity(viewIntent);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				} catch (Exception e) {
					new ErrorReportTask(getApplicationContext(), e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
				}
			}

			if (js_linkType.equalsIgnoreCase(getString(R.string.external_webview))) {
				try {
					if (!TextUtils.isEmpty(js_linkId)) {
						CurrencyFormatter currencyFormatter = CurrencyFormatter.getInstance(getApplicationContext());

						String url = currencyFormatter.buildWebUrl(js_linkId);
						Uri uri = Uri.parse(url);

						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						builder.setToolbarColor(cartUtils.getThemeColor());
						builder.setShowTitle(true);
						int arrowResourceId = R.drawable.back_arrow;
						Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), arrowResourceId);
						builder.setCloseButtonIcon(arrowBitmap);
						builder.addDefaultShareMenuItem();
						CustomTabsIntent intent = builder.build();
						intent.launchUrl(context, uri);

					}
				} catch (Exception e) {
					new ErrorReportTask(getApplicationContext(), e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
				}
			} else if (js_linkType.equalsIgnoreCase("feature_link")) {
				JSONObject jsonObject = cartUtils.getFeatureByAppFeatureId(js_linkId);
				if (jsonObject != null) {
					openFeature(jsonObject);
				}
			} else if (js_linkType.equalsIgnoreCase("login")) {
				if (!MyApplication.getInstance().handleCustomLogin(MainMenuTypeSeven.this)) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("is_guest_login", false);
					intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
					startActivityForResult(intent, 201);
					overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				}
			} else if (js_linkType.equalsIgnoreCase("register")) {
				Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
				startActivityForResult(intent, 202);
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			} else if (js_linkType.equalsIgnoreCase("products")) {
				Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductDetailsActivity.class);
				ProductModel productModel = new ProductModel();
				productModel.setProduct_id(js_linkId);
				productIntent.putExtra("TAG", productModel);
				productIntent.putExtra("ID", 0);
				startActivity(productIntent);
			} else if (js_linkType.equalsIgnoreCase("collections")) {

				Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductActivity.class);
				CategoryModel categoryModel = new CategoryModel();
				categoryModel.setCategory_id(js_linkId);
				productIntent.putExtra(getString(R.string.categorymodel), categoryModel);
				if (!TextUtils.isEmpty(source)) {
					productIntent.putExtra(getString(R.string.title), source);
				}
				productIntent.putExtra("ID", js_linkId);
				startActivity(productIntent);
			}

			((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

		}
	}

	private void handleDeferredDeepLink(Map<String, String> params) {
		try {
			if (params != null && params.size() > 0) {
				if (params.containsKey("feature_link")) {
					String featureId = params.get("feature_link");
					if (!TextUtils.isEmpty(featureId)) {
						if (menuItems != null && menuItems.length() > 0) {
							for (int i1 = 0; i1 < menuItems.length(); i1++) {
								JSONObject jsonObject = menuItems.getJSONObject(i1);
								String app_feature_id = jsonObject.getString("app_feature_id");
								if (featureId.equals(app_feature_id)) {
									if (!currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
										if(menuAdapter != null) {
											menuAdapter.setSelectedPosition(i1);
										}
										currentAppFeatureId = featureId;
										if (menuItems != null && menuItems.length() > i1) {
											JSONObject _feature_details = jsonObject;
											_feature_details.put("menu_position", i1);
											openFeature(_feature_details);
										}
									} else {
										toggleDrawer(false);
									}
									break;
								}
							}
						}
					}
				} else if (params.containsKey("webview") && !TextUtils.isEmpty(params.get("webview"))) {
					JSONObject view_details = new JSONObject();
					view_details.put("feature_name", " ");
					view_details.put("container_id", "4");
					view_details.put("is_deeplink", true);
					JSONObject elements_json = new JSONObject();
					elements_json.put("webview_url", params.get("webview"));
					view_details.put("elements_json", elements_json);
					Intent viewIntent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);

					viewIntent.putExtra("feature_details", view_details.toString());
					startActivity(viewIntent);
				} else {
					String deep_link_value = params.get("deep_link_value");
					openDeepLinkValue(deep_link_value);
				}
			}
		} catch (Exception e) {

		}
	}

	private void openDeepLinkValue(String deep_link_value) {
		if (!TextUtils.isEmpty(deep_link_value)) {
			String pid = cartUtils.getUrlPathValue(deep_link_value, "products");
			if (!TextUtils.isEmpty(pid)) {
				Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductDetailsActivity.class);
				ProductModel product = new ProductModel();
				if (deep_link_value.contains(getString(R.string.deep_link_shop_domain))) {
					product.setProductHandle(pid);
				} else {
					product.setProduct_id(pid);
				}
				productIntent.putExtra("TAG", product);
				productIntent.putExtra("ID", 0);
				startActivity(productIntent);
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

			} else {
				String cid = cartUtils.getUrlPathValue(deep_link_value, "collections");
				if (!TextUtils.isEmpty(cid)) {
					Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductActivity.class);
					CategoryModel categoryModel = new CategoryModel();
					if (deep_link_value.contains(getString(R.string.deep_link_shop_domain))) {
						categoryModel.setHandle(cid);
					} else {
						categoryModel.setCategory_id(cid);
					}
					productIntent.putExtra(getString(R.string.categorymodel), categoryModel);
					String title = cartUtils.getUrlQueryValue(deep_link_value, "title");
					if (!TextUtils.isEmpty(title))
						productIntent.putExtra(getString(R.string.title), title);
					productIntent.putExtra("ID", categoryModel.getCategory_id());
					startActivity(productIntent);
					overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				} else {
					Uri uri = Uri.parse(deep_link_value);
					if (uri != null) {
						openDeepLink(uri, deep_link_value);
					}
				}
			}
		}
	}

	private void handleDynamicLink(Intent intent) {
		FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
			@Override
			public void onSuccess(PendingDynamicLinkData data) {
				Uri deeplink = null;
				if (data != null) {
					deeplink = data.getLink();
				}
				if (deeplink != null) {
					if (TextUtils.isEmpty(AppConfig.lastDynamicLink)) {
						AppConfig.lastDynamicLink = deeplink.toString();
						if (ProductActivity.enabled) {
							if (ProductActivity.getInstance() != null) {
								ProductActivity.getInstance().finish();
							}
						}
						openDeepLink(deeplink, "");
					} else if (!AppConfig.lastDynamicLink.equalsIgnoreCase(deeplink.toString())) {
						if (ProductActivity.enabled) {
							if (ProductActivity.getInstance() != null) {
								ProductActivity.getInstance().finish();
							}
						}
						if (ProductDetailsActivity.isActive) {
							if (ProductDetailsActivity.getInstance() != null) {
								ProductDetailsActivity.getInstance().finish();
							}
						}
						openDeepLink(deeplink, "");
					}
				}

			}
		})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
					}
				});
	}

	private void openDeepLink(Uri deeplink, String source) {
		if (deeplink != null) {
			try {
			String url_ = deeplink.toString();

			boolean is_non_shop_url = false;
			if (!TextUtils.isEmpty(url_) && AppConfig.LanguageSettings.enabled && (AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getCountry_code()))) {
				if (AppConfig.LanguageSettings.enabled && !TextUtils.isEmpty("YOUR_LANGUAGE_JSON_HERE")) {
					Utility utility_ = Utility.getInstance(this);
					boolean is_default_language_url = false;
					JSONObject language_json_object = null;
					try {
						// a link to a language's home page opens the profile feature
						JSONObject _langugae_json = new JSONObject("YOUR_LANGUAGE_JSON_HERE");
						if (!_langugae_json.isNull("languages")) {
							JSONArray langugaes = _langugae_json.getJSONArray("languages");
							if (langugaes.length() > 0) {
								for (int i = 0; i < langugaes.length(); i++) {
									JSONObject language_json = langugaes.getJSONObject(i);
									if (language_json.has("value")) {
										String original_url = "https://" + utility_.getShop_url() + "/" + language_json.getString("value") + "/";
										String original_url_2 = "https://" + utility_.getShop_url() + "/" + language_json.getString("value");
										if (original_url.equals(url_) || original_url_2.equals(url_)) {
											is_default_language_url = true;
											language_json_object = language_json;
											break;
										}
									}
								}
							}
						}
					} catch (Exception exception) {
						//
					}
					if (is_default_language_url) {

						try {
								String app_feature_id = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
								if (!TextUtils.isEmpty(app_feature_id)) {
									if (language_json_object != null) {
										if (this.menuItems != null && this.menuItems.length() > 0) {
											for (int i1 = 0; i1 < this.menuItems.length(); i1++) {
												JSONObject jsonObject = this.menuItems.getJSONObject(i1);
												String feature_id = jsonObject.getString("app_feature_id");
												if (app_feature_id.equals(feature_id)) {
													if (!this.currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
														if(menuAdapter != null) {
															menuAdapter.setSelectedPosition(i1);
														}
														this.currentAppFeatureId = app_feature_id;
														if (this.menuItems != null && this.menuItems.length() > i1) {
															JSONObject _feature_details = jsonObject;
															_feature_details.put("menu_position", i1);
															openFeature(_feature_details);
														}
													} else {
														toggleDrawer(false);
													}
													break;
												}
											}
										}
									}

								}
						} catch (Exception e) {
							//
						}
					} else {
						is_non_shop_url = true;
					}

				} else {
					is_non_shop_url = true;
				}
			} else {
				is_non_shop_url = true;
			}

			if (is_non_shop_url) {
						Uri _uri = deeplink;
						SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
						Logger.log("Deeplinking", "Deeplinking url = " + _uri.toString());

						List<String> pathSegments = _uri.getPathSegments();
						String lastPath = _uri.getLastPathSegment();
						String path = _uri.getPath();
						String query = _uri.getQuery();
						JSONObject query_params = getQueryParams(_uri);
						String queryTitle = _uri.getQueryParameter("title");
						if (pathSegments != null) {
							if (pathSegments != null && pathSegments.size() > 0) {
								String is_nd_pair = "";
								String collection_or_page_handle = "";
								for (int loop = 0; loop < pathSegments.size(); loop++) {
									// a leading "home" segment is skipped
									if (loop != 0 || !pathSegments.get(loop).contains("home")) {
										if (pathSegments.get(loop).contains("products") || pathSegments.get(loop).contains("collections") || pathSegments.get(loop).contains("pages") ||
												pathSegments.get(loop).contains("policies") || pathSegments.get(loop).contains("account") || pathSegments.get(loop).contains("cart") || pathSegments.get(loop).contains("blogs") || pathSegments.get(loop).contains("search") || pathSegments.get(loop).contains("live") || pathSegments.get(loop).contains("orders") || pathSegments.get(loop).contains("wishlist")) {
											is_nd_pair = pathSegments.get(loop);
										} else {
											collection_or_page_handle = pathSegments.get(loop);
										}
									}
								}
								//is_nd_pair is in case of /products/pants
								if (!TextUtils.isEmpty(is_nd_pair) && !TextUtils.isEmpty(collection_or_page_handle)) {
									SharedPreferences.Editor mEditor = sharedPreferences.edit();
									if (is_nd_pair.contains("products")) {
										Intent productIntent = new Intent(this, ProductDetailsActivity.class);
										ProductModel product = new ProductModel();
										if (cartUtils.isShopDomain(this, _uri.getHost())) {
											product.setProductHandle(collection_or_page_handle);
										} else {
											product.setProduct_id(collection_or_page_handle);
										}
										productIntent.putExtra("TAG", product);
										productIntent.putExtra("ID", 0);
										startActivity(productIntent);
										mEditor.putString(getString(R.string.deeplink_referrer_url), "").commit();

									} else if (is_nd_pair.contains("collections")) {
										Intent productIntent = new Intent(this, ProductActivity.class);
										CategoryModel categoryModel = new CategoryModel();
										if (cartUtils.isShopDomain(this, _uri.getHost())) {
											categoryModel.setHandle(collection_or_page_handle);
										} else {
											categoryModel.setCategory_id(collection_or_page_handle);
										}
										productIntent.putExtra(getString(R.string.categorymodel), categoryModel);
										if (!TextUtils.isEmpty(queryTitle)) {
											productIntent.putExtra(getString(R.string.title), queryTitle);
										}
										productIntent.putExtra("ID", collection_or_page_handle);
										startActivity(productIntent);
										mEditor.putString(getString(R.string.deeplink_referrer_url), "").commit();

									} else if (!is_nd_pair.contains("pages") && !is_nd_pair.contains("blogs") && !is_nd_pair.contains("orders") && !is_nd_pair.contains("search-results")) {

										if (!TextUtils.isEmpty(is_nd_pair) && is_nd_pair.contains("live")) {
											startActivity(new Intent(getApplicationContext(), LiveStreamingListActivity.class));
											overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
										} else if (is_nd_pair.contains("policies")) {
											JSONObject view_details = new JSONObject();
											view_details.put("feature_name", " ");
											view_details.put("container_id", "4");
											view_details.put("app_details", appDetails.getAppDetails(this));
											view_details.put("is_deeplink", true);
											JSONObject elements_json = new JSONObject();
											elements_json.put("webview_url", _uri.toString());
											view_details.put("elements_json", elements_json);
											Intent viewIntent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
											viewIntent.putExtra("feature_details", view_details.toString());
											startActivity(viewIntent);
										} else if (is_nd_pair.contains("account")) {
											try {
												if (!TextUtils.isEmpty(collection_or_page_handle)) {
													if (collection_or_page_handle.equalsIgnoreCase("login")) {
														if (Utility.getInstance(this).IsUserLoggedIn() && (SDKUtility.getCustomer() != null)) {

															String app_feature_id2 = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
															if (!TextUtils.isEmpty(app_feature_id2)) {
																if (query_params != null) {
																	if (this.menuItems != null && this.menuItems.length() > 0) {
																		for (int i1 = 0; i1 < this.menuItems.length(); i1++) {
																			JSONObject jsonObject = this.menuItems.getJSONObject(i1);
																			String feature_id = jsonObject.getString("app_feature_id");
																			if (app_feature_id2.equals(feature_id)) {
																				if (!this.currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
																					if (menuAdapter != null) {
																						menuAdapter.setSelectedPosition(i1);
																					}
																					this.currentAppFeatureId = app_feature_id2;
																					if (this.menuItems != null && this.menuItems.length() > i1) {
																						JSONObject _feature_details = jsonObject;
																						_feature_details.put("menu_position", i1);
																						openFeature(_feature_details);
																					}
																				} else {
																					toggleDrawer(false);
																				}
																				break;
																			}
																		}
																	}
																}
															}
														} else {
															if (!MyApplication.getInstance().handleCustomLogin(this)) {
																Intent intent = new Intent(this, LoginActivity.class);
																intent.putExtra("app_id", ErrorConstants.appId);
																intent.putExtra("api_key", ErrorConstants.apiKey);
																intent.putExtra("is_guest_login", false);
																startActivity(intent);
															}
														}
													} else if (collection_or_page_handle.equalsIgnoreCase("register")) {
														if (Utility.getInstance(this).IsUserLoggedIn() && (SDKUtility.getCustomer() != null)) {
															String app_feature_id2 = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
															if (!TextUtils.isEmpty(app_feature_id2)) {
																if (query_params != null) {
																	if (this.menuItems != null && this.menuItems.length() > 0) {
																		for (int i1 = 0; i1 < this.menuItems.length(); i1++) {
																			JSONObject jsonObject = this.menuItems.getJSONObject(i1);
																			String feature_id = jsonObject.getString("app_feature_id");
																			if (app_feature_id2.equals(feature_id)) {
																				if (!this.currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
																					if (menuAdapter != null) {
																						menuAdapter.setSelectedPosition(i1);
																					}
																					this.currentAppFeatureId = app_feature_id2;
																					if (this.menuItems != null && this.menuItems.length() > i1) {
																						JSONObject _feature_details = jsonObject;
																						_feature_details.put("menu_position", i1);
																						openFeature(_feature_details);
																					}
																				} else {
																					toggleDrawer(false);
																				}
																				break;
																			}
																		}
																	}
																}
															}

														} else {
															Intent intent = new Intent(this, LoginRegisterActivity.class);
															startActivity(intent);
														}
													}
												}
											} catch (Exception e) {

											}
										} else if (!TextUtils.isEmpty(is_nd_pair) && is_nd_pair.contains("wishlist")) {
											openWishlist();
										}
									} else {

										if (!TextUtils.isEmpty(path) && path.contains("search-results")) {
											String search_key = "";
											if (query != null) {
												search_key = _uri.getQueryParameter("q") != null ? _uri.getQueryParameter("q") : query.replaceAll("q=", "");
											} else {
												search_key = lastPath;
											}
											JSONObject view_details = new JSONObject();
											view_details.put("feature_name", getString(R.string.tag_analytics_search));
											view_details.put("container_id", "CONTAINER_SEARCH");
											view_details.put("feature_name", getString(R.string.search));

											view_details.put("search_key", search_key);
											view_details.put("is_deeplink", true);

											Intent viewIntent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
											viewIntent.putExtra("feature_details", view_details.toString());
											startActivity(viewIntent);
											overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
										} else if (!TextUtils.isEmpty(path) && path.contains("orders")) {
											if (Utility.getInstance(this).IsUserLoggedIn() && (SDKUtility.getCustomer() != null)) {

												Intent intent = new Intent(this, TrackOrderActivity.class);
												startActivity(intent);
												overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
											} else {
												if (!MyApplication.getInstance().handleCustomLogin(this)) {
													AnalyticsTracker.trackLoginRedirect(this);
													Intent intent = new Intent(this, LoginActivity.class);
													intent.putExtra("app_id", ErrorConstants.appId);
													intent.putExtra("api_key", ErrorConstants.apiKey);
													intent.putExtra("is_guest_login", false);
													startActivity(intent);
												}
											}
										} else if (!TextUtils.isEmpty(path) && path.contains("live")) {
											Intent i = new Intent(getApplicationContext(), LiveStreamingListActivity.class);
											startActivity(i);
											overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
										} else if (!TextUtils.isEmpty(path) && path.contains("wishlist")) {
											openWishlist();
										} else {
											JSONObject view_details = new JSONObject();
											view_details.put("feature_name", " ");
											view_details.put("container_id", "4");
											view_details.put("app_details", appDetails.getAppDetails(this));
											view_details.put("is_deeplink", true);
											JSONObject elements_json = new JSONObject();
											elements_json.put("webview_url", _uri.toString());
											view_details.put("elements_json", elements_json);
											Intent viewIntent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);

											viewIntent.putExtra("feature_details", view_details.toString());
											startActivity(viewIntent);
										}
									}
								} else if (!TextUtils.isEmpty(is_nd_pair)) {  // Like /search /cart /account
									if (!TextUtils.isEmpty(is_nd_pair) && is_nd_pair.contains("wishlist")) {
										openWishlist();
									} else {
										if (is_nd_pair.contains("cart")) {

											String app_feature_id2 = cartUtils.getFeatureByName(getString(R.string.config_shop_cart)).getString("app_feature_id");
											if (!TextUtils.isEmpty(app_feature_id2)) {
												if (query_params != null) {
													if (this.menuItems != null && this.menuItems.length() > 0) {
														for (int i1 = 0; i1 < this.menuItems.length(); i1++) {
															JSONObject jsonObject = this.menuItems.getJSONObject(i1);
															String feature_id = jsonObject.getString("app_feature_id");
															if (app_feature_id2.equals(feature_id)) {
																if (!this.currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
																	if (menuAdapter != null) {
																		menuAdapter.setSelectedPosition(i1);
																	}
																	this.currentAppFeatureId = app_feature_id2;
																	if (this.menuItems != null && this.menuItems.length() > i1) {
																		JSONObject _feature_details = jsonObject;
																		_feature_details.put("menu_position", i1);
																		openFeature(_feature_details);
																	}
																} else {
																	toggleDrawer(false);
																}
																break;
															}
														}
													}
												}
											}
										} else if (is_nd_pair.contains("account")) {

											String app_feature_id2 = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
											if (!TextUtils.isEmpty(app_feature_id2)) {
												if (query_params != null) {
													if (this.menuItems != null && this.menuItems.length() > 0) {
														for (int i1 = 0; i1 < this.menuItems.length(); i1++) {
															JSONObject jsonObject = this.menuItems.getJSONObject(i1);
															String feature_id = jsonObject.getString("app_feature_id");
															if (app_feature_id2.equals(feature_id)) {
																if (!this.currentAppFeatureId.equals(jsonObject.getString("app_feature_id"))) {
																	if (menuAdapter != null) {
																		menuAdapter.setSelectedPosition(i1);
																	}
																	this.currentAppFeatureId = app_feature_id2;
																	if (this.menuItems != null && this.menuItems.length() > i1) {
																		JSONObject _feature_details = jsonObject;
																		_feature_details.put("menu_position", i1);
																		openFeature(_feature_details);
																	}
																} else {
																	toggleDrawer(false);
																}
																break;
															}
														}
													}
												}
											}
										} else if ((!TextUtils.isEmpty(is_nd_pair) && is_nd_pair.equalsIgnoreCase("search"))
												|| is_nd_pair.equalsIgnoreCase("search-results")) {
											String search_key = "";
											if (query != null) {
												search_key = _uri.getQueryParameter("q") != null ? _uri.getQueryParameter("q") : query.replaceAll("q=", "");
											} else {
												if (lastPath.equalsIgnoreCase("search")) {
													search_key = query;
												} else {
													search_key = lastPath;
												}
											}
											JSONObject view_details = new JSONObject();
											view_details.put("feature_name", getString(R.string.tag_analytics_search));
											view_details.put("container_id", "CONTAINER_SEARCH");
											view_details.put("feature_name", getString(R.string.search));

											view_details.put("search_key", search_key);
											view_details.put("is_deeplink", true);

											Intent viewIntent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
											viewIntent.putExtra("feature_details", view_details.toString());
											startActivity(viewIntent);
											overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
										}
									}

								} else {
									resolveDeepLink(path, query_params, queryTitle);
								}
							} else if (!TextUtils.isEmpty(source)) {
								Uri text_url = Uri.parse(source);
								CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
								builder.setToolbarColor(cartUtils.getThemeColor());
								builder.setShowTitle(true);
								int arrowResourceId = R.drawable.back_arrow;
								Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), arrowResourceId);
								builder.setCloseButtonIcon(arrowBitmap);
								builder.addDefaultShareMenuItem();
								CustomTabsIntent intent = builder.build();
								intent.launchUrl(this, text_url);
								overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
							}
						}

			}

			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onFragmentResult(Bundle bundle) {
		Fragment fragment = currentFragment;
		if (fragment != null) {
			if (fragment instanceof SearchFragment) {
				((SearchFragment) fragment).addItemFromBundle(bundle);
			} else if (fragment instanceof HomeLayoutFragment) {
				((HomeLayoutFragment) fragment).onBundleReceived(bundle);
			} else if (fragment instanceof FavoritesFragment) {
				((FavoritesFragment) fragment).handleAddToCartResponse(bundle);
			} else if (fragment instanceof ProfileFragment2) {
				((ProfileFragment2) fragment).handleAddToCartResult(bundle);
			}
		}
	}


	public int getMenuIndex(String app_feature_id) {
		int iIndex = -1;
		try {
			JSONArray jsonMenuArray = cartUtils.getMenuItems();
			for (int iCount = 0; iCount < jsonMenuArray.length(); iCount++) {
				JSONObject jsonObject = jsonMenuArray.getJSONObject(iCount);
				if (jsonObject.has("feature_id")) {
					String featureId = jsonObject.getString("feature_id");
					if (app_feature_id.equalsIgnoreCase(featureId)) {
						return iCount;
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
		}
		return iIndex;
	}

	public void openWishlist() {
		try {
			JSONObject jsonObject = cartUtils.getFeatureByName(getString(R.string.config_shop_fav));
			String app_feature_id = "";
			String feature_name = "";
			boolean is_open = false;
			if (jsonObject != null) {
				app_feature_id = jsonObject.getString("app_feature_id");
				feature_name = (jsonObject.has("feature_name")) ? jsonObject.getString("feature_name") : "";
				is_open = cartUtils.shouldOpenSeparately(app_feature_id);
			}
			if (TextUtils.isEmpty(feature_name)) {
				feature_name =  getString(R.string.label_favorite);
			}
			if (!is_open) {
				// open it from the menu when it is listed there, otherwise in its own container
				if (getMenuIndex(getResources().getString(R.string.config_shop_fav)) != -1) {
					if (!TextUtils.isEmpty(app_feature_id)) {
						if (jsonObject != null) {
							if (menuItems != null && menuItems.length() > 0) {

								for (int i1 = 0; i1 < menuItems.length(); i1++) {
									JSONObject jsonObject1 = menuItems.getJSONObject(i1);
									String app_feature_id1 = jsonObject1.getString("app_feature_id");
									if (app_feature_id.equals(app_feature_id1)) {
										if (!currentAppFeatureId.equals(jsonObject1.getString("app_feature_id"))) {
											if(menuAdapter != null) {
												menuAdapter.setSelectedPosition(i1);
											}
											currentAppFeatureId = app_feature_id;
												if (menuItems != null && menuItems.length() > i1) {
													JSONObject _feature_details = jsonObject1;
													_feature_details.put("menu_position", i1);
													openFeature(_feature_details);
												}

										} else {
											toggleDrawer(false);
										}
										break;
									}
								}

							}
						}
					}
				} else {
					is_open = true;
				}
			}


			if (is_open) {
				JSONObject view_details = new JSONObject();
				view_details.put("feature_name", feature_name);
				view_details.put("container_id", "6");
				view_details.put("favourite", true);
				Intent viewIntent = new Intent(this, MainActivityContainer.class);
				viewIntent.putExtra("feature_details", view_details.toString());
				startActivity(viewIntent);
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}

		} catch (Exception e) {
		}
	}

	public static MainMenuTypeSeven getInstance() {
		return instance;
	}

}

package ecommerce.plobalapps.preview.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;

public class CartFragment2 extends BaseFragment {
	private int currentSection = -1;
	private LayoutInflater inflater = null;
	float cartTotal;
	float paymentAmount;
	float touchSlop;
	private Button checkoutButton;
	View.OnClickListener itemClickListener;
	private LinearLayout formFieldsContainer, aboveTotalContainer, belowTotalContainer;
	private ArrayList<IntegrationsModel> integrations, relatedIntegrations;
	private boolean expandProducts;
	private LinearLayout footerIntegrationLayout;
	private DotProgressBar progressBar;
	private RelativeLayout loadingOverlay;
	private RecyclerView cartRecyclerView = null;
	private View emptyView = null;
	private static Bundle savedRecyclerState;
	private ArrayList<IntegrationsModel> observedIntegrations;
	private ArrayList<String> integrationIds;
	private HashMap<String, Boolean> flagMap;
	private String syncToken;

	private void handleIntegrationResponse(Message msg) {
		try {
			Bundle bundle = msg.getData();
			boolean status = bundle.getBoolean("REQUEST_STATUS");
			if (bundle.containsKey(getString(R.string.type))) {
				String type = bundle.getString(getString(R.string.type));
				switch (type) {
					case "Upsell":
					case "CrossSell":
					case "BoughtTogether":
					case "Related":
						IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
						View itemView2 = (View) integrationsModel.getDetailsObject();
						RelativeLayout horizontal_scroll_products_progressbar_relativelayout = (RelativeLayout) itemView2.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
						horizontal_scroll_products_progressbar_relativelayout.setVisibility(View.GONE);
						if (status) {
							ArrayList signUpViewModelArrayList = bundle.getParcelableArrayList(getString(R.string.list));
							RelativeLayout horizontal_scroll_products_relativeLayout = (RelativeLayout) itemView2.findViewById(R.id.horizontal_scroll_products_relativeLayout);
							horizontal_scroll_products_relativeLayout.setVisibility(View.VISIBLE);
							RecyclerView horizontalRecyclerView = (RecyclerView) itemView2.findViewById(R.id.horizontal_scroll_products_recyclerView);
							LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
							horizontalRecyclerView.setLayoutManager(linearLayoutManager);
							horizontalRecyclerView.setHasFixedSize(true);
							ProductListAdapter productListAdapter = new ProductListAdapter(context.getApplicationContext(), signUpViewModelArrayList, type, getString(R.string.tag_analytics_cart), null, false);
							horizontalRecyclerView.setAdapter(productListAdapter);
							if (expandProducts) {
								refreshProducts(signUpViewModelArrayList, productListAdapter);
							}

						} else {
							footerIntegrationLayout.removeView(itemView2);
						}

						break;
					case "local_delivery":
						if (status) {
							renderFormFields();
						} else {
							if (networkChecker.isConnected()) {
								renderFormFields();
							} else {
								showMessage(bundle.getString(getString(R.string.check_internet)));
							}
						}

						break;
				}
			} else if (bundle.containsKey(getString(R.string.message))) {

				showMessage(bundle.getString(getString(R.string.message)));
			}

		} catch (Exception e) {

		}
	}

	private void restoreRecyclerState() {
		if (savedRecyclerState != null) {
			Parcelable state = savedRecyclerState.getParcelable("recycler_state");
			cartRecyclerView.getLayoutManager().onRestoreInstanceState(state);
		}
	}

	private void saveRecyclerState() {
		savedRecyclerState = new Bundle();
		Parcelable state = cartRecyclerView.getLayoutManager().onSaveInstanceState();
		savedRecyclerState.putParcelable("recycler_state", state);
	}

	private void handleLoginStatus(Message msg) {
		try {
			Bundle bundle = msg.getData();
			boolean status = bundle.getBoolean("REQUEST_STATUS");
			if (bundle.containsKey("TAG")) {
				String tag = bundle.getString("TAG");
				if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
					if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
						if (networkChecker.isConnected()) {
							progressBar.setVisibility(View.VISIBLE);
							loadingOverlay.setVisibility(View.VISIBLE);
							loadingOverlay.setBackgroundColor(0);
						} else {
							showMessage(getString(R.string.check_internet));
						}
					} else {
						if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
							Intent loginIntent = new Intent(context, LoginActivity.class);
							loginIntent.putExtra("payment_amount", paymentAmount);
							loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
							startActivityForResult(loginIntent, 303);
							getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						}
					}

				}
			}
		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_CODE, ErrorConstants.ERROR_TYPE, this.getClass().getSimpleName()).execute();
		}
	}

	private void handleCouponResponse(Message msg) {
		try {
			if (isAdded()) {
				Bundle bundle = msg.getData();
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				boolean is_mannual = bundle.getBoolean("remove_coupon_code");
				if (bundle.containsKey("TAG")) {
					String tag = bundle.getString("TAG");
					if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
						progressBar.setVisibility(View.GONE);
						loadingOverlay.setVisibility(View.GONE);
						if (!status) {
							showMessage(bundle.getString(getString(R.string.message)));
						}
					} else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {
						if (status) {

						}
					}
				}
			} else {
				progressBar.setVisibility(View.GONE);
				loadingOverlay.setVisibility(View.GONE);
			}
			ensureSavedState();

		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_CODE, ErrorConstants.ERROR_TYPE, this.getClass().getSimpleName()).execute();
		}
	}

	private void handleCartOrderDetails(Message msg) {
		if (isAdded()) {
			try {
				Bundle bundle = msg.getData();
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				cartRecyclerView.setVisibility(View.VISIBLE);
				if (status && bundle.containsKey(getString(R.string.cart_order_details))) {

					boolean cart_order_details = bundle.getBoolean(getString(R.string.cart_order_details));
					Bundle bundle1 = new Bundle();
					bundle1.putString("TAG", getResources().getString(R.string.list));
					sendMessageToActivity(27, bundle1);

				}
			} catch (Exception e) {
				new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_CODE, ErrorConstants.ERROR_TYPE, this.getClass().getSimpleName()).execute();
			}
		}
	}

	public void renderFormFields() {
		formFieldsContainer.removeAllViews();
		try {
			for (int i = 0; i < integrations.size(); i++) {
				final IntegrationsModel integrationsModel = integrations.get(i);
				String type = integrationsModel.getType();
				View v = null;
				switch (type) {
					case "local_delivery":
						v = buildLocalDeliveryView(integrationsModel);
						break;
					case "note":
						v = inflater.inflate(R.layout.ui_material_midtext, null);
						final EditText text = (EditText) v.findViewById(R.id.ui_Material_midText_EditText);
						text.setHint(integrationsModel.getLabel());
						text.setText(integrationsModel.getValue());
						TextInputLayout layout = (TextInputLayout) v.findViewById(R.id.ui_Material_midText_TextInputLayout);
						text.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (!TextUtils.isEmpty(layout.getError())) {
									layout.setErrorEnabled(false);
									layout.setError(null);
								}
								integrationsModel.setValue(s.toString());
							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});
						// Lets the note field scroll inside the scrolling parent while focused
						text.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (text.hasFocus()) {
									v.getParent().requestDisallowInterceptTouchEvent(true);
									switch (event.getAction() & MotionEvent.ACTION_MASK) {
										case MotionEvent.ACTION_SCROLL:
											v.getParent().requestDisallowInterceptTouchEvent(false);
											return true;
									}
								}
								return false;
							}
						});
						break;
					case "text":
						TextView label = new TextView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
						label.setLayoutParams(params);
						label.setText(Html.fromHtml(integrationsModel.getLabel()));
						int maxLines = (int) integrationsModel.getDetailsObject();
						if (maxLines > 0)
							truncateTextView(label, maxLines, getString(R.string.view_more), integrationsModel.getLabel(), maxLines);
						v = label;
						break;
					case "checkbox":
						v = inflater.inflate(R.layout.ui_checkbox, null);
						final CheckBox checkBox = (CheckBox) v.findViewById(R.id.ui_checkbox);
						final TextView textView = (TextView) v.findViewById(R.id.ui_checkbox_textView);
						RelativeLayout ui_checkbox_relativeLayout = (RelativeLayout) v.findViewById(R.id.ui_checkbox_relative);
						textView.setText(Html.fromHtml(integrationsModel.getLabel()));
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						if (!TextUtils.isEmpty(integrationsModel.getValue()))
							checkBox.setChecked(true);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									if (!TextUtils.isEmpty(integrationsModel.getDefault_values()))
										integrationsModel.setValue(integrationsModel.getDefault_values());
									else {
										integrationsModel.setValue("DO_NOT_TRACK");
									}

								} else {
									integrationsModel.setValue("");
								}
							}
						});
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkBox.setChecked(!checkBox.isChecked());
							}
						});
						break;

				}
				if (v != null) {
					v.setTag(integrationsModel);
					formFieldsContainer.addView(v);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void renderWebIntegrations() {
		belowTotalContainer.removeAllViews();
		aboveTotalContainer.removeAllViews();
		try {
			for (int i = 0; i < relatedIntegrations.size(); i++) {
				final IntegrationsModel integrationsModel = relatedIntegrations.get(i);
				String type = integrationsModel.getType();
				View v = null;
				switch (type) {
					case "webview":
						v = inflater.inflate(R.layout.webview_integrations, null);
						DotProgressBar dotProgressBar = v.findViewById(R.id.webview_1_progressBar);
						WebView webView = v.findViewById(R.id.webview_1_webview);
						dotProgressBar.setVisibility(View.GONE);
						webView.setWebViewClient(new WebViewClient());
						webView.getSettings().setJavaScriptEnabled(true);
						WebView.setWebContentsDebuggingEnabled(true);
						webView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");
						String versonName = "";
						if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
							versonName = integrationsModel.getVersion();
						}
						String webviewContent = "";
						if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
							String Id = integrationsModel.getIntegration_id();
							webviewContent = preferences.getString("cart_webviews" + Id + versonName, "");
						}

						if (TextUtils.isEmpty(webviewContent)) {
							webView.loadUrl(integrationsModel.getValue());
						} else {
							webView.loadDataWithBaseURL(integrationsModel.getValue(), webviewContent,
									"text/html; charset=UTF-8", null, null);
						}
						ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
						JSONObject jsonObject = new JSONObject();
						if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
							if (!observedIntegrations.contains(integrationsModel)) {
								observedIntegrations.add(integrationsModel);
							}
						}
						integrationsModel.setDetailsObject(v);
						if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && integrationIds.contains(integrationsModel.getIntegration_id())) {
							checkoutButton.setVisibility(View.GONE);
							flagMap.put(integrationsModel.getIntegration_id(), false);
						}
						webView.setWebViewClient(new WebViewClient() {
							public void onPageFinished(WebView view, String url) {
								sendEventToWebViews("onload");
								if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && integrationIds.contains(integrationsModel.getIntegration_id())) {
									flagMap.put(integrationsModel.getIntegration_id(), true);
									updateProgressState();
								}
							}

							public boolean shouldOverrideUrlLoading(WebView view, String url) {

								return false;
							}
						});
						break;

				}
				if (v != null) {
					if (integrationsModel.getPosition().equalsIgnoreCase("above_total_view")) {
						v.setTag(integrationsModel);
						aboveTotalContainer.setVisibility(View.VISIBLE);
						aboveTotalContainer.addView(v);
					} else {
						v.setTag(integrationsModel);
						belowTotalContainer.setVisibility(View.VISIBLE);
						belowTotalContainer.addView(v);
					}

				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

}

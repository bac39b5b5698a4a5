package ecommerce.plobalapps.preview.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.ApiTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;

public class CartFragment extends BaseFragment implements ActivityCallbacks
{

	private int lastIndex = -1;
	private int itemCount = 0;
	private ArrayList<ShoppingCartItem> cartItems = null;
	private CartAdapter cartAdapter = null;
	private RecyclerView cartRecyclerView = null;
	private View rootView = null;
	private View rootView2 = null;
	float subtotal, paymentAmount, discountAmount;
	private DotProgressBar progressBar;
	private String cartValidResult;
	private boolean buyNowMode;
	boolean discountApplied;
	private String cartId;
	private String cartType;
	private FragmentCommunication fragmentCommunication;
	private HashMap<String, String> orderAttributes;
	private ArrayList<IntegrationsModel> integrations2;
	private RelativeLayout loadingOverlay;
	SDKUtility sdkUtility;
	PreferenceStore analyticsHelper;
	private boolean cartInvalid;
	private boolean cartRequestSent;
	private boolean isWebview;
	private boolean fromPlaceOrder;
	private boolean cartCheckPending;
	private boolean isFromMainActivityContainer;
	private LinearLayout footerLayout;
	private LinearLayout aboveTotalContainer;

	// Opens the item dialog for the cart position stored in the clicked view's tag.
	class CartItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The tag must be an Integer, since another type throws ClassCastException. A null or
			// negative tag opens nothing.
			Integer position = (Integer) view.getTag();
			if (position != null && position >= 0) {
				new CartItemDialog(CartFragment.this, position).show();
			}
		}
	}

	/**
	 * Try again navigates with the view-type ID and shows the overlay with a transparent
	 * background. Close only dismisses.
	 */
	private void showCustomerDetailFailDialog() {
		androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
				new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.customer_account_detail_fail))
				.setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							Bundle bundle = new Bundle();
							bundle.putString("ID", getString(R.string.get_view_type));
							navigateTo(16, bundle);
							loadingOverlay.setVisibility(View.VISIBLE);
							loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
						} catch (Exception e) {
							new ErrorReportTask(getActivity(), e, ErrorConstants
									.EXCEPTION_STRING, ErrorConstants.FILE_LOG, getClass().getSimpleName()).execute();
						}
					}
				})
				.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
		// Not cancelable, so one of the two buttons must be chosen.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Any exception in these branches is reported through ErrorReportTask rather than thrown.
	 * Unlisted request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		try {
			AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
			switch (requestCode) {
				case 201:

					if (data != null) {
						// A "login" extra of 10 takes priority; when it is present the cartValid
						// extra is not read.
						if (data.getIntExtra("login", 0) == 10) {
							if (networkChecker.isConnected()) {
								if (!TextUtils.isEmpty(cartId)) {
									refreshDiscount(true);
								} else {
									loadingOverlay.setVisibility(View.VISIBLE);
									loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
									Bundle bundle = new Bundle();
									bundle.putString("ID", getString(R.string.get_view_type));
									navigateTo(16, bundle);
								}
							} else {
								showMessage(getString(R.string.check_internet));
							}

						} else if (data.hasExtra(getString(R.string.cartValid))) {
							cartValidResult = data.getStringExtra(getString(R.string.cartValid));
							if (cartValidResult.equalsIgnoreCase("false")) {

								ArrayList<ShoppingCartItem> updateCartList = data.getExtras().getParcelableArrayList
										(getString(R.string.validate_list));
								// A missing or empty list leaves both the cart and cartInvalid
								// unchanged.
								if (updateCartList != null && updateCartList.size() > 0) {
									cartInvalid = true;
									if (cartAdapter != null) {
										cartAdapter.setCartItems(updateCartList, fromPlaceOrder);
										updateCartViews();
									} else {
										cartAdapter = new CartAdapter(fromPlaceOrder);
										cartRecyclerView.setAdapter(cartAdapter);
									}
								}
							}
						}
					}

					break;

				// Case 304 acts only on RESULT_OK. cartId is reloaded from sdkUtility before
				// checkout continues.
				case 304:
					if (resultCode == Activity.RESULT_OK) {
						progressBar.setVisibility(View.VISIBLE);
						loadingOverlay.setVisibility(View.VISIBLE);
						loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
						cartId = sdkUtility.getCart().id;
						proceedToCheckout();
					}
					break;

				// Case 300 handles cartValid the same way as case 201 does.
				case 300:
					if (data != null && data.hasExtra(getString(R.string.cartValid))) {
						cartValidResult = data.getStringExtra(getString(R.string.cartValid));
						if (cartValidResult.equalsIgnoreCase("false")) {

							ArrayList<ShoppingCartItem> updateCartList = data.getExtras().getParcelableArrayList
									(getString(R.string.validate_list));
							if (updateCartList != null && updateCartList.size() > 0) {
								cartInvalid = true;
								if (cartAdapter != null) {
									cartAdapter.setCartItems(updateCartList, fromPlaceOrder);
									updateCartViews();
								} else {
									cartAdapter = new CartAdapter(fromPlaceOrder);
									cartRecyclerView.setAdapter(cartAdapter);
								}
							}
						}
					}
					break;

				// Three outcomes, checked in order: a real order id opens the thank-you screen, a
				// "url" extra opens the webview checkout, and otherwise the cart and discount
				// state is synced.
				case 301:
					if (data != null) {
						String orderId = "";
						if (data.hasExtra("orderId")) {
							orderId = data.getStringExtra("orderId");
						}
						// An order id of "0" is treated the same as an empty one.
						if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
							Bundle thankYouBundle = new Bundle();

							if (data.hasExtra(getString(R.string.tag_payment_model))) {
								PaymentOptionsModel model = data.getExtras().getParcelable(getString(R.string
										.tag_payment_model));
								thankYouBundle.putParcelable(getString(R.string.tag_payment_model), model);
							} else {
								// With no payment model returned, a placeholder "Other" model is
								// passed, so the thank-you bundle always carries one.
								PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
								paymentOptionsModel.setName("Other");
								paymentOptionsModel.setId("other");
								thankYouBundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
							}

							thankYouBundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
							thankYouBundle.putString("orderId", orderId);
							Intent thankYouIntent = new Intent(activity.getApplicationContext(), OnePageCheckoutActivity.class);
							// paymentAmount is sent as a float extra under "payment_amount".
							thankYouIntent.putExtra("payment_amount", paymentAmount);
							if (integrations2 != null && integrations2.size() > 0) {
								thankYouIntent.putExtra(getString(R.string.integrations), integrations2);
							}
							thankYouIntent.putExtra(getString(R.string.type), "checkout_type_webview");
							thankYouIntent.putExtra("EXTRA", thankYouBundle);
							startActivity(thankYouIntent);
							getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						} else if (data.hasExtra("url")) {
							Intent checkoutWebViewIntent = new Intent(activity, OnePageCheckoutActivity.class);

							checkoutWebViewIntent.putExtra("payment_amount", paymentAmount);
							if (integrations2 != null && integrations2.size() > 0) {
								checkoutWebViewIntent.putExtra(getString(R.string.integrations), integrations2);
							}
							if (orderAttributes != null && orderAttributes.size() != 0) {
								checkoutWebViewIntent.putExtra("order_attributes", orderAttributes);
							}
							Bundle b = new Bundle();
							PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
							paymentOptionsModel.setName("Other");
							paymentOptionsModel.setId("other");
							b.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);

							b.putBoolean(getString(R.string.tag_is_from_buy_now), false);
							checkoutWebViewIntent.putExtra(getString(R.string.type), "checkout_type_webview");
							checkoutWebViewIntent.putExtra("EXTRA", b);
							// Request code 300 routes this checkout's result back through case
							// 300.
							startActivityForResult(checkoutWebViewIntent, 300);
						} else {
							// In buy-now mode nothing is sent; the discount is only read.
							if (!buyNowMode) {
								boolean isFromPreviousMenu = data.getBooleanExtra("isFromPreviousMenu", false);
								// The checkout is re-sent only when coming from the previous menu
								// with an existing checkout. Its callbacks are empty, so no UI
								// update follows.
								if (isFromPreviousMenu && sdkUtility.getCheckoutNew() != null) {
									CheckoutRequestTask checkoutTask = new CheckoutRequestTask(-1, null, activity, SDKUtility
											.getCustomer().accessToken, "", integrations2, orderAttributes, sdkUtility.getCheckoutNew()
											.id, "Y", new TaskCallback() {
										@Override
										public void onTaskCompleted(Object response) {
										}

										@Override
										public void onTaskFailed(Object reason) {

										}
									});
									checkoutTask.start();
								} else {
									ApiTask updateLineItemsInCartTask = new ApiTask(-1, null, activity
											.getApplicationContext(), null, false, "", new TaskCallback() {

										@Override
										public void onTaskCompleted(final Object response) {

											// The overlay is shown before the discount checks. It
											// is hidden here only when the temporary discount is
											// displayed; otherwise it stays visible.
											progressBar.setVisibility(View.VISIBLE);

											loadingOverlay.setVisibility(View.VISIBLE);
											loadingOverlay.setBackgroundColor(Color.TRANSPARENT);

											boolean isDisplayTempDiscount = false;
											if (sdkUtility.getLocalDiscount() != null) {

												Logger.debug("Checkoutcart...2", sdkUtility.getLocalDiscount().code + "...." + sdkUtility.getLocalDiscount().applied);
												// The temporary discount is shown when the local
												// discount is not applied, or when the cart discount
												// is applied with the same code, ignoring case. For
												// example, a local "SAVE10" that is applied and a
												// cart "save10" that is applied give true; a null
												// cart discount gives false.
												if (!sdkUtility.getLocalDiscount().applied || (CartModel.getDiscount() != null &&
														CartModel.getDiscount().applied && CartModel.getDiscount().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code))) {
													isDisplayTempDiscount = true;
												}
												if (!sdkUtility.getLocalDiscount().applied) {
													CartModel.clearDiscount();
													onFragmentVisible(true);
												}
											} else if (CartModel.getDiscount() == null || !CartModel.getDiscount().code.isEmpty()) {
												CartModel.clearDiscount();
												onFragmentVisible(true);
											}

											if (isDisplayTempDiscount) {
												progressBar.setVisibility(View.GONE);
												loadingOverlay.setVisibility(View.GONE);
											}
										}

										@Override
										public void onTaskFailed(Object reason) {
											Logger.debug("Checkoutcart...fail", reason.toString());

											progressBar.setVisibility(View.GONE);
											loadingOverlay.setVisibility(View.GONE);
										}
									});
									updateLineItemsInCartTask.start();
								}
							} else if (CartModel.getDiscount() != null) {
								CheckoutDiscount discount = CartModel.discount;
								Logger.debug("Discount", "discount");
							}

						}
					}
					break;


				default:
					break;
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e, ErrorConstants
					.EXCEPTION_STRING, ErrorConstants.FILE_LOG, getClass().getSimpleName()).execute();
		}
	}


	/**
	 * A non-cancelable alert whose only button dismisses it.
	 */
	private void showValidationFailedPopup(String cart_alert) {
		try {

			AnalyticsLogger.log("CarPg-showValidationFailedPopup");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder
					.setMessage(cart_alert)
					.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		} catch (Exception e) {
			new ErrorReportTask(activity, e, ErrorConstants
					.EXCEPTION_STRING, ErrorConstants.FILE_LOG, getClass().getSimpleName()).execute();
		}
	}

	/**
	 * A non-cancelable alert. When online, Retry checks the required fields (only if integrations
	 * exist) and then dispatches a place_order cta_click before validating.
	 */
	private void showValidationRetryPopup(String cart_alert) {
		try {

			AnalyticsLogger.log("CarPg-showValidationFailedPopup");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder
					.setMessage(cart_alert)
					.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (networkChecker.isConnected()) {
								boolean isFormValid = true;
								if (integrations2 != null && integrations2.size() > 0) {
									isFormValid = validateRequiredFields();
									if (!isFormValid) {
										// The argument is one past the item count. For example, 3
										// cart items give 4.
										cartRecyclerView.c(cartItems.size() + 1);
									}
								}
								if (isFormValid) {
									// The flag is set before dispatching and cleared only on
									// completion, so it stays set if dispatchEvent fails.
									cartCheckPending = true;
									try {
										progressBar.setVisibility(View.VISIBLE);
										loadingOverlay.setVisibility(View.VISIBLE);
										loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
										JSONObject props = new JSONObject();
										props.put("type", "place_order");
										dispatchEvent("cta_click", props, new TaskCallback() {
											@Override
											public void onTaskCompleted(Object response) {
												cartCheckPending = false;
												// A ShoppingCartItem response validates that item,
												// and a JSONObject response does nothing. Any other
												// response, including null, validates with null.
												// Both validating paths track the cart items first.
												if (response != null && response instanceof ShoppingCartItem) {
													ShoppingCartItem item = (ShoppingCartItem) response;
													trackCartItems();
													requestValidation(item);
												} else if (response != null && response instanceof JSONObject) {
												} else {
													trackCartItems();
													requestValidation(null);
												}
											}

											@Override
											public void onTaskFailed(Object reason) {
												loadingOverlay.setVisibility(View.GONE);
												// A failure reopens this same popup, so Retry can
												// repeat any number of times.
												showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
											}
										});

									} catch (Exception e) {

									}
								}

							} else {
								showMessage(getString(R.string.internet_unavailble));
							}


							// The dialog is dismissed in every case, including offline, after any
							// work has been started.
							dialog.dismiss();
						}
					});
			// cart_alert must be non-null. When it equals the internet-unavailable text, ignoring
			// case, the negative button only dismisses; otherwise Cancel also resets state.
			if (cart_alert.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
				alertDialogBuilder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				});
			} else {
				alertDialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// cartRequestSent is reset before the fragment is refreshed.
						cartRequestSent = false;

						onFragmentVisible(true);

						dialog.dismiss();
					}
				});
			}

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		} catch (Exception e) {
			new ErrorReportTask(activity, e, ErrorConstants
					.EXCEPTION_STRING, ErrorConstants.FILE_LOG, getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Replaces the cart with the empty state and a continue-shopping button. It needs rootView and
	 * rootView2 already set; any exception here is swallowed.
	 */
	void showEmptyCart() {
		try {
			RelativeLayout layout_item_rupees = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
			layout_item_rupees.setVisibility(View.GONE);
			// The list view is looked up only if it has not been found yet.
			if (cartRecyclerView == null) {
				cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
			}
			cartRecyclerView.setVisibility(View.GONE);

			RelativeLayout layout_price_details = (RelativeLayout) rootView2.findViewById(R.id.layout_price_details);
			layout_price_details.setVisibility(View.GONE);
			rootView.findViewById(R.id.shopping_cart_border_view).setVisibility(View.GONE);
			if (aboveTotalContainer != null) {
				aboveTotalContainer.setVisibility(View.GONE);
			}

			RelativeLayout layout_place_order = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
			layout_place_order.setVisibility(View.GONE);

			RelativeLayout shopping_cart_page_empty_RelativeLayout = (RelativeLayout) rootView.findViewById
					(R.id.shopping_cart_page_empty_RelativeLayout);

			shopping_cart_page_empty_RelativeLayout.setVisibility(View.VISIBLE);

			ImageView imgError = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);

			Button btnRetry = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
			btnRetry.getLayoutParams().width = (int) getResources().getDimension(R.dimen
					.home_page_item_height);
			btnRetry.setText(getString(R.string.continue_shopping));

			TextView description = (TextView) rootView.findViewById(R.id.error_screen_description);

			imgError.setColorFilter(ContextCompat.getColor(activity, R.color
					.error_screen_image_color));
			imgError.setImageResource(R.drawable.new_error_empty_cart);
			description.setText(getString(R.string.shopping_cart_is_empty));

			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");

						// Switching on a null cartType throws NullPointerException, which is
						// caught and reported. "secondary" always finishes the activity. Other
						// types switch to the home tab unless the fragment is hosted in the main
						// activity container, where the activity is finished instead.
						switch (cartType) {
							case "secondary":
								activity.finish();
								activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
								break;

							case "drawer":
								if (!isFromMainActivityContainer) {
									// The drawer case passes cartType itself, while the default
									// case passes "change_tab_to_home".
									fragmentCommunication.switchTab(activity.getString(R.string.config_shop_home), cartType);
								} else {
									activity.finish();
								}
								break;

							default:
								if (!isFromMainActivityContainer) {
									fragmentCommunication.switchTab(activity.getString(R.string.config_shop_home),
											"change_tab_to_home");
								} else {
									activity.finish();
								}
								break;
						}
					} catch (Exception e) {
						new ErrorReportTask(activity, e, ErrorConstants.EXCEPTION_STRING,
								ErrorConstants.FILE_LOG, getContext().getClass().getSimpleName()).execute();
					}
				}
			});

		} catch (Exception e) {

		}

	}


	/**
	 * position must be a valid index into cartItems. The out-of-stock marker is added only when
	 * tvOutOfStock is visible.
	 */
	public void removeCartItem(int position, TextView tvOutOfStock) {
		try {
			// The item is read before the overlay is shown, so an invalid position reports an
			// error without showing the overlay.
			final ShoppingCartItem cartItem = cartItems.get(position);

			progressBar.setVisibility(View.VISIBLE);
			loadingOverlay.setVisibility(View.VISIBLE);
			loadingOverlay.setBackgroundColor(Color.TRANSPARENT);

			Bundle bundle = new Bundle();
			bundle.putBoolean("send_order_details", true);
			bundle.putString("TAG", getString(R.string.delete));
			if (tvOutOfStock.getVisibility() == View.VISIBLE) {
				bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
			}
			bundle.putParcelable(getString(R.string.cart_item), cartItem);
			bundle.putString("source_screen", getString(R.string.cart));
			// isWebview is cleared before navigating.
			isWebview = false;
			navigateTo(9, bundle);

		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, ErrorConstants
					.EXCEPTION_STRING, ErrorConstants.FILE_LOG, getClass().getSimpleName()).execute();
		}
	}

}

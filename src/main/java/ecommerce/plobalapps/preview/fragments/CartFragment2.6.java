package ecommerce.plobalapps.preview.fragments;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.discount.DiscountCodeFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class CartFragment2 extends BaseFragment {
  float cartTotal, paymentAmount, touchSlop;
  private boolean editMode;
  private CartItemClickListener cartItemClickListener = null;
  private CartAdapter cartAdapter = null;
  private Button checkoutButton;
  private View rootView = null, checkoutView = null, footerView = null;
  private LayoutInflater inflater = null;
  private ArrayList<String> integrationIds;
  private HashMap<String, Boolean> flagMap;
  private RelativeLayout loadingOverlay;
  private static Bundle pendingBundle;
  private DotProgressBar progressBar;
  private ArrayList<IntegrationsModel> observedIntegrations, integrations;
  private String syncToken;
  View.OnClickListener clickListener;

  /**
   * Shows the coupon bottom sheet. AppConfig.couponCode holds the applied code; it is prefilled
   * here and replaced only when the server accepts a new one.
   */
  private void showApplyCouponDialog() {
    AnalyticsLogger.log("CarPg-showApplyCouponDialog");
    final BottomSheetDialog dialog = new BottomSheetDialog(activity);
    dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
    dialog.setContentView(R.layout.dialog_offers_new);
    final RelativeLayout relativeLayout = dialog.findViewById(R.id.dialog_progressbar_view);
    DotProgressBar dotProgressBar = dialog.findViewById(R.id.progressBar);
    TextView titleTextView = dialog.findViewById(R.id.offers_new_title_textView);
    titleTextView.setText(getString(R.string.offer_title_coupon));
    final EditText offerEditText = dialog.findViewById(R.id.editTxt_offer);
    if (!TextUtils.isEmpty(AppConfig.couponCode)) {
      offerEditText.setText(AppConfig.couponCode);
      // Puts the cursor after the prefilled code so the user can edit it from the end.
      offerEditText.setSelection(offerEditText.getText().length());
    }
    final TextInputLayout offerInputLayout = dialog.findViewById(R.id.offer_TextInputLayout);
    offerInputLayout.setHint(getString(R.string.offer_hint_coupon));
    final TextView couponTextView = dialog.findViewById(R.id.btn_offer);
    couponTextView.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
    couponTextView.setAllCaps(true);
    couponTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          AnalyticsLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");
          String couponCode = offerEditText.getText().toString().trim();
          if (couponCode.isEmpty()) {
            offerInputLayout.setErrorEnabled(true);
            SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_coupon));
            spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offerInputLayout.setError(spannableString);
          } else if (!networkUtils.isNetworkAvailable()) {
            offerInputLayout.setErrorEnabled(true);
            SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
            spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offerInputLayout.setError(spannableString);
          } else {
            offerInputLayout.setError("");
            offerInputLayout.setErrorEnabled(false);
            // While a request is in flight the apply button is hidden and the field is locked.
            // Every failure path below restores all three; the success path dismisses the dialog
            // instead.
            dotProgressBar.setVisibility(View.VISIBLE);
            couponTextView.setVisibility(View.INVISIBLE);
            offerEditText.setEnabled(false);
            String tag = preferences.getString(getString(R.string.tag_mobile_discount), "");
            // The mobile discount tag from preferences is appended only when the typed code
            // doesn't already contain it. This way a code typed with the tag is not tagged twice.
            if(!TextUtils.isEmpty(tag)&& !couponCode.contains(tag)) {
              couponCode = couponCode + tag;
            }
            // Lambdas and anonymous classes can only capture effectively final locals, and
            // couponCode may be reassigned above.
            String finalCouponCode = couponCode;
            new DiscountCodeFetcher(activity.getApplicationContext(), couponCode).fetchDiscountCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckoutDiscount>() {
                  @Override
                  public void onSubscribe(Disposable d) {
                  }

                  @Override
                  public void onNext(CheckoutDiscount checkoutDiscount) {
                    applyDiscount(checkoutDiscount);
                  }

                  @Override
                  public void onError(Throwable e) {
                    // The tagged code is tried first. If it is rejected, the same code is tried
                    // once more with every occurrence of the tag removed. A code the user typed
                    // with the tag included also has it stripped here.
                    if(finalCouponCode.contains(tag)) {
                      // retry with the code the user typed, without the mobile discount tag
                      String couponStr = finalCouponCode.replace(tag, "");
                      new DiscountCodeFetcher(activity.getApplicationContext(), couponStr).fetchDiscountCode()
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Observer<CheckoutDiscount>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(CheckoutDiscount checkoutDiscount) {
                              applyDiscount(checkoutDiscount);
                            }

                            @Override
                            public void onError(Throwable e) {
                              SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                              spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                                  0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                              offerInputLayout.setError(spannableString);
                              offerInputLayout.setErrorEnabled(true);
                              dotProgressBar.setVisibility(View.GONE);
                              couponTextView.setVisibility(View.VISIBLE);
                              offerEditText.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {

                            }
                          });
                    } else {
                      // No tag was involved, so there is no fallback and the failure is shown
                      // straight away.
                      SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                      spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                          0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                      offerInputLayout.setError(spannableString);
                      offerInputLayout.setErrorEnabled(true);
                      dotProgressBar.setVisibility(View.GONE);
                      couponTextView.setVisibility(View.VISIBLE);
                      offerEditText.setEnabled(true);
                    }
                  }

                  @Override
                  public void onComplete() {
                  }

                  // Stores the code the server returned rather than the typed text, so a tagged
                  // variant that succeeded is what gets saved. The cart is redrawn before the
                  // dialog closes.
                  public void applyDiscount(CheckoutDiscount checkoutDiscount) {
                    AppConfig.couponCode = checkoutDiscount.code;
                    CartFragment2.this.updateCartView();
                    if (dialog != null) {
                      dialog.dismiss();
                    }
                  }
                });
          }

        } catch (Exception e) {

        }
      }
    });

    dialog.show();
  }

  /**
   * Asks before dropping the applied coupon. Only the positive button clears AppConfig.couponCode
   * and redraws the cart; the negative button does nothing.
   */
  private void showRemoveCouponDialog(String message) {
    try {
      AnalyticsLogger.log("CarPg-showRemoveCouponWarningPopup");
      new AlertDialog.Builder(activity)
          .setTitle(getString(R.string.dialog_update_cart_alert))
          .setMessage(message)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                AppConfig.couponCode = "";
                updateCartView();
                if (dialog != null) {
                  dialog.dismiss();
                }
              } catch (Exception e) {
              }
            }
          })
          .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          })
          .show();
    } catch (Exception e) {

    }
  }


  /**
   * Pushes the cart to every observer subscribed to syncEvent. Only integrations of type "webview"
   * are handled; other types are skipped.
   */
  private void sendEventToWebViews(String syncEvent) {
    if (observedIntegrations.size() > 0) {
      for (int j = 0; j < observedIntegrations.size(); j++) {
        IntegrationsModel integrationsModel = observedIntegrations.get(j);
        ArrayList<ObserverModel> observers = integrationsModel.getObserverModelArrayList();
        for (int i = 0; i < observers.size(); i++) {
          ObserverModel observerModel = observers.get(i);
          if (syncEvent.equals(observerModel.on)) {
            WebView mWebView = null;
            if (integrationsModel.getDetailsObject() instanceof View) {
              View integrationView = (View) integrationsModel.getDetailsObject();
              mWebView = integrationView.findViewById(R.id.webview_1_webview);
            }
            String contributionJsonString;
            switch (integrationsModel.getType()) {
              case "webview":
                try {
                  // Integrations listed in integrationIds gate checkout. The button is hidden and
                  // the integration's flag set to false until its script calls back.
                  // updateProgressState only shows the button again once every flag is true.
                  if (integrationIds != null && integrationIds.size() > 0 &&
                      !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                      integrationIds.contains(integrationsModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    flagMap.put(integrationsModel.getIntegration_id(), false);
                  }
                  AppDetailsProvider detailsProvider = AppDetailsProvider.getInstance();
                  JSONObject jObj = new JSONObject();
                  // The cast picks the AddressModel overload of getEventDetails when passing null.
                  JSONObject eventDetailsObj = detailsProvider.getEventDetails(activity.getApplicationContext(), (AddressModel) null);
                  eventDetailsObj.put("screen", "cart");
                  eventDetailsObj.put("event", integrationsModel.getEvent());
                  eventDetailsObj.put("cart", detailsProvider.getCartDetails(activity.getApplicationContext(), getShippableCartItems(), integrations));

                  jObj.put("json_data", eventDetailsObj);
                  contributionJsonString = jObj.toString();
                  if (!TextUtils.isEmpty(contributionJsonString)) {
                    String action = observerModel.action;
                    // "jsonData" is tested first, so an action containing both placeholders takes
                    // this branch. The placeholder is replaced by the JSON payload and any
                    // "javascript:" prefix is removed, because evaluateJavascript expects plain
                    // script rather than a URL.
                    if (action.contains("jsonData")) {
                      // The overlay stays up until the script's result arrives; handleResult hides
                      // it again.
                      progressBar.setVisibility(View.VISIBLE);
                      loadingOverlay.setVisibility(View.VISIBLE);
                      mWebView.evaluateJavascript(action.
                          replace("jsonData", contributionJsonString).replace("javascript:", ""),
                          new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                              handleResult(value);
                            }

                            // Runs on the main thread when the script finishes. The gating flag is
                            // set and the checkout state recomputed before the returned cart is
                            // applied.
                            public void handleResult(String value) {
                              progressBar.setVisibility(View.GONE);
                              loadingOverlay.setVisibility(View.GONE);
                              if (integrationIds != null && integrationIds.size() > 0 &&
                                  !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                  integrationIds.contains(integrationsModel.getIntegration_id())) {
                                flagMap.put(integrationsModel.getIntegration_id(), true);
                                updateProgressState();
                              }
                              handleCartJson(value);
                            }
                          });
                    } else if (action.contains("all_data")) {
                      // The "all_data" variant shows no overlay and touches no flags. For a gating
                      // integration it shows the checkout button directly when the script returns.
                      mWebView.evaluateJavascript(action.
                          replace("all_data", contributionJsonString).replace("javascript:", ""),
                          new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                              handleResult(value);
                            }

                            public void handleResult(String value) {
                              if (integrationIds != null && integrationIds.size() > 0 &&
                                  !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                  integrationIds.contains(integrationsModel.getIntegration_id())) {
                                checkoutButton.setVisibility(View.VISIBLE);
                              }
                            }
                          });
                    }

                  }
                } catch (Exception ex) {
                }
                break;
            }
          }
        }
      }
    }
  }

  /**
   * Expects {"json_data":{"cart":{"items":[...]}}}. Without an "items" array the current cart is
   * left as it is. With one, the cart is cleared before parsing, so an empty array leaves the cart
   * empty and sends nothing to the activity.
   */
  public void handleCartJson(String message) {
    try {
      ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
      JSONObject rootJson = new JSONObject(message);
      if (rootJson.has("json_data")) {
        JSONObject dataObject = rootJson.getJSONObject("json_data");
        if (dataObject.has("cart")) {
          JSONObject cartObject = dataObject.getJSONObject("cart");
          if (cartObject.has("items")) {
            JSONArray itemsArray = cartObject.getJSONArray("items");
            clearCart();
            for (int i = 0; i < itemsArray.length(); i++) {
              ShoppingCartItem shoppingCartItem = parseCartItem(itemsArray.getJSONObject(i));
              if (shoppingCartItem != null) {
                cartItems.add(shoppingCartItem);
              }
            }
          }
        }
        // All parsed items go to the activity in one message, code 9, tagged add_all and with the
        // cart as source screen.
        if (cartItems.size() > 0) {
          Bundle data = new Bundle();
          data.putString("TAG", getString(R.string.add_all));
          data.putString("source_screen", getString(R.string.cart));
          data.putParcelableArrayList(getString(R.string.cart_item), cartItems);
          sendMessageToActivity(9, data);
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Builds a cart item from one entry of the script's "items" array. The method always returns an
   * item and never null. If parsing throws, the exception is swallowed and the partly filled item
   * is returned.
   */
  public ShoppingCartItem parseCartItem(JSONObject jsonObject) {
    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
    ProductModel productModel = new ProductModel();
    try {
      String productType = jsonObject.has("type") ? jsonObject.getString("type") : "";
      Gson gson = new Gson();
      // Entries without a "type" carry a full product description. Entries with a "type" take the
      // short path further down, which keeps only ids, type and quantity.
      if (TextUtils.isEmpty(productType)) {
        ArrayList<ProductOptions> productOptions = new ArrayList<>();
        if (jsonObject.has("optionList")) {
          JSONArray optionArray = jsonObject.getJSONArray("optionList");
          for (int i = 0; i < optionArray.length(); i++) {
            JSONObject obj = optionArray.getJSONObject(i);
            ProductOptions options = new ProductOptions();
            if (obj.has("position")) {
              options.setPosition(obj.getInt("position"));
            }
            if (obj.has("name")) {
              options.setName(obj.getString("name"));
            }
            productOptions.add(options);
          }
        }

        // "variantList" is required on this path. Without it the parse stops here and the returned
        // item has no product set.
        JSONArray variantArray = jsonObject.getJSONArray("variantList");
        ArrayList<Variant> variantList = new ArrayList<>();
        for (int j = 0; j < variantArray.length(); j++) {
          JSONObject obj = variantArray.getJSONObject(j);
          Variant variant = new Variant();
          if (obj.has("title")) {
            variant.setTitle(obj.getString("title"));
          }
          if (obj.has("variants_Id")) {
            variant.setVariants_Id(obj.getString("variants_Id"));
          }
          if (obj.has("price")) {
            // Prices arrive as strings and are parsed with Float.parseFloat. A value that is not a
            // number aborts the whole item.
            variant.setPrice(Float.parseFloat(obj.getString("price")));
          }
          if (obj.has("original_price")) {
            variant.setOriginal_price(Float.parseFloat(obj.getString("original_price")));
          }
          if (obj.has("discounted_price")) {
            // The "discounted_price" key feeds total_discount, not a price field.
            variant.setTotal_discount(Float.parseFloat(obj.getString("discounted_price")));
          }
          // isNull is true both when the key is absent and when it is JSON null, so either case
          // leaves the variant's option list unset.
          if (!obj.isNull("optionList")) {
            ArrayList<ProductOptions> optionsList = new ArrayList<>();
            JSONArray jsonArray1 = obj.getJSONArray("optionList");
            for (int i = 0; i < jsonArray1.length(); i++) {
              ProductOptions productOption = new ProductOptions();
              JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
              if (jsonObject1.has("position")) {
                productOption.setPosition(jsonObject1.getInt("position"));
              } else {
                // Variant options without a position default to 0. "name" has no such default and
                // must be present.
                productOption.setPosition(0);
              }
              productOption.setName(jsonObject1.getString("name"));
              optionsList.add(productOption);
            }
            variant.setOptionList(optionsList);
          }
          if (!obj.isNull("imageInfoArray")) {
            JSONArray jsonArray1 = obj.getJSONArray("imageInfoArray");
            ArrayList<ImageInfo> imageInfoArray = new ArrayList<>();
            for (int i = 0; i < jsonArray1.length(); i++) {
              JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
              ImageInfo imageInfo = new ImageInfo();
              if (jsonObject1.has("src")) {
                imageInfo.setSrc(jsonObject1.getString("src"));
              }
              if (jsonObject1.has("image_id")) {
                imageInfo.setImageId(jsonObject1.getString("image_id"));
              }
              imageInfoArray.add(imageInfo);
            }
            variant.setImageInfoArrayList(imageInfoArray);
          }
          variant.setQuantityCheck(false);
          variantList.add(variant);
        }
        if (jsonObject.has("excludeProperties")) {
          productModel.setExcludeProperties(jsonObject.getString("excludeProperties"));
        }
        // A LinkedHashMap keeps the custom properties in the order the JSON object's keys iterate.
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        if (jsonObject.has("properties")) {
          JSONObject propertyJson = jsonObject.getJSONObject("properties");
          Iterator<String> iter = propertyJson.keys();
          while (iter.hasNext()) {
            String key = iter.next();
            properties.put(key, propertyJson.getString(key));
          }
        }
        // The main image defaults to an empty ImageInfo, so the product never gets a null image
        // when "imageInfo" is missing.
        ImageInfo imageInfoMain = new ImageInfo();
        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        if (jsonObject.has("imageInfoList")) {
          JSONArray jsonArray = jsonObject.getJSONArray("imageInfoList");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            ImageInfo imageInfo = new ImageInfo();
            if (obj.has("created_at")) {
              imageInfo.setCreated_at(obj.getString("created_at"));
            }
            if (obj.has("updated_at")) {
              imageInfo.setUpdated_at(obj.getString("updated_at"));
            }
            if (obj.has("originalSrc")) {
              imageInfo.setOriginalSrc(obj.getString("originalSrc"));
            }
            if (obj.has("src")) {
              imageInfo.setSrc(obj.getString("src"));
            }
            if (obj.has("videoUrl")) {
              imageInfo.setVideoUrl(obj.getString("videoUrl"));
            }
            if (obj.has("id")) {
              imageInfo.setId(obj.getString("id"));
            }
            if (obj.has("imageId")) {
              imageInfo.setImageId(obj.getString("imageId"));
            }
            imageInfoList.add(imageInfo);
          }
        }
        if (jsonObject.has("imageInfo")) {
          JSONObject obj = jsonObject.getJSONObject("imageInfo");
          if (obj.has("created_at")) {
            imageInfoMain.setCreated_at(obj.getString("created_at"));
          }
          if (obj.has("updated_at")) {
            imageInfoMain.setUpdated_at(obj.getString("updated_at"));
          }
          if (obj.has("originalSrc")) {
            imageInfoMain.setOriginalSrc(obj.getString("originalSrc"));
          }
          if (obj.has("src")) {
            imageInfoMain.setSrc(obj.getString("src"));
          }
          if (obj.has("videoUrl")) {
            imageInfoMain.setVideoUrl(obj.getString("videoUrl"));
          }
          if (obj.has("id")) {
            imageInfoMain.setId(obj.getString("id"));
          }
          if (obj.has("imageId")) {
            imageInfoMain.setImageId(obj.getString("imageId"));
          }
        }
        if (jsonObject.has("title")) {
          productModel.setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("id")) {
          productModel.setProduct_id(jsonObject.getString("id"));
        }
        if (jsonObject.has("vendor")) {
          productModel.setVendor(jsonObject.getString("vendor"));
        }
        if (jsonObject.has("description")) {
          productModel.setDescription(jsonObject.getString("description"));
        }
        if (jsonObject.has("created_at")) {
          productModel.setCreated_at(jsonObject.getString("created_at"));
        }
        if (jsonObject.has("updated_at")) {
          productModel.setUpdated_at(jsonObject.getString("updated_at"));
        }
        if (jsonObject.has("published_at")) {
          productModel.setPublished_at(jsonObject.getString("published_at"));
        }
        if (jsonObject.has("tags")) {
          productModel.setTags(jsonObject.getString("tags"));
        }
        if (jsonObject.has("productHandle")) {
          productModel.setProductHandle(jsonObject.getString("productHandle"));
        }
        if (jsonObject.has("tags")) {
          productModel.setTags(jsonObject.getString("tags"));
        }
        if (jsonObject.has("productURL")) {
          productModel.setProductURL(jsonObject.getString("productURL"));
        }

        productModel.setVariantList(variantList);
        productModel.setImageInfo(imageInfoMain);
        productModel.setImageInfoList(imageInfoList);
        productModel.setOptionList(productOptions);
        // Serialized after every setter above, so the stored JSON snapshot reflects the finished
        // model. Any field set after this line would be missing from it.
        productModel.setJsonObject(gson.toJson(productModel));
        shoppingCartItem.setProduct(productModel);

        // On this path the variant comes from "selected_variant_id"; the short path below reads
        // "variant_id".
        if (jsonObject.has("selected_variant_id")) {
          shoppingCartItem.setVariant_id(jsonObject.getString("selected_variant_id"));
        }
        if (jsonObject.has("quantity")) {
          shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
        }

        // Items rebuilt from script data are always marked in stock, and their variants skip the
        // quantity check.
        shoppingCartItem.setIsOutOfStock(false);
        shoppingCartItem.setCustomAttributes(properties);
      } else {
        if (jsonObject.has("product_id")) {
          productModel.setProduct_id(jsonObject.getString("product_id"));
        }
        if (jsonObject.has("type")) {
          productModel.setProduct_type(jsonObject.getString("type"));
        }
        if (jsonObject.has("quantity")) {
          shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
        }
        if (jsonObject.has("variant_id")) {
          shoppingCartItem.setVariant_id(jsonObject.getString("variant_id"));
        }
        // The second setJsonObject call replaces the raw entry JSON stored by the first with the
        // Gson form of the model.
        productModel.setJsonObject(jsonObject.toString());
        productModel.setJsonObject(gson.toJson(productModel));
        shoppingCartItem.setIsOutOfStock(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return shoppingCartItem;
  }

  /**
   * Shows the checkout button only when every gating integration has reported back (all flags
   * true) and hides it otherwise. With no flags the overlay is hidden and the button is left as it
   * is.
   */
  public void updateProgressState() {
    if (flagMap != null && flagMap.size() > 0) {
      boolean isComplete = true;

      for (Map.Entry<String, Boolean> entry : flagMap.entrySet()) {
        if (!entry.getValue()) {
          isComplete = false;
          break;
        }
      }
      progressBar.setVisibility(View.GONE);
      loadingOverlay.setVisibility(View.GONE);
      if (isComplete) {
        checkoutButton.setVisibility(View.VISIBLE);
      } else {
        checkoutButton.setVisibility(View.GONE);
      }
    } else {
      progressBar.setVisibility(View.GONE);
      loadingOverlay.setVisibility(View.GONE);
    }
  }

  class CartItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Row views carry their adapter position as an Integer tag. A missing or negative tag opens
      // no dialog.
      Integer position = (Integer) v.getTag();
      if (position != null && position.intValue() >= 0) {
        new EditItemDialog(CartFragment2.this, position).show();
      }
    }
  }

  /**
   * Rows are rebound so they can redraw for the new mode. Checkout is hidden while editing and
   * shown again when editing ends, whatever gating state updateProgressState last set.
   */
  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    if (cartAdapter != null) {
      cartAdapter.notifyDataSetChanged();
    }
    if (!editMode) {
      checkoutButton.setVisibility(View.VISIBLE);
    } else {
      checkoutButton.setVisibility(View.GONE);
    }
  }
}

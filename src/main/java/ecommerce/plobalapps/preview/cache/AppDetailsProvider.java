package ecommerce.plobalapps.preview.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;


import com.shopify.buy3.Storefront;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.services.FreeTrialRequest;
import ecommerce.plobalapps.preview.services.InitRequest;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.limespot.LimespotRecommendationsRequest;
import ecommerce.plobalapps.shopify.requests.CategoriesRequest;
import ecommerce.plobalapps.shopify.requests.HomeBannersRequest;
import ecommerce.plobalapps.shopify.requests.HomeProductsRequest;
import ecommerce.plobalapps.shopify.requests.MyAccountRequest;
import ecommerce.plobalapps.shopify.requests.LayoutProductsRequest;
import ecommerce.plobalapps.shopify.requests.SectionTitleRequest;
import ecommerce.plobalapps.shopify.requests.WishListRequest;
import ecommerce.plobalapps.shopify.sync.CartSync;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import ecommerce.plobalapps.shopify.data.filters.CollectionFiltersRequest;
import ecommerce.plobalapps.shopify.data.filters.ProductListSettingsRequest;
import ecommerce.plobalapps.shopify.data.pages.PagesQuery;
import ecommerce.plobalapps.shopify.data.pages.PoliciesQuery;
import ecommerce.plobalapps.shopify.network.CustomerAccountTask;
import ecommerce.plobalapps.shopify.network.checkout.WebCheckoutRequest;
import plobalapps.android.baselib.model.FormModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask;
import ecommerce.plobalapps.shopify.tasks.LocalDeliverySlotsRequest;
import ecommerce.plobalapps.shopify.tasks.OrdersFetchTask;
import ecommerce.plobalapps.shopify.tasks.StoreCart;
import ecommerce.plobalapps.shopify.tasks.ValidateRequest;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.StoreModel;
import plobalapps.android.baselib.callbacks.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import plobalapps.android.baselib.model.ShoppingCartItem;
import java.util.Map;
import java.util.List;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.LogoutTask;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.network.ServiceReply;

/** Runs the requests that ShopifyService receives, and knows this app's own credentials. */
public class AppDetailsProvider {
    private static AppDetailsProvider instance;
    private static final String FRAGMENTS = "ecommerce.plobalapps.preview.fragments.";
    /** The request code of a user's free-trial request (FreeTrialRequest), which the launcher's form sends. */
    public static final int FREE_TRIAL_REQUEST = 63;

    public static synchronized AppDetailsProvider getInstance() {
        if (instance == null) {
            instance = new AppDetailsProvider();
        }
        return instance;
    }

    /**
     * Starts the request that msg.what names; the reply goes to msg.replyTo. Returns false for a
     * code it does not know.
     */
    @SuppressWarnings("unchecked")
    public boolean handleRequest(Context context, Message msg) {
        Bundle data = msg.getData();
        try {
            switch (msg.what) {
                case 1:
                    new InitRequest(msg.replyTo, context, new JSONObject(data.getString("app_details")),
                            data.getString("ID")).sendInitRequest();
                    return true;
                case 4:
                    new CategoriesRequest(context, SDKUtility.graphClient(), msg.replyTo).send();
                    return true;
                case 29:
                    new SectionTitleRequest(context, msg.replyTo).send(data);
                    return true;
                case 39:
                case 40:
                    new CategoriesRequest(context, SDKUtility.graphClient(), msg.replyTo).sendCollectionsPage(msg.what);
                    return true;
                case 10:
                    new WishListRequest(context, msg.replyTo).send(data);
                    return true;
                case 9:
                    // TAG clear_list: the device cart and its store cart's id emptied (the account gone, an order placed), which
                    // the menus' badges and the cart screens hear
                    if (!context.getString(R.string.clear_list).equals(data.getString("TAG"))) {
                        return false;
                    }
                    LocalCart.getInstance().getItems().clear();
                    CartSync.getInstance(context).clear();
                    CartUtils.saveCart(LocalCart.getInstance());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cart_empty_broadcast"));
                    context.sendBroadcast(new Intent("cart_empty_broadcast"));
                    replyStatus(msg.replyTo, 9, true);
                    return true;
                case 2:
                    new HomeBannersRequest(context, msg.replyTo).send();
                    return true;
                case 15:
                    new MyAccountRequest(context, msg.replyTo).send();
                    return true;
                case 18:
                    SDKUtility.getInstance(context);
                    new HomeProductsRequest(context, SDKUtility.graphClient(), msg.replyTo).send(data);
                    return true;
                case 50:
                    replyWithDescription(context, msg);
                    return true;
                case 14: {
                    // the shop's currency, which the prices show, for a store app that gives none
                    SDKUtility.getInstance(context);
                    Messenger replyTo = msg.replyTo;
                    SDKUtility.graphClient().query("{ shop { paymentSettings { currencyCode } } }", null,
                            reply -> reply.getJSONObject("shop").getJSONObject("paymentSettings").getString("currencyCode")).execute()
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(currency -> {
                                if (TextUtils.isEmpty(AppConfig.appDetails.getCurrency())) {
                                    keepAppValue(context, "currency", currency);
                                }
                                replyStatus(replyTo, 14, true);
                            }, error -> replyStatus(replyTo, 14, false));
                    return true;
                }
                case 42: {
                    // the store's customer-account setting (its account config's), which login and checkout read
                    Messenger replyTo = msg.replyTo;
                    new GetConfigHandler(context, "account", null).sendRequest()
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(config -> {
                                if (config.object4 != null) {
                                    keepAppValue(context, "customer_account", (String) config.object4);
                                }
                                replyStatus(replyTo, 42, config.object4 != null);
                            }, error -> replyStatus(replyTo, 42, false));
                    return true;
                }
                case FREE_TRIAL_REQUEST:
                    new FreeTrialRequest(msg.what, msg.replyTo, context, data).sendFreeTrialRequest();
                    return true;
                case 61:
                    // the main menu opened: nothing to fetch, the sender goes on
                    replyStatus(msg.replyTo, 61, true);
                    return true;
                case 8: {
                    // the login state, and with TAG "config" the More page's settings of this app
                    String tag = data.getString("TAG");
                    Bundle reply = new Bundle();
                    reply.putString("TAG", tag);
                    reply.putBoolean("REQUEST_STATUS", true);
                    reply.putBoolean("is_user_loged_in", Utility.getInstance(context).IsUserLoggedIn());
                    if ("config".equals(tag)) {
                        String accounts = AppConfig.appDetails.getCustomer_account();
                        reply.putString("config", new JSONObject()
                                .put("share_app", AppConfig.appDetails.getName() + " https://" + AppConfig.appDetails.getMyshopify_domain())
                                .put("is_login_btn_req", !"disabled".equals(accounts))
                                .put("guest_login", !"required".equals(accounts)).toString());
                    }
                    ServiceReply.send(msg.replyTo, msg.what, reply);
                    return true;
                }
                case 23: {
                    Messenger replyTo = msg.replyTo;
                    new LogoutTask(context, getAppId(), getApiKey()) {
                        @Override
                        protected void onPostExecute(Boolean taken) {
                            super.onPostExecute(taken);
                            Bundle reply = new Bundle();
                            reply.putBoolean("REQUEST_STATUS", true);
                            reply.putBoolean("is_user_loged_in", false);
                            ServiceReply.send(replyTo, 23, reply);
                        }
                    }.execute();
                    return true;
                }
                case 11:
                case 38: {
                    // the shop's pages (11) or policies (38), as a JSON array under TAG
                    SDKUtility.getInstance(context);
                    Messenger replyTo = msg.replyTo;
                    int what = msg.what;
                    (what == 11 ? new PagesQuery(SDKUtility.graphClient()).buildRequest()
                            : new PoliciesQuery(SDKUtility.graphClient()).buildRequest()).execute()
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(list -> {
                                Bundle reply = new Bundle();
                                reply.putBoolean("REQUEST_STATUS", true);
                                reply.putString("TAG", list.toString());
                                ServiceReply.send(replyTo, what, reply);
                            }, error -> {
                                Bundle reply = new Bundle();
                                reply.putString("message", error.getMessage());
                                ServiceReply.send(replyTo, what, reply);
                            });
                    return true;
                }
                case 24: {
                    // clear cache: the store's saved checkout goes; the reply lets the screens empty theirs
                    Utility.getInstance(context).clearEcomData();
                    Bundle reply = new Bundle();
                    reply.putBoolean("REQUEST_STATUS", true);
                    ServiceReply.send(msg.replyTo, msg.what, reply);
                    return true;
                }
                case 48: {
                    // the customer's orders, newest first (OrdersFetchTask's first page), under order_history
                    Messenger replyTo = msg.replyTo;
                    String tag = data.getString("TAG");
                    new OrdersFetchTask(context, "", new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object response) {
                            Bundle reply = new Bundle();
                            reply.putString("TAG", tag);
                            reply.putSerializable(context.getString(R.string.order_history),
                                    (ArrayList<Customer.Order>) ((ConfigModel) response).object1);
                            replyStatus(replyTo, 48, true, reply);
                        }

                        @Override
                        public void onTaskFailed(Object response) {
                            replyFailure(replyTo, 48, String.valueOf(response), tag);
                        }
                    }).start();
                    return true;
                }
                case 49:
                    new CustomerAccountTask(msg.what, msg.replyTo, context, data.getString("TAG")).sendCustomer();
                    return true;
                case 62: {
                    // delete account: the customer's deletion request goes to the builder's backend
                    // (userrequest, type delete_account); its message answers
                    Messenger replyTo = msg.replyTo;
                    Customer customer = SDKUtility.getCustomer();
                    String body = new JSONObject().put("type", "delete_account").put("app_id", AppConfig.appDetails.getApp_id())
                            .put("customer_id", customer == null ? "" : customer.id)
                            .put("email", customer == null ? "" : customer.email).toString();
                    Observable.fromCallable(() -> new BackendClient(context, getAppId(), getApiKey()).call("POST", "userrequest", "", body))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(answer -> {
                                Bundle reply = new Bundle();
                                reply.putString("message", answer.optString("message"));
                                replyStatus(replyTo, 62, true, reply);
                            }, error -> replyFailure(replyTo, 62, error.getMessage(), null));
                    return true;
                }
                case 20: {
                    String tag = String.valueOf(data.getSerializable("TAG"));
                    CustomerAccountTask account = new CustomerAccountTask(msg.what, msg.replyTo, context, tag);
                    if ("login".equals(tag)) {
                        account.login(data.getString("email"), data.getString("password"));
                    } else if ("register".equals(tag)) {
                        account.register((List<FormModel>) data.getSerializable("list"), data.getString("contact_number"));
                    } else {
                        account.sendRegisterForm();
                    }
                    return true;
                }
                case 12:
                case 34:
                    if (msg.what == 34 && context.getString(R.string.more_page).equals(data.getString("TAG"))) {
                        replyWithMorePageSettings(context, msg.replyTo);
                        return true;
                    }
                    new ProductListSettingsRequest(context, msg.replyTo, msg.what).send();
                    return true;
                case 60:
                    replyWithCurrencyRate(context, data, msg.replyTo);
                    return true;
                case 31:
                    new ValidateRequest(context, SDKUtility.graphClient(), msg.replyTo).send(data);
                    return true;
                case 33:
                    new CollectionFiltersRequest(context, SDKUtility.graphClient(), msg.replyTo).send(data);
                    return true;
                case 55:
                case 56:
                    new LayoutProductsRequest(SDKUtility.graphClient(), msg.replyTo, msg.what).send(data);
                    return true;
                case 16:
                    // the web checkout's URL, the URLs that end it and its settings; false for another ID
                    return new WebCheckoutRequest(context, msg.replyTo).send(data.getString("ID"));
                case 59:
                    if ("LIMESPOT".equals(data.getString("TAG"))) {
                        new LimespotRecommendationsRequest(context, SDKUtility.graphClient(), msg.replyTo).send(data);
                        return true;
                    }
                    if (!"local_delivery".equals(data.getString(context.getString(R.string.type)))) {
                        return false;
                    }
                    new LocalDeliverySlotsRequest(context, msg.replyTo,
                            (IntegrationsModel) data.getSerializable("local_delivery")).send();
                    return true;
                case 43:
                    // the web checkout's start: the store's cart brought up to date with the cart form's order attributes
                    new CheckoutRequestTask(msg.what, msg.replyTo, context, null, "",
                            (ArrayList<IntegrationsModel>) data.getSerializable(context.getString(R.string.integrations)),
                            (Map<String, String>) data.getSerializable("order_attributes"), StoreCart.cartId(context), "Y", null).start();
                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    private static void replyStatus(Messenger replyTo, int what, boolean status) {
        replyStatus(replyTo, what, status, new Bundle());
    }

    private static void replyStatus(Messenger replyTo, int what, boolean status, Bundle reply) {
        reply.putBoolean("REQUEST_STATUS", status);
        ServiceReply.send(replyTo, what, reply);
    }

    /** A failed request's reply: its message, and the request's TAG when it has one. */
    private static void replyFailure(Messenger replyTo, int what, String message, String tag) {
        Bundle reply = new Bundle();
        reply.putString("TAG", tag);
        reply.putString("message", message);
        replyStatus(replyTo, what, false, reply);
    }

    /**
     * Keeps a value that the store app's details lacked in its cached init reply, which
     * AppConfig.appDetails is made from again (and each later refresh of it).
     */
    private static void keepAppValue(Context context, String key, String value) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String cached = preferences.getString(context.getString(R.string.review_client_details), "");
        if (!TextUtils.isEmpty(cached)) {
            JSONObject reply = new JSONObject(cached);
            reply.getJSONObject("app").put(key, value);
            preferences.edit().putString(context.getString(R.string.review_client_details), reply.toString()).commit();
            CartUtils.getInstance(context).refreshConfig();
        }
    }

    /**
     * Request 34 of the More page (TAG more_page): the store app's more_page config, each of its
     * values under its key (contact, show your love, currencies, languages, titles; lists as JSON
     * text). Its "more" (show the policies) is kept in the preferences, where the page reads it,
     * and its "multi_lang" turns the language switch on.
     */
    private void replyWithMorePageSettings(Context context, Messenger replyTo) {
        new GetConfigHandler(context, "more_page", null).sendRequest().subscribeOn(Schedulers.io()).subscribe(config -> {
            JSONObject settings = new JSONObject((String) config.object1);
            Bundle reply = new Bundle();
            reply.putBoolean("REQUEST_STATUS", true);
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = settings.get(key);
                if (value instanceof Boolean) {
                    reply.putBoolean(key, (Boolean) value);
                } else {
                    reply.putString(key, value.toString());
                }
            }
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean(context.getString(R.string.tag_more), settings.optBoolean(context.getString(R.string.tag_more))).commit();
            AppConfig.LanguageSettings.enabled = settings.optBoolean(context.getString(R.string.tag_multi_lang));
            ServiceReply.send(replyTo, 34, reply);
        }, error -> replyFailure(replyTo, 34, error.getMessage(), null));
    }

    /**
     * Request 60: the chosen currency (the More page's pick under "ID" with its position, or the
     * kept one, which the launcher asks for) with its rate against the store's currency, as the
     * More page's currency list gives it; false for a currency the list has no rate for.
     */
    private void replyWithCurrencyRate(Context context, Bundle data, Messenger replyTo) {
        Bundle reply = new Bundle(data);
        CurrencyModel currency = data.containsKey("ID") ? data.getParcelable("ID") : AppConfig.appDetails.getSelectedCurrency();
        new GetConfigHandler(context, "more_page", null).sendRequest().subscribeOn(Schedulers.io()).subscribe(config -> {
            JSONArray list = new JSONObject((String) config.object1).optJSONArray(context.getString(R.string.tag_multi_currency_list));
            for (int i = 0; currency != null && list != null && i < list.length(); i++) {
                if (list.getJSONObject(i).optString("value").equals(currency.getCurrency_code())) {
                    currency.setRate(list.getJSONObject(i).optDouble("rate", 0));
                }
            }
            reply.putParcelable("ID", currency);
            replyStatus(replyTo, 60, currency != null && currency.getRate() > 0, reply);
        }, error -> replyFailure(replyTo, 60, error.getMessage(), null));
    }

    /** Request 50: the product page's description, the product's own HTML. */
    private void replyWithDescription(Context context, Message msg) {
        ProductModel product = msg.getData().getParcelable("product");
        Bundle reply = new Bundle();
        reply.putBoolean("REQUEST_STATUS", product != null);
        if (product != null) {
            reply.putString(context.getString(R.string.bundle_pdp_desc), product.getDescription());
            reply.putBoolean(context.getString(R.string.is_desc_url), false);
            reply.putBoolean(context.getString(R.string.is_desc_with_css), false);
        }
        ServiceReply.send(msg.replyTo, msg.what, reply);
    }

    public String getAppId() {
        return MyApplication.getInstance().getString(R.string.app_id);
    }

    public String getApiKey() {
        return MyApplication.getInstance().getString(R.string.api_key);
    }

    /**
     * Takes the store's e-commerce settings from the init reply (dependency_json.ecomm): the
     * shop's domain and its API access token.
     */
    public void updateFromJson(Context context, JSONObject ecommJson) {
        AppConfig.appDetails.setMyshopify_domain(ecommJson.optString("myshopify_domain"));
        Utility.getInstance(context).setApp_token(ecommJson.optString("access_token"));
    }

    /** This app's id and API key, as the backend's requests carry them. */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", context.getString(R.string.app_id));
            details.put("api_key", context.getString(R.string.api_key));
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return details;
    }

    /** One product page line (the product's variant, quantity and custom attributes) as getCartDetails gives a cart. */
    public JSONObject buildCartJson(Context context, ProductModel product, Variant variant, int quantity,
                                    LinkedHashMap<String, String> customAttributes) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variant == null ? "" : variant.getVariants_Id());
        item.setQuantity(quantity);
        item.setCustomAttributes(customAttributes);
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        items.add(item);
        return getCartDetails(context, items, null, null);
    }

    /**
     * The cart as the store's integration pages and hooks take it: its lines (variant id, quantity,
     * product id and title, custom attributes), the cart form's fields (id and value) and the order
     * attributes.
     */
    public JSONObject getCartDetails(Context context, ArrayList<ShoppingCartItem> items, ArrayList<IntegrationsModel> integrations,
                                     Map<String, String> orderAttributes) {
        JSONObject cart = new JSONObject();
        try {
            JSONArray lines = new JSONArray();
            for (ShoppingCartItem item : items == null ? new ArrayList<ShoppingCartItem>() : items) {
                JSONObject line = new JSONObject().put("variant_id", item.getVariant_id()).put("quantity", item.getQuantity());
                if (item.getProduct() != null) {
                    line.put("product_id", item.getProduct().getProduct_id()).put("title", item.getProduct().getTitle());
                }
                if (item.getCustomAttributes() != null) {
                    line.put("properties", new JSONObject(item.getCustomAttributes()));
                }
                lines.put(line);
            }
            cart.put("items", lines);
            JSONArray fields = new JSONArray();
            for (IntegrationsModel integration : integrations == null ? new ArrayList<IntegrationsModel>() : integrations) {
                fields.put(new JSONObject().put("id", integration.getId()).put("value", integration.getValue()));
            }
            cart.put("integrations", fields);
            cart.put("attributes", new JSONObject(orderAttributes == null ? new java.util.HashMap<String, String>() : orderAttributes));
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return cart;
    }

    /**
     * The whole product (options, variants, images, and the metafields that config.object1 names)
     * of a list's product, fetched by its id for sourcePage; the callback gets the ProductModel on
     * the main thread, or the error's message.
     */
    public void fetchProductDetails(Context context, ProductModel product, ConfigModel config, String sourcePage,
                                    TaskCallback callback) {
        SDKUtility.getInstance(context);
        new ProductByIdRequest(null, SDKUtility.graphClient(), context.getApplicationContext(), sourcePage)
                .fetch(product.getProduct_id(), config)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, error -> callback.onTaskFailed(error.getMessage()));
    }

    /**
     * Fills a list's products in place from the shop, one by its id after another: the metafields
     * that identifiers name and, with allDetails, the whole product (options, variants and their
     * prices, images, tags) as the product page has it. The callback gets the products on the main
     * thread once all are in, or the first error's message; disposables (if any) holds the request.
     * The first flag is the caller's list state (its sort, or its default-variant cards), which the
     * request does not need.
     */
    public void loadProductDetails(Context context, ArrayList<ProductModel> products, CompositeDisposable disposables,
                                   boolean listState, boolean allDetails,
                                   ArrayList<Storefront.HasMetafieldsIdentifier> identifiers, TaskCallback callback) {
        SDKUtility.getInstance(context);
        ProductByIdRequest request = new ProductByIdRequest(null, SDKUtility.graphClient(), context.getApplicationContext(), "");
        ConfigModel config = new ConfigModel();
        config.object1 = identifiers;
        Disposable loading = Observable.fromIterable(new ArrayList<>(products))
                .concatMap(product -> request.fetch(product.getProduct_id(), config).map(found -> {
                    product.setMetaFieldModelArrayList(found.getMetaFieldModelArrayList());
                    if (allDetails) {
                        product.setOptionList(found.getOptionList());
                        product.setVariantList(found.getVariantList());
                        product.setImageInfoList(found.getImageInfoList());
                        product.setTags(found.getTags());
                        product.setIsAllDetailsAvailable(true);
                    }
                    return product;
                }))
                .toList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, error -> callback.onTaskFailed(error.getMessage()));
        if (disposables != null) {
            disposables.add(loading);
        }
    }

    /**
     * The app's details (app_id, api_key), the shop, and the logged-in customer under
     * "customer_details" (id, names, email, and the address given, if any), as the store's
     * integration pages and scripts take them. Without a logged-in customer there is no
     * customer_details.
     */
    public JSONObject getCustomerDetails(Context context, AddressModel address) {
        JSONObject details = getAppDetails(context);
        try {
            details.put("shop", AppConfig.appDetails.getMyshopify_domain());
            Customer customer = SDKUtility.getCustomer();
            if (customer != null) {
                JSONObject customerDetails = new JSONObject();
                customerDetails.put("id", customer.id);
                customerDetails.put("first_name", customer.firstName);
                customerDetails.put("last_name", customer.lastName);
                customerDetails.put("email", customer.email);
                if (address != null) {
                    JSONObject addressJson = new JSONObject();
                    addressJson.put("first_name", address.getFirst_name());
                    addressJson.put("last_name", address.getLast_name());
                    addressJson.put("company", address.getCompany());
                    addressJson.put("address1", address.getAddress1());
                    addressJson.put("address2", address.getAddress2());
                    addressJson.put("city", address.getCity());
                    addressJson.put("province", address.getState());
                    addressJson.put("country", address.getCountry());
                    addressJson.put("zip", address.getPincode());
                    addressJson.put("phone", address.getMobile());
                    customerDetails.put("address", addressJson);
                }
                details.put("customer_details", customerDetails);
            }
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return details;
    }

    // ---------------------------------------------------------------- screens of features

    /**
     * The fragment of a feature of the app's config: its container_id (else its feature_id) picks
     * the screen, its layout_id the screen's layout, as the generic screen host does. Null for a
     * feature no screen shows. The screens are made by class name: several of them are not in the
     * build yet (see README), and a fragment the system re-creates is made the same way.
     */
    public Fragment createFragment(Context context, JSONObject feature) {
        if (feature == null) {
            return null;
        }
        String className = fragmentClassName(context, feature);
        if (className == null) {
            Logger.log("AppDetailsProvider", "no screen for feature " + feature.optString("feature_id"));
            return null;
        }
        Fragment fragment;
        try {
            fragment = new FragmentFactory().instantiate(context.getClassLoader(), className);
        } catch (Fragment.InstantiationException e) {
            Logger.log("AppDetailsProvider", "screen " + className + " is not in this build");
            return null;
        }
        Bundle arguments = new Bundle();
        arguments.putString("feature_details", feature.toString());
        arguments.putString("app_feature_id", feature.optString("app_feature_id"));
        arguments.putString("layout_id", feature.optString("layout_id"));
        fragment.setArguments(arguments);
        return fragment;
    }

    /** The class of the screen of a feature (MainActivityContainer's mapping of container ids). */
    static String fragmentClassName(Context context, JSONObject feature) {
        String containerId = feature.optString("container_id");
        String featureId = feature.optString("feature_id");
        String layoutId = feature.optString("layout_id");
        if (TextUtils.isEmpty(containerId)) {
            containerId = containerOfFeature(context, featureId);
        }
        switch (containerId) {
            case "1":
                return FRAGMENTS + "WebCheckoutFragment";
            case "2":
                return "ecommerce.plobalapps.preview.cart.ShoppingCartFragment";
            case "3":
                return FRAGMENTS + "SplashFragment";
            case "0":
                return FRAGMENTS + "EditProfileFragment";
            case "4":
                return FRAGMENTS + "container.ProductListFragment";
            case "5":
                return "35".equals(layoutId) ? FRAGMENTS + "ProfileFragment" : FRAGMENTS + "ProfileFragment2";
            case "6":
            case "CONTAINER_WISHLIST":
                return FRAGMENTS + "FavoritesFragment";
            case "7":
                return FRAGMENTS + "MorePageFragment";
            case "8":
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_3))) {
                    return FRAGMENTS + "HomeLayoutFragment";
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2))) {
                    return FRAGMENTS + "HomeLayoutFragment";
                }
                return FRAGMENTS + "HomeFragment2";
            case "CONTAINER_CATEGORY":
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                    return FRAGMENTS + "CategoryGridFragment";
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_2))
                        || layoutId.equals(context.getString(R.string.layout_id_category_3))) {
                    return FRAGMENTS + "CartAdapter";
                }
                return FRAGMENTS + "CategoriesFragment";
            case "31":
                return FRAGMENTS + "PullNotificationsFragment";
            case "CONTAINER_SEARCH":
                return FRAGMENTS + "SearchFragment";
            case "CONTAINER_SETTINGS":
                return FRAGMENTS + "SettingsFragment";
            case "CONTAINER_MY_ORDERS":
                return FRAGMENTS + "MyOrdersFragment";
            case "CONTAINER_IMAGES_GRID":
                return FRAGMENTS + "ImagesGridFragment";
            case "CONTAINER_IMAGES_LIST":
                return FRAGMENTS + "ImagesListFragment";
            case "edit_profile_info":
            case "phone_number_verification":
                return FRAGMENTS + "EditProfileInfoFragment";
            default:
                return null;
        }
    }

    /** The container of a main feature that names none. */
    private static String containerOfFeature(Context context, String featureId) {
        if (featureId.equals(context.getString(R.string.config_shop_home))) {
            return "8";
        } else if (featureId.equals(context.getString(R.string.config_shop_categories))) {
            return "CONTAINER_CATEGORY";
        } else if (featureId.equals(context.getString(R.string.config_shop_cart))) {
            return "2";
        } else if (featureId.equals(context.getString(R.string.config_shop_fav))) {
            return "6";
        } else if (featureId.equals(context.getString(R.string.config_shop_more))) {
            return "7";
        } else if (featureId.equals(context.getString(R.string.config_shop_profile))) {
            return "5";
        }
        return "";
    }

    // ---------------------------------------------------------------- deep links

    /**
     * Asks the store's deep-link script which app feature a link of the shop's site (its path and
     * query, and the logged-in customer's details) opens. The callback gets, on the main thread, the feature's link (an app_feature_id,
     * with a path after it where the script gives one), or fails with the reason.
     */
    public void resolveDeepLink(Activity activity, String path, JSONObject query, String title, TaskCallback callback) {
        Context context = activity.getApplicationContext();
        String url = CurrencyFormatter.getInstance(context).getSetting("deeplink_script_url", R.string.deeplink_script_url)
                + "?store=" + AppConfig.appDetails.getMyshopify_domain();
        JSONObject request = new JSONObject();
        try {
            request.put("path", path);
            request.put("query", query != null ? query : new JSONObject());
            request.put("title", title != null ? title : "");
            if (SDKUtility.getCustomer() != null) {
                request.put("data", getCustomerDetails(context, null));
            }
        } catch (JSONException e) {
            callback.onTaskFailed(e.getMessage());
            return;
        }
        new JsonApiRequest(url, request, null).getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String text) {
                        String link = "";
                        try {
                            link = new JSONObject(text).optString("id");
                        } catch (JSONException e) {
                            Logger.log("AppDetailsProvider", "deep-link script: " + e.getMessage());
                        }
                        if (TextUtils.isEmpty(link)) {
                            callback.onTaskFailed("No app screen for " + path);
                        } else {
                            callback.onTaskCompleted(link);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onTaskFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /** The product of a drawer or banner item, as the product page takes it ("TAG"). */
    public ProductModel toProductBundle(CategoryModel item) {
        ProductModel product = new ProductModel();
        product.setProduct_id(item.getCategory_id());
        product.setProductHandle(item.getHandle());
        return product;
    }

    /** The product of a product banner (the banner's id is the product's), as the product page takes it ("TAG"). */
    public ProductModel getProductFromBanner(BannerModel banner) {
        ProductModel product = new ProductModel();
        product.setProduct_id(banner.getBanner_id());
        return product;
    }

    /** Opens the product list of a category, with its display settings. */
    public void openCategoryLink(Context context, CategoryModel category, CategoryConfigModel config,
                                 String title, String sortOrder, String sourcePage) {
        openCategoryWithSiblings(context, category, config, title, sortOrder, sourcePage, null);
    }

    /** Opens the product list of a category; siblings, when given, are the categories its page offers as tabs. */
    public void openCategoryWithSiblings(Context context, CategoryModel category, CategoryConfigModel config,
                                         String title, String sortOrder, String sourcePage, ArrayList<CategoryModel> siblings) {
        if (category == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, "ecommerce.plobalapps.preview.activities.ProductActivity");
        intent.putExtra(context.getString(R.string.categorymodel), category);
        if (siblings != null) {
            intent.putParcelableArrayListExtra(context.getString(R.string.horizontal_category_list), siblings);
        }
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(context.getString(R.string.title), TextUtils.isEmpty(title) ? category.getCategory_name() : title);
        if (config != null) {
            intent.putExtra("category_config", config);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            intent.putExtra("sort_order", sortOrder);
        }
        if (!TextUtils.isEmpty(sourcePage)) {
            intent.putExtra("SOURCE PAGE", sourcePage);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A dialog of the stores of a multi-store app; picking one tells listener its position. */
    public void showStorePicker(Activity activity, boolean cancelable, ArrayList<StoreModel> stores,
                                ItemClickListener listener) {
        String[] names = new String[stores.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stores.get(i).getName();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.select_store).setCancelable(cancelable)
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onClicked(null, which);
                }).show();
    }

    // ---------------------------------------------------------------- the variant chooser's options

    /**
     * Dependent options: each option with only the values some variant has together with the
     * values chosen for the options before it (selectedValues by option position, null where
     * nothing is chosen); without showOutOfStock, only variants in stock count.
     */
    public ArrayList<ProductOptions> getFilteredOptions(ProductModel product, ArrayList<ProductOptions> options,
                                                        String[] selectedValues, boolean showOutOfStock) {
        ArrayList<ProductOptions> filtered = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            ArrayList<String> values = new ArrayList<>();
            for (String value : options.get(i).getValues()) {
                for (Variant variant : product.getVariantList()) {
                    boolean inStock = !variant.isQuantityCheck() || variant.getQuantity() > 0;
                    boolean matches = value.equals(optionValue(variant, i));
                    for (int before = 0; matches && before < i && selectedValues != null && before < selectedValues.length; before++) {
                        matches = selectedValues[before] == null
                                || selectedValues[before].equals(optionValue(variant, before));
                    }
                    if (matches && (showOutOfStock || inStock)) {
                        values.add(value);
                        break;
                    }
                }
            }
            ProductOptions option = new ProductOptions();
            option.setName(options.get(i).getName());
            option.setPosition(i + 1);
            option.setValues(values);
            filtered.add(option);
        }
        return filtered;
    }

    /** The image of the first variant whose first option values are these (its options in order), or "". */
    public String getSwatchImageUrl(ProductModel product, String[] values) {
        for (Variant variant : product.getVariantList()) {
            ArrayList<ProductOptions> options = variant.getOptionList();
            boolean matches = options != null && options.size() >= values.length;
            for (int i = 0; matches && i < values.length; i++) {
                matches = options.get(i).getValues() != null && options.get(i).getValues().contains(values[i]);
            }
            if (matches && variant.getImageInfoArrayList() != null && !variant.getImageInfoArrayList().isEmpty()) {
                return variant.getImageInfoArrayList().get(0).getSrc();
            }
        }
        return "";
    }

    /** The bitmap cut to the largest circle in its middle, on a transparent square. */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return circle;
    }

    /**
     * The list's collection row: the values of the collection's metafields that the row's config
     * names (its api: {namespace, keys: [{key}]}), one text each, in the config's order; null
     * config or no such metafield gives an empty row.
     */
    public View buildMetaFieldView(Context context, JSONObject config, ArrayList<MetaFieldModel> metaFields) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        JSONObject api = config == null ? null : config.optJSONObject("api");
        JSONArray keys = api == null ? null : api.optJSONArray("keys");
        for (int i = 0; keys != null && metaFields != null && i < keys.length(); i++) {
            JSONObject key = keys.optJSONObject(i);
            for (MetaFieldModel field : metaFields) {
                if (key != null && TextUtils.equals(field.namespace, api.optString("namespace"))
                        && TextUtils.equals(field.key, key.optString("key"))) {
                    TextView text = new TextView(context);
                    text.setText(android.text.Html.fromHtml(field.value == null ? "" : field.value));
                    row.addView(text);
                }
            }
        }
        return row;
    }

    /**
     * Whether a product card meets every one of a config's conditions (stickers, hidden cart
     * controls), each written as a smart collection rule: {column, relation, condition}. Columns:
     * title, type, vendor, tag, and of the variant (config.object1, else the product's first)
     * variant_title, variant_price, variant_compare_at_price, variant_inventory, is_price_reduced.
     * The product is config.object2. An unknown column or relation does not match.
     */
    public boolean matchesConditions(JSONArray conditions, ConfigModel config) {
        ProductModel product = (ProductModel) config.object2;
        Variant variant = (Variant) config.object1;
        if (variant == null && product != null && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
            variant = product.getVariantList().get(0);
        }
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject rule = conditions.optJSONObject(i);
            if (rule == null || !matchesRule(rule.optString("column"), rule.optString("relation"),
                    rule.optString("condition"), product, variant)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesRule(String column, String relation, String condition, ProductModel product, Variant variant) {
        String value;
        switch (column) {
            case "title": value = product == null ? null : product.getTitle(); break;
            case "type": value = product == null ? null : product.shopProductType; break;
            case "vendor": value = product == null ? null : product.getVendor(); break;
            case "tag":
                if (product == null || TextUtils.isEmpty(product.getTags())) {
                    return relation.equals("not_equals") || relation.equals("not_contains");
                }
                boolean any = false;
                for (String tag : product.getTags().split(",")) {
                    any |= matchesValue(tag.trim(), relation.replace("not_", ""), condition);
                }
                return relation.startsWith("not_") ? !any : any;
            case "variant_title": value = variant == null ? null : variant.getTitle(); break;
            case "variant_price": value = variant == null ? null : String.valueOf(variant.getPrice()); break;
            case "variant_compare_at_price": value = variant == null ? null : String.valueOf(variant.getOriginal_price()); break;
            case "variant_inventory": value = variant == null ? null : String.valueOf(variant.getQuantity()); break;
            case "is_price_reduced":
                return variant != null && (variant.getOriginal_price() > variant.getPrice()) == Boolean.parseBoolean(condition);
            default: return false;
        }
        return value != null && matchesValue(value, relation, condition);
    }

    private static boolean matchesValue(String value, String relation, String condition) {
        String text = value.toLowerCase(java.util.Locale.ROOT);
        String wanted = condition.toLowerCase(java.util.Locale.ROOT);
        switch (relation) {
            case "equals": return text.equals(wanted) || numbersEqual(value, condition);
            case "not_equals": return !text.equals(wanted) && !numbersEqual(value, condition);
            case "contains": return text.contains(wanted);
            case "not_contains": return !text.contains(wanted);
            case "starts_with": return text.startsWith(wanted);
            case "ends_with": return text.endsWith(wanted);
            case "greater_than": return number(value) > number(condition);
            case "less_than": return number(value) < number(condition);
            default: return false;
        }
    }

    private static boolean numbersEqual(String value, String condition) {
        return !Double.isNaN(number(value)) && number(value) == number(condition);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * The promotion a product list's cell shows instead of the product: the store's product list
     * promo configs (the "plp" + "promo" preference, {data: [{show, api: {namespace, keys: [{key}]}}]})
     * name metafields; the product's first such metafield is its promotion, its value the image
     * (object1). Key "shop_the_look" makes it a shop-the-look cell (object4), any other a banner
     * (object4 null). No promotion leaves object1 null.
     */
    public ConfigModel getPromotionConfig(Activity activity, ProductModel product) {
        ConfigModel promotion = new ConfigModel();
        String promos = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(activity.getString(R.string.tag_analytics_plp) + "promo", "");
        JSONArray data = TextUtils.isEmpty(promos) ? null : jsonObject(promos).optJSONArray("data");
        for (int i = 0; data != null && product.getMetaFieldModelArrayList() != null && i < data.length(); i++) {
            JSONObject promo = data.optJSONObject(i);
            JSONObject api = promo == null || !promo.optBoolean("show") ? null : promo.optJSONObject("api");
            JSONArray keys = api == null ? null : api.optJSONArray("keys");
            for (int k = 0; keys != null && k < keys.length(); k++) {
                String key = keys.optJSONObject(k) == null ? keys.optString(k) : keys.optJSONObject(k).optString("key");
                for (MetaFieldModel field : product.getMetaFieldModelArrayList()) {
                    if (TextUtils.equals(field.namespace, api.optString("namespace")) && TextUtils.equals(field.key, key)
                            && !TextUtils.isEmpty(field.value)) {
                        promotion.object1 = field.value;
                        promotion.object4 = key.equalsIgnoreCase("shop_the_look") ? "shop_the_look" : null;
                        promotion.object2 = lookProducts(field.value);
                        return promotion;
                    }
                }
            }
        }
        return promotion;
    }

    /**
     * The look's products that a promotion's value lists, by position, as the product page shows
     * them: a JSON array of handles (positions 0, 1 ...) or an object of position to handle; null
     * for a value that lists none (a banner's image).
     */
    private static HashMap<Integer, String> lookProducts(String value) {
        HashMap<Integer, String> handles = new HashMap<>();
        try {
            Object json = new JSONTokener(value).nextValue();
            if (json instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) json).length(); i++) {
                    handles.put(i, ((JSONArray) json).getString(i));
                }
            } else if (json instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                    String position = keys.next();
                    handles.put(Integer.parseInt(position), ((JSONObject) json).getString(position));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
        return handles.isEmpty() ? null : handles;
    }

    /**
     * A product page promo's banner: the image that the product's first metafield named by the
     * promo's api ({namespace, keys: [{key}]}) holds, full width; null when the product has none.
     */
    public View createPromoView(Activity activity, JSONObject promo, ArrayList<MetaFieldModel> metafields) {
        JSONObject api = promo.optJSONObject("api");
        JSONArray keys = api == null ? null : api.optJSONArray("keys");
        for (int k = 0; keys != null && metafields != null && k < keys.length(); k++) {
            String key = keys.optJSONObject(k) == null ? keys.optString(k) : keys.optJSONObject(k).optString("key");
            for (MetaFieldModel field : metafields) {
                if (TextUtils.equals(field.namespace, api.optString("namespace")) && TextUtils.equals(field.key, key)
                        && !TextUtils.isEmpty(field.value)) {
                    android.widget.ImageView banner = new android.widget.ImageView(activity);
                    banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    banner.setAdjustViewBounds(true);
                    plobalapps.android.baselib.ImageLoaderFactory.getImageLoader(activity).load(field.value).into(banner);
                    return banner;
                }
            }
        }
        return null;
    }

    private static JSONObject jsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A promotion's banner (config.object1, its image) in a cell, the progress shown while it loads. */
    public void showPromoBanner(Activity activity, ConfigModel config, ProductModel product, android.view.ViewGroup layout,
                                android.widget.ImageView image, plobalapps.android.baselib.customView.DotProgressBar progress,
                                int size, com.squareup.picasso.Picasso imageLoader) {
        layout.setVisibility(View.VISIBLE);
        ecommerce.plobalapps.preview.utils.UiHelper.loadImageWithProgress(activity, image, String.valueOf(config.object1), progress);
    }

    /** A shop-the-look promotion's cell: the look's image (config.object1), as a banner shows it. */
    public void showShopTheLook(Activity activity, ConfigModel config, ProductModel product, android.view.ViewGroup layout,
                                android.widget.ImageView image, plobalapps.android.baselib.customView.DotProgressBar progress,
                                int size, com.squareup.picasso.Picasso imageLoader) {
        showPromoBanner(activity, config, product, layout, image, progress, size, imageLoader);
    }

    /**
     * A product card's rating from the product's review metafields that the screen's reviews
     * config names ({namespace, keys: [{key}]}): "rating" (a number, or JSON with its "value") on
     * the rating bar (views.object4), "rating_count" as the count text (views.object3). No rating
     * hides both.
     */
    public void loadReviews(Context context, ProductModel product, JSONObject reviewsConfig, ConfigModel views) {
        TextView countText = (TextView) views.object3;
        android.widget.RatingBar ratingBar = (android.widget.RatingBar) views.object4;
        String rating = null;
        String count = null;
        for (int i = 0; product.getMetaFieldModelArrayList() != null && i < product.getMetaFieldModelArrayList().size(); i++) {
            MetaFieldModel field = product.getMetaFieldModelArrayList().get(i);
            if (TextUtils.equals(field.namespace, reviewsConfig.optString("namespace")) && !TextUtils.isEmpty(field.value)) {
                if ("rating".equals(field.key)) {
                    rating = field.value.trim().startsWith("{") ? jsonObject(field.value).optString("value") : field.value;
                } else if ("rating_count".equals(field.key)) {
                    count = field.value;
                }
            }
        }
        double stars = rating == null ? Double.NaN : number(rating);
        int visibility = Double.isNaN(stars) ? View.GONE : View.VISIBLE;
        if (ratingBar != null) {
            ratingBar.setVisibility(visibility);
            ratingBar.setRating(Double.isNaN(stars) ? 0f : (float) stars);
        }
        if (countText != null) {
            countText.setVisibility(visibility);
            countText.setText(count == null ? "" : "(" + count + ")");
        }
    }

    /**
     * A card's or the product page's additional labels: each label of the screen's labels (the
     * screen tag + "labels" preference: a JSON array of {show, conditions, text, font_color,
     * background_color}, hex without '#', its conditions as the image stickers have them) that the
     * variant (the first one for none) and product meet, as a text badge in the layout, which shows
     * only with a label. contentAlignment "center" centres the badges; the card layout changes nothing.
     */
    public void showAdditionalLabels(Activity activity, String screen, LinearLayout layout, Variant variant,
                                     ProductModel product, String layoutType, String contentAlignment) {
        layout.removeAllViews();
        String saved = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(screen + "labels", "");
        ConfigModel config = new ConfigModel();
        config.object1 = variant;
        config.object2 = product;
        try {
            JSONArray labels = new JSONArray(TextUtils.isEmpty(saved) ? "[]" : saved);
            for (int i = 0; i < labels.length(); i++) {
                JSONObject label = labels.getJSONObject(i);
                if (label.optBoolean("show") && label.has("conditions") && matchesConditions(label.getJSONArray("conditions"), config)) {
                    TextView badge = new TextView(activity);
                    badge.setText(label.optString("text"));
                    badge.setTextColor(Color.parseColor("#" + label.optString("font_color", "FFFFFF")));
                    badge.setBackgroundColor(Color.parseColor("#" + label.optString("background_color", "000000")));
                    int padding = activity.getResources().getDimensionPixelSize(R.dimen.top_margin_2);
                    badge.setPadding(padding, 0, padding, 0);
                    layout.addView(badge);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            Logger.log("AppDetailsProvider", "labels: " + e.getMessage());
        }
        layout.setGravity("center".equalsIgnoreCase(contentAlignment) ? android.view.Gravity.CENTER_HORIZONTAL : android.view.Gravity.START);
        layout.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A card's price text: the discount colour while the variant sells below its compare-at price,
     * the app's text colour otherwise; shown.
     */
    public void applyPriceStyle(Activity activity, TextView priceText, Variant variant, ProductModel product) {
        boolean reduced = variant != null && variant.getOriginal_price() > variant.getPrice();
        priceText.setTextColor(androidx.core.content.ContextCompat.getColor(activity,
                reduced ? R.color.product_discount_color : R.color.black));
        priceText.setVisibility(View.VISIBLE);
    }

    /**
     * An option value's button (its text product_options_textView) in the option's style, state
     * "select" or "unselect": background_color_, font_color_ and border_color_ + "selected" or
     * "unselected" (hex without '#'), "radius" ("rounded"), "border" ("single" or "double") and
     * "text" (lowercase, uppercase, capitalize). A style without a colour keeps the layout's.
     */
    public void applyOptionStyle(JSONObject style, String state, View button, String value, Activity activity, CartUtils cartUtils) {
        String suffix = "select".equals(state) ? "selected" : "unselected";
        TextView text = button.findViewById(R.id.product_options_textView);
        text.setText(value);
        switch (style.optString("text")) {
            case "lowercase":
                text.setAllCaps(false);
                break;
            case "uppercase":
                text.setAllCaps(true);
                break;
            case "capitalize":
                text.setText(cartUtils.capitalize(value));
                break;
        }
        try {
            if (style.has("font_color_" + suffix)) {
                text.setTextColor(Color.parseColor("#" + style.getString("font_color_" + suffix)));
            }
            GradientDrawable background = new GradientDrawable();
            if (style.has("background_color_" + suffix)) {
                background.setColor(Color.parseColor("#" + style.getString("background_color_" + suffix)));
            }
            if (style.optString("radius").equalsIgnoreCase("rounded")) {
                background.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.top_margin_2));
            }
            int border = activity.getResources().getDimensionPixelSize(R.dimen.top_margin_1);
            String borderColor = style.optString("border_color_" + suffix);
            String kind = style.optString("border");
            if (!TextUtils.isEmpty(borderColor) && (kind.equals("single") || kind.equals("double"))) {
                background.setStroke(kind.equals("double") ? border * 2 : border, Color.parseColor("#" + borderColor));
            }
            button.setBackground(background);
        } catch (JSONException | IllegalArgumentException e) {
            Logger.log("AppDetailsProvider", "option style: " + e.getMessage());
        }
    }

    /** The value a variant has for the product's option at this index (its option of that position), or null. */
    private static String optionValue(Variant variant, int index) {
        ArrayList<ProductOptions> options = variant.getOptionList();
        return options != null && index < options.size() ? options.get(index).getName() : null;
    }
}

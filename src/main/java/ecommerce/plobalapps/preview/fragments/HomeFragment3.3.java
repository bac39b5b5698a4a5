package ecommerce.plobalapps.preview.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class HomeFragment3 extends BaseFragment {

    private com.g.b.t picasso;
    private LinkedHashMap<String, HomeAdapter.ProductCollectionViewHolder> adapterByPosition;
    private CartService cartService;
    private LocalCart localCart;
    private RelativeLayout rootLayout;
    private boolean dataRequested;
    private AlertDialog alertDialog;
    public ArrayList<LayoutModel> layoutModels;
    private AppDetailsProvider adapter;
    private HomeAdapter homeAdapter;
    private FragmentCommunication callback;
    private Context context;
    boolean viewLoaded = false;
    public boolean userVisible = false;
    public boolean needsRefresh = false;
    private ProgressDialog mProgressDialog = null;
    int bottomMargin = 0;

    final void performCartAction(ShoppingCartItem model, int tag,
                                 Integer position, boolean add, Bundle bundle, int quantity) {
        CartHelper.CartCounter.updateItem(localCart, model, add, preferences.getString("excluded_attributes", null));
        String err = cartService.performDBOperation(model, tag, quantity);
        handleCartResult(model, tag, position, err, bundle);
    }

    private void handleCartResult(ShoppingCartItem model, int tag,
                                  int position, String err, Bundle bundle) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
            int productsPosition = -1;
            if (bundle != null)
                productsPosition = bundle.getInt("adapter_position");
            switch (tag) {
                case R.string.add:
                    HomeAdapter.ProductCollectionViewHolder holder;
                    if (err.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        callback.updateCartCount();
                        showMessage(getString(R.string.added_to_your_bag));
                        clearCacheWithDialog();
                        cartService.sendAnalytics(model, bundle, tag);
                        holder = adapterByPosition.get(productsPosition + "");
                        if (holder == null) {
                            if (adapterByPosition != null && adapterByPosition.size() > 0) {
                                ArrayList<String> list = new ArrayList<>(
                                        adapterByPosition.keySet());
                                String key = list.get(0);
                                holder = adapterByPosition.get(key);
                            }
                        }
                        if (holder != null)
                            holder.innerAdapter.notifyItemChanged(position);
                    } else {
                        CartHelper.CartCounter.resetItem(localCart, model, "");
                        showMessage(err);
                    }
                    break;
                case R.string.delete:
                    model.setQuantity(0);
                    callback.updateCartCount();
                    holder = adapterByPosition.get(productsPosition + "");
                    if (holder != null)
                        holder.innerAdapter.notifyItemChanged(position);
                    clearCacheWithDialog();
                    cartService.sendAnalytics(model, bundle, tag);
                    break;
                case R.string.tag_update:
                    holder = adapterByPosition.get(productsPosition + "");
                    if (err.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        callback.updateCartCount();
                        showMessage(getString(R.string.product_update_to_cart));
                        clearCacheWithDialog();
                        cartService.sendAnalytics(model, bundle, tag);
                        holder = adapterByPosition.get(productsPosition + "");
                        if (holder == null) {
                            if (adapterByPosition != null && adapterByPosition.size() > 0) {
                                ArrayList<String> list = new ArrayList<>(
                                        adapterByPosition.keySet());
                                String key = list.get(0);
                                holder = adapterByPosition.get(key);
                            }
                        }
                        if (holder != null)
                            holder.innerAdapter.notifyItemChanged(position);
                    } else {
                        CartHelper.CartCounter.resetItem(localCart, model, "");
                        showMessage(err);
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + tag);
            }
        } catch (Exception e) {
            dismissDialogs();
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private class BannerGridAdapter extends RecyclerView.Adapter {

        private ArrayList<BannerModel> banners;
        private LayoutModel layoutModel;

        public BannerGridAdapter(LayoutModel layoutModel) {
            banners = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGridViewHolder((BannerGridViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        public BannerGridViewHolder createGridViewHolder(ViewGroup parent,
                                                         int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.home_pager_grid_item, null);
            return new BannerGridViewHolder(view);
        }

        public void bindGridViewHolder(final BannerGridViewHolder holder,
                                       final int position) {
            final BannerModel model = banners.get(position);
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.bannerTitle.setVisibility(View.VISIBLE);
                holder.bannerTitle.setText(model.getBanner_name());
            } else {
                holder.bannerTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.a(model.getBanner_url()).a(
                        holder.bannerImage, new com.g.b.e_2() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.bannerImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.bannerImage.setVisibility(View.VISIBLE);
                                    holder.bannerImage
                                            .setImageResource(R.drawable.icon_product_no_image);
                                }
                            }
                        });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // *****************Call on Banner click ********************//
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBannerClick(
                                    getString(R.string.tag_grid_banner),
                                    model, position);
                        }
                    });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class BannerGridViewHolder extends RecyclerView.ViewHolder {

            private ImageView bannerImage;
            private TextView bannerTitle;
            private DotProgressBar progressBar;
            private RelativeLayout progressLayout;

            public BannerGridViewHolder(View itemView) {
                super(itemView);
                bannerImage = (ImageView) itemView.findViewById(R.id.pager_item_imageView);
                bannerTitle = (TextView) itemView.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.pager_item_progressBar);
                progressLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item_progressBar);
                progressLayout.getLayoutParams().height = sdkUtility.getScreenWidth() / 2;
                progressLayout.getLayoutParams().width = sdkUtility.getScreenWidth() / 2;
                bannerImage.getLayoutParams().height = sdkUtility.getScreenWidth() / 2;
                bannerImage.getLayoutParams().width = sdkUtility.getScreenWidth() / 2;
            }

        }
    }

    private class CardBannerAdapter extends RecyclerView.Adapter {
        private ArrayList<BannerModel> banners;
        private String imageStyle;
        int imageHeight;
        int imageWidth;

        public CardBannerAdapter(ArrayList<BannerModel> list, String imageStyle,
                                 int imageHeight, int imageWidth) {
            this.banners = list;
            this.imageStyle = imageStyle;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCardViewHolder((CardBannerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        public CardBannerViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.list_item_card_banner_image, null);
            return new CardBannerViewHolder(view);
        }

        public void bindCardViewHolder(final CardBannerViewHolder holder, int position) {
            final BannerModel model = banners.get(position);

            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.a(model.getBanner_url()).a(imageWidth, imageHeight).a(holder.cardImage, new com.g.b.e_2() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.cardImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.cardImage.setVisibility(View.VISIBLE);
                            holder.cardImage
                                    .setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else holder.progressBar.setVisibility(View.GONE);

            // *****************Call on Banner click ********************//
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBannerClick(
                                    getString(R.string.tag_type_card_banner),
                                    model, position);
                        }
                    });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView cardImage;
            private CardView cardView;
            private DotProgressBar progressBar;

            public CardBannerViewHolder(View itemView) {
                super(itemView);
                cardImage = (ImageView) itemView
                        .findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) itemView
                        .findViewById(R.id.products_progressbar);
                cardView = (CardView) itemView.findViewById(R.id.cardView_product);
                if (!TextUtils.isEmpty(imageStyle) &&
                        imageStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(radius);
                    cardImage.setBackground(drawable);
                }
                progressBar.getLayoutParams().width = imageWidth;
                cardImage.getLayoutParams().width = imageWidth;
                cardImage.getLayoutParams().height = imageHeight;
            }

        }
    }

    public class LayoutItemHelper extends BaseListItem {

        private Context context;

        public LayoutItemHelper(Context context) {
            super(context);
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void redirectTo(String redirectionJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(redirectionJson);
                if (jsonObject.has("app_feature_id")) featureId = jsonObject.getString("app_feature_id");
                switch (featureId) {
                    case "loginscreen":
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        intent = new Intent(activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void addToCart(String variantId) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                VariantQuery variantQuery = new VariantQuery(SDKUtility.graphClient(), activity.getApplicationContext());
                variantQuery.fetchProducts(variantId).b()
                        .b(io.a.i.a_2.b())
                        .a(io.a.a.b.a_2.a()).c(new io.a.f.a_2() {

                    @Override
                    public void onNext(Object productModels) {
                        addProducts((ArrayList<ProductModel>) productModels);
                    }

                    public void addProducts(ArrayList<ProductModel> productModels) {
                        try {
                            for (int i = 0; i < productModels.size(); i++) {
                                try {
                                    ProductModel productModel = productModels.get(i);
                                    final ShoppingCartItem model = new ShoppingCartItem();
                                    model.setAvailQuantity(-1);
                                    model.setAvailableForSale(true);
                                    if (model.getSelling_plan_id() == null)
                                        model.setSelling_plan_id("");
                                    model.setProduct(productModel);
                                    model.setQuantity(1);
                                    model.setVariantIndex(0);
                                    model.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", getString(R.string.add));
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                    bundle.putParcelable(getString(R.string.cart_item), model);
                                    performCartAction(model, R.string.add, 0, true, bundle, 1);
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (isAdded())
                            showMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name",
                        sdkUtility.getFeatureName(getString(R.string.config_shop_cart)));
                jsonObject.put("container_id", "2");
                Intent intent = new Intent(activity.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void openURLNew(String openUrlJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(openUrlJson);
                String type = "";
                String url = "";
                if (jsonObject.has("type"))
                    type = jsonObject.getString("type");
                if (jsonObject.has("url")) url = jsonObject.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uriUrl = Uri.parse(url);
                            Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            androidx.browser.a.c_2.a_2 intentBuilder = new androidx.browser.a.c_2.a_2();
                            intentBuilder.a(sdkUtility.getThemeColor());
                            intentBuilder.a(true);
                            intentBuilder.a(backArrow);
                            intentBuilder.a();
                            androidx.browser.a.c_2 customTabsIntent = intentBuilder.b();
                            customTabsIntent.a(activity, uriUrl);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;

                        case "in_app":

                            try {
                                String title = "";
                                String request_method = "";
                                if (!jsonObject.isNull("title"))
                                    title = jsonObject.getString("title");
                                if (jsonObject.has("request_method"))
                                    request_method = jsonObject.getString("request_method");
                                JSONObject jsonObject1 = new JSONObject();
                                if (!TextUtils.isEmpty(title)) {
                                    jsonObject1.put("feature_name", title);
                                } else jsonObject1.put("feature_name", "");
                                jsonObject1.put("container_id", "4");
                                jsonObject1.put("app_details", adapter.getAppDetails(activity));
                                JSONObject requestParams = new JSONObject();
                                if (!TextUtils.isEmpty(request_method) && request_method.equalsIgnoreCase("POST")) {
                                    requestParams = adapter.getRequestHeaders(activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        requestParams.put("x-plobal-shop-url", AppConfig.shopDetails.getMyshopify_domain());
                                        requestParams.put("screen", "home_page");
                                        requestParams.put("request_method", request_method);
                                    } catch (Exception e) {

                                    }
                                }
                                requestParams.put("webview_url", url);
                                requestParams.put("url", url);
                                jsonObject1.put("elements_json", requestParams);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObject1.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case "dialog":
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10:
                    handleProductListMessage(msg);
                    break;
                case 55:
                    handleCollectionMessage(msg);
                    break;
                case 59:
                    handleLimespotMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Bitmap likeBitmap = null;
        private Bitmap defaultBitmap = null;
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        private String actionsJson;

        private WishListClickListener clickListener = null;
        private AddToCartListener addToCartListener = null;
        private ShareClickListener shareClickListener = null;
        private int cornerRadius = 0;
        private String columns = "1";
        private boolean showPrice = true, showOriginalPrice = true, showDiscount = true;
        private String alignment = "center";

        @Override
        public int getItemCount() {
            if (products == null || products.size() == 0) {
                return 0;
            }
            return Math.min(layoutModel.getLimit(), products.size());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ProductModel model = products.get(position);
            ((TextView) holder.itemView.findViewById(R.id.txt_product_title)).setText(model.getTitle());
            View shareIcon = holder.itemView.findViewById(R.id.imageview_share_icon);
            shareIcon.setTag(position);
            shareIcon.setOnClickListener(shareClickListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.product_grid_item, null);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                try {
                    int position = (int) view.getTag();
                    ProductModel model = products.get(position);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(mActivity, model, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            }
        }

    }

}

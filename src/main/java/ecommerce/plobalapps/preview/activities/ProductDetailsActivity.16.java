package ecommerce.plobalapps.preview.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chahinem.pageindicator.PageIndicator;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ReviewsAdapter;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.reviews.ReviewFetcher;
import ecommerce.plobalapps.shopify.data.reviews.ReviewSubmitter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PALinearLayoutManager;
import plobalapps.android.baselib.logging.Logger;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.DataPassingModel;
import plobalapps.android.baselib.model.integrations.ReviewWriteModel;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    private static final int PICKFILE_REQUEST_CODE = 402;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_FILE = 4;
    private static final int CAMERA_REQUEST = 403;
    private ArrayList<IntegrationsModel> crossSellIntegrations;
    private ArrayList<IntegrationsModel> integrations;
    private ValueCallback<Uri[]> fileChooserCallback;
    private Dialog browseDialog;
    private LayoutInflater layoutInflater;

    private String pendingValue = "";


    private LinearLayout belowImageGalleryLayout;
    private LinearLayout belowOptionsContainer;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowHeaderLayout;
    private ArrayList<String> imageUrls;




    // UI
    private LinearLayout bottomActionsLayout;
    private LinearLayout contentLayout;

    private View reviewDividerView;
    private RelativeLayout reviewSeeMoreLayout;
    private ConstraintLayout reviewInnerLayout;
    private DotProgressBar relatedProgress;
    private RecyclerView relatedProductsList;
    private RatingBar reviewRatingBar;
    private TextView reviewCountText;
    private PageIndicator pageIndicator;

    private AppDetailsProvider analyticsHelper;
    public static boolean isActive = false;

    RelativeLayout contentLayout2;

    private Context context = null;
    int currentPosition = 0;
    int previousPosition = 0;
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private boolean isTransparentBackground = false;
    int selectedIndex = -1;
    long lastClickTime = 0L;

    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;

            return true;
        }
    }

    private void loadRelatedProducts(final ArrayList<ProductModel> products, final ProductListAdapter adapter) {

        analyticsHelper.fetchRelated(this, products, "", productType, true, true, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object object) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });

    }

    public void addIntegrationViews() {
        try {
            for (int i = 0; i < crossSellIntegrations.size(); i++) {
                IntegrationsModel integrationsModel = crossSellIntegrations.get(i);
                View viewToBeAdded = null;
                switch (integrationsModel.getType()) {
                    case "webview":
                        final RelativeLayout bottomProgressLayout = (RelativeLayout) findViewById(R.id.bottom_progressbar_layout);

                        // Integrations listed here keep the bottom actions hidden until their page has loaded
                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && imageUrls.contains(integrationsModel.getIntegration_id())) {
                            bottomActionsLayout.setVisibility(View.GONE);
                            bottomProgressLayout.setVisibility(View.VISIBLE);
                            bottomProgressLayout.bringToFront();
                        }
                        viewToBeAdded = layoutInflater.inflate(R.layout.webview_integrations, null);

                        final DotProgressBar progressBar = (DotProgressBar) viewToBeAdded.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) viewToBeAdded.findViewById(R.id.webview_1_webview);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        WebView.setWebContentsDebuggingEnabled(true);

                        String userAgent = webView.getSettings().getUserAgentString();
                        webView.getSettings().setUserAgentString(userAgent + " " + getString(R.string.native_useragent));

                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }

                        String html = "";

                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String id = integrationsModel.getIntegration_id();
                            html = preferences.getString("pdp_webviews" + id + version, "");
                        }


                        if (TextUtils.isEmpty(html)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), html, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        JSONObject jsonObject = new JSONObject();
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !integrations.contains(integrationsModel)) {
                            integrations.add(integrationsModel);
                        }
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {

                                if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && imageUrls.contains(integrationsModel.getIntegration_id())) {
                                    bottomActionsLayout.setVisibility(View.VISIBLE);
                                    bottomProgressLayout.setVisibility(View.GONE);
                                }

                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                triggerEvent("onload");
                            }
                        });
                        webView.setWebChromeClient(new FileChooserChromeClient());
                        webView.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
                        break;
                }

                if (viewToBeAdded != null) {
                    switch (integrationsModel.getPosition()) {
                        case "below_header":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowHeaderLayout.addView(viewToBeAdded);
                            break;
                        case "below_image_gallery":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowImageGalleryLayout.addView(viewToBeAdded);
                            break;
                        case "below_images":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowImagesContainer.addView(viewToBeAdded);
                            break;
                        case "below_options":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowOptionsContainer.addView(viewToBeAdded);
                            break;
                        default:
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            contentLayout.addView(viewToBeAdded);
                            break;
                    }
                }


            }
        } catch (Exception e) {
            e.getMessage();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            String message = "Permission: " + permissions[0] + "was " + grantResults[0];
            Logger.d("", message);
            if (requestCode == REQUEST_CAMERA) {
                showToast(getString(R.string.has_camera_permission), true);
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent1, CAMERA_REQUEST);
                browseDialog.dismiss();
            }

            if (requestCode == REQUEST_FILE) {
                String[] mimeTypes =
                        {"image/*", "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "text/plain"};
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeTypesStr = "";
                    for (int i = 0; i < 6; i++) {
                        mimeTypesStr += mimeTypes[i] + "|";
                    }
                    intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(Intent.createChooser(intent, "File Browser"), PICKFILE_REQUEST_CODE);
                browseDialog.dismiss();
            }
        } else {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
            showToast(getString(R.string.has_camera_permission), false);
            browseDialog.dismiss();
            showToast(getString(R.string.no_file_browser_permission), false, null);

        }

    }


    private void showBrowseDialog() {
        try {
            browseDialog = new Dialog(this);
            browseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            browseDialog.setContentView(R.layout.browse_camera_or_gallery_image);

            RelativeLayout camera = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout file = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            TextView fileTextView = (TextView) browseDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            fileTextView.setText(getString(R.string.file_browser));

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ProductDetailsActivity.this, permissions, REQUEST_CAMERA);
                }
            });

            file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ProductDetailsActivity.this, permissions, REQUEST_FILE);
                }
            });

            browseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    } catch (Exception e) {

                    }
                }
            });

            browseDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    private void showWebViewDialog(final String shippingPolicyURL) {
        final Dialog dialog = new Dialog(ProductDetailsActivity.this, R.style.PA_Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webview_view = (WebView) dialog.findViewById(R.id.webview_1_webview);
        RelativeLayout rlWebView = (RelativeLayout) dialog.findViewById(R.id.rlWebView);
        DotProgressBar progress_view = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        webview_view.setVisibility(View.VISIBLE);
        progress_view.setVisibility(View.GONE);
        webview_view.setWebViewClient(new WebViewClient());
        webview_view.loadUrl(shippingPolicyURL);
        webview_view.getSettings().setDomStorageEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webview_view, true);
        webview_view.getSettings().setJavaScriptEnabled(true);
        webview_view.addJavascriptInterface(new JsBridge(this), "AndroidBridge");


        dialog.show();
    }

    private void showWriteReviewDialog(final String type) {
        final Dialog dialog = new Dialog(this);
        final Utility utility = Utility.getInstance(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setTitle(getString(R.string.writeareview));
        dialog.setCancelable(true);
        final RatingBar mRatingBar = (RatingBar) dialog.findViewById(R.id.dialog_ratingbar);
        final EditText title = (EditText) dialog.findViewById(R.id.editText_title);
        final EditText email = (EditText) dialog.findViewById(R.id.product_editText_email);
        final EditText name = (EditText) dialog.findViewById(R.id.editText_display_name);
        final DotProgressBar reviewProgressBar = (DotProgressBar) dialog.findViewById(R.id.review_progressBar);
        final EditText review = (EditText) dialog.findViewById(R.id.editText_review);
        final TextInputLayout inputLayoutEmail = (TextInputLayout) dialog.findViewById(R.id.inputLayout_email);
        final TextInputLayout inputLayoutname = (TextInputLayout) dialog.findViewById(R.id.inputLayout_display_name);
        mRatingBar.setRating(0);
        final TextView button = (TextView) dialog.findViewById(R.id.rating_dialog_button);
        boolean isLoggedIn = utility.IsUserLoggedIn();
        if (isLoggedIn && SDKUtility.getCustomer() != null) {
            inputLayoutEmail.setVisibility(View.GONE);
            inputLayoutname.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReviewWriteModel mReviewWriteModel = new ReviewWriteModel();
                String errormessage = "";
                boolean error = false;
                boolean isLoggedIn = utility.IsUserLoggedIn();
                if (isLoggedIn && SDKUtility.getCustomer() != null) {
                    mReviewWriteModel.setEmail(SDKUtility.getCustomer().email);
                    mReviewWriteModel.setDisplay_name(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                    error = true;
                } else {
                    error = true;
                    final String emailString = email.getText().toString();
                    final String nameString = name.getText().toString();
                    if (TextUtils.isEmpty(nameString)) {
                        error = false;
                        errormessage = getString(R.string.please_enter_valid_name);
                    } else if (TextUtils.isEmpty(nameString) || !eventTracker.isValidEmail(emailString)) {
                        error = false;
                        errormessage = getString(R.string.please_enter_valid_email);
                    }
                    mReviewWriteModel.setEmail(email.getText().toString());
                    mReviewWriteModel.setDisplay_name(name.getText().toString());
                }
                if (error) {
                    if (mRatingBar.getProgress() <= 0) {
                        error = false;
                        errormessage = getString(R.string.rate_product);
                    } else if (TextUtils.isEmpty(title.getText().toString())) {
                        error = false;
                        errormessage = getString(R.string.enter_title);
                    } else if (TextUtils.isEmpty(review.getText().toString())) {
                        error = false;
                        errormessage = getString(R.string.enter_review);
                    }
                }

                if (error) {

                    button.setEnabled(false);
                    reviewProgressBar.setVisibility(View.VISIBLE);

                    mReviewWriteModel.setAppkey("");
                    mReviewWriteModel.setDomain("");
                    mReviewWriteModel.setSku(product.getProduct_id());
                    mReviewWriteModel.setProduct_title(product.getTitle());
                    mReviewWriteModel.setProduct_description(product.getDescription());
                    mReviewWriteModel.setProduct_url(product.getProductURL());
                    if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                        mReviewWriteModel.setProduct_image_url(product.getImageInfoList().get(0).getOriginalSrc());
                    }
                    mReviewWriteModel.setReview_content(review.getText().toString());
                    mReviewWriteModel.setReview_title(title.getText().toString());
                    mReviewWriteModel.setReview_score(mRatingBar.getProgress());

                    new ReviewSubmitter(mReviewWriteModel, getApplication(), type).submitReview()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    handleSubmitResult(aBoolean);
                                }

                                private void handleSubmitResult(Boolean aBoolean) {
                                    if (aBoolean) {
                                        loadReviews(type);
                                        String message = getString(R.string.review_success_message);
                                        showToast(message, false, null);
                                        reviewProgressBar.setVisibility(View.GONE);
                                        dialog.dismiss();

                                        LinkedHashMap<String, Object> reviewParams = new LinkedHashMap<>();
                                        reviewParams.put("Type", type);
                                        reviewParams.put("Product Id", product.getProduct_id());
                                        reviewParams.put("Product Title", product.getTitle());
                                        reviewParams.put("Rating", mReviewWriteModel.getReview_score());
                                        eventTracker.logEvent("Review Added", reviewParams);
                                        Bundle firebaseParams = new Bundle();
                                        firebaseParams.putString("type", type);
                                        firebaseParams.putString("item_id", product.getProduct_id());
                                        firebaseParams.putString("item_name", product.getTitle());
                                        firebaseParams.putInt("rating", mReviewWriteModel.getReview_score());
                                        eventTracker.logEvent("review_added", firebaseParams);

                                        Map<String, Object> fbFields = new HashMap<>();
                                        fbFields.put("af_content_type", type);
                                        fbFields.put("af_content_id", product.getProduct_id());
                                        fbFields.put("title", product.getTitle());
                                        fbFields.put("rating", mReviewWriteModel.getReview_score());
                                        eventTracker.logEvent("review_added", fbFields);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onComplete() {

                                    dialog.dismiss();
                                    reviewProgressBar.setVisibility(View.GONE);

                                }
                            });

                } else {
                    showError(errormessage);
                }
            }
        });

        dialog.show();
    }

    private void loadReviews(String type) {
        final List allReviews = new ArrayList<>();
        new ReviewFetcher(product.getProduct_id(), 1, 3, context, type)
                .fetchReviews()
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.c())
                .subscribe(new Observer<DataPassingModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataPassingModel dataPassingModel) {
                        handleReviewsResult(dataPassingModel);
                    }

                    @Override
                    public void onError(Throwable t) {

                        reviewInnerLayout.setVisibility(View.GONE);
                        relatedProgress.setVisibility(View.GONE);
                        reviewDividerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }


                    public void handleReviewsResult(DataPassingModel result) {
                        try {
                            reviewInnerLayout.setVisibility(View.VISIBLE);
                            relatedProgress.setVisibility(View.GONE);
                            if (result.getReviewlistModels().size() > 0) {
                                reviewRatingBar.setVisibility(View.VISIBLE);
                                allReviews.addAll(result.getReviewlistModels());
                                reviewRatingBar.setRating(Float.parseFloat(String.valueOf(result.getAvgreview())));
                                if (result.getTotalreview() == 1) {
                                    reviewCountText.setText(result.getTotalreview() + " review");
                                } else {
                                    reviewCountText.setText(result.getTotalreview() + " reviews");
                                }
                                relatedProductsList.setHasFixedSize(true);
                                relatedProductsList.setLayoutManager(new PALinearLayoutManager(getApplicationContext()));
                                ReviewsAdapter mAdapter = new ReviewsAdapter(new View(ProductDetailsActivity.this), getApplication(), allReviews, 0, isTransparentBackground);
                                relatedProductsList.setAdapter(mAdapter);
                                if (result.getTotalreview() > 3) {
                                    reviewSeeMoreLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                });
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                highlightView(v,6);
            }

            String text = getString(R.string.tag_analytics_pdp);
            AnalyticsTracker.instance.track(ProductDetailsActivity.this, product, text);
            String message = "PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id();
            AnalyticsLogger.log(message);

        }
    }
}

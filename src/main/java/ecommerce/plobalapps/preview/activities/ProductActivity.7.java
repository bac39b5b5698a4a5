package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener, ApiResponseListener {

    private TextView headerTitle;
    private ImageConfigModel imageConfig;
    private int columnCount;
    private int bannerWidth;
    private LinearLayout sortLayout = null;
    TextView subtitleView = null;
    AlertDialog dialog = null;

    private boolean gridEnabled = true;

    private String layoutType = "1";


    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Codes not listed here fall through to the base Handler.
            switch (msg.what) {
                case 10:
                    handleProductsResponse(msg);
                    break;
                case 12:
                    applySortResponse(msg);
                    break;
                case 33:
                    handleFilterStatus(msg);
                    break;
                case 34:
                    handleFilterResponse(msg);
                    break;
                case 59:
                    refreshProductItem(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Adapter class to get data and populate the recyclerview
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private final int defaultViewType;
        private int footerCount;
        private final View dummyView;

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionViewHolder(View view) {
                super(view);
                collectionsLayout = (LinearLayout) view.findViewById(R.id.home_screen_collections_LinearLayout);

            }


        }

        public class BasicViewHolder extends RecyclerView.ViewHolder {

            public BasicViewHolder(View view) {
                super(view);

            }

        }


        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout dummyLayout = view.findViewById(R.id.home_dummy_layout);
                // The view was inflated without a parent, so its XML layout attributes are not
                // applied; these params give it full width and the top_margin_60 height instead.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                dummyLayout.setLayoutParams(params);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;

            int col_width;
            int col_height;
            switch (viewType) {
                case 0:

                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    holder = new ProductActivity.ProductAdapter.DummyViewHolder(view);
                    break;
                case 2:
                    // Every type-2 holder wraps the single dummyView held by the adapter rather
                    // than a freshly inflated view.
                    view = ProductActivity.ProductAdapter.this.dummyView;
                    holder = new ProductActivity.ProductAdapter.BasicViewHolder(view);
                    break;
                case 1:
                // Types 1 and 3 share the product holder; in the sized grid layouts type 3 is
                // sized from bannerWidth instead of columnCount.
                case 3:

                    if (gridEnabled) {
                        if (imageConfig != null) {
                            // Switching on a String throws NullPointerException when it is null,
                            // so a non-null imageConfig here must carry an image view type. Values
                            // other than "vertical" and "square" take the default branch.
                            switch (imageConfig.getImage_view_type()) {

                                case "vertical":
                                    if (viewType == 3) {
                                        col_width = bannerWidth;
                                        // Vertical images are 2:3, so the height is half again the
                                        // width; a bannerWidth of 600 gives a 900-high banner
                                        // cell.
                                        col_height = (int) (bannerWidth * 1.5);
                                    } else {
                                        col_width = columnCount;
                                        // Grid cells take the 2:3 height minus 2.5 item margins,
                                        // each part truncated to int separately; a columnCount of
                                        // 300 and an 8 px margin give 450 - 20 = 430.
                                        col_height = (int) (columnCount * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    // Only the exact string "2" selects the second layout; any
                                    // other layoutType uses the first.
                                    if (layoutType.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;

                                case "square":
                                    if (viewType == 3) {
                                        col_width = bannerWidth;
                                        col_height = col_width;
                                    } else {
                                        col_width = columnCount;
                                        // Square cells lose the same 2.5 margins from the height;
                                        // 300 wide with an 8 px margin gives 280 high.
                                        col_height = col_width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (layoutType.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;

                                default:
                                    // Layout "2" keeps the column width but takes a fixed height
                                    // from item_grid_original_height, whatever the column width
                                    // is.
                                    if (layoutType.equals("2")) {
                                        col_width = columnCount;
                                        col_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        // The plain grid layout gets -1 for both sizes instead of
                                        // a computed size.
                                        col_height = -1;
                                        col_width = -1;
                                    }
                                    break;
                            }
                        } else {
                            if (layoutType.equals("2")) {
                                col_width = columnCount;
                                col_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                col_height = -1;
                                col_width = -1;
                            }
                        }
                    } else {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {

                                case "vertical":
                                    // List rows size from the product_listitem_width dimension
                                    // rather than columnCount, keeping the same ratios as the
                                    // grid.
                                    col_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    col_height = (int) (col_width * 1.5);
                                    break;

                                case "square":
                                    col_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    col_height = col_width;
                                    break;

                                default:
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    col_width = -1;
                                    col_height = -1;
                                    break;
                            }
                        } else {
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            col_height = -1;
                            col_width = -1;
                        }
                    }
                    holder = new ProductActivity.ProductAdapter.ProductViewHolder(view, col_width, col_height);
                    break;
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    holder = new ProductActivity.ProductAdapter.CollectionViewHolder(view);
                    break;
                default:
                    // Any other view type gets no holder.
                    holder = null;
                    break;
            }

            return holder;
        }

    }


}

package ecommerce.plobalapps.preview.fragments;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.g.b.t;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import java.util.ArrayList;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.b.ErrorConstants;
import plobalapps.android.baselib.b.ErrorReportTask;
import plobalapps.android.baselib.c.ActivityCallbacks;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class CartFragment extends BaseFragment implements ActivityCallbacks {

    private LinearLayout footerLayout;
    private int itemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private FragmentCommunication fragmentCommunication;
    private View rootView2 = null;
    private View integrationsView = null;
    private String extraMessage;
    private ImageConfigModel imageConfig;
    private boolean fromPlaceOrder;

    float subtotal;
    float paymentAmount;
    float discountAmount;
    long lastClickTime;

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag holds the cart position; a missing or negative tag opens no dialog.
            Integer position_product = (Integer)view.getTag();
            if(position_product!=null){
                if(position_product>=0){
                    new CartItemDialog(CartFragment.this, position_product).show();
                }
            }
        }
    }

    public class CartItemDialog extends Dialog{

        int position = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        CartFragment owner;

        public CartItemDialog(CartFragment owner, int i) {
            super(CartFragment.this.getActivity());
            this.owner = owner;
            this.position = i;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before the content view is set; Android throws if
            // this runs after setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            bindItem();
        }

        private void bindItem(){
            try{
                // position is the cart index taken from the clicked view's tag, so it must still
                // be valid in cartItems when the dialog is created.
                ShoppingCartItem cartItem = cartItems.get(position);
                ProductModel product = cartItem.getProduct();
                //Set product information
                TextView nameTextView = (TextView)findViewById(R.id.txt_product_title);
                // The title may hold HTML, so it is rendered through Html.fromHtml; an empty title
                // shows blank.
                if (TextUtils.isEmpty(product.getTitle())) {
                    nameTextView.setText("");
                } else {
                    nameTextView.setText(Html.fromHtml(product.getTitle()));
                }
                //get the default variant, then the one matching the cart item
                if (product.getVariantList() != null && product.getVariantList().size() > 0){
                    selectedVariant = product.getVariantList().get(0);
                    ArrayList<Variant> variants = product.getVariantList();
                    for(int i =0;i<variants.size();i++){
                        if (!TextUtils.isEmpty(variants.get(i).getVariants_Id()) && !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String variant_id = variants.get(i).getVariants_Id();
                            if (cartItem.getVariant_id().equalsIgnoreCase(variant_id)) {
                                selectedVariant = variants.get(i);
                            }
                        }
                    }

                }
                if (product.getOptionList() != null && selectedVariant != null) {
                    String optionValue = "";
                    TextView optionValue1TextView = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView optionValue2TextView = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView optionValue3TextView = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    ArrayList<ProductOptions> list = selectedVariant.getOptionList();
                    // Option names containing the default title string are left out. The rest are
                    // joined with " / ", and only the first option view shows the joined text.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName() != null && !TextUtils.isEmpty(list.get(i).getName())) {
                            String str = list.get(i).getName();
                            if (str.contains(getResources().getString(R.string.default_title_value))) {
                                // Ignore Value
                            } else {
                                optionValue += Html.fromHtml(str);
                                if (i < list.size() - 1)
                                    optionValue += " / ";
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(optionValue)) {
                        optionValue1TextView.setVisibility(View.VISIBLE);
                        optionValue1TextView.setText(optionValue);
                    }
                    else
                        optionValue1TextView.setVisibility(View.GONE);
                } else {
                    // Without an option list or a selected variant, the whole product info block
                    // is hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
                // Puts the cursor after the current quantity so typing appends to it.
                quantityInput.setSelection(quantityInput.getText().length());

                Button addEditedItemButton = (Button) findViewById(R.id.btn_add_edited_item);
                addEditedItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input and quantities below 1 only show a message and keep the
                        // dialog open. An unchanged quantity closes it without an update. Only a
                        // changed quantity resets itemCount and updates the owner fragment.
                        if(!(TextUtils.isEmpty(quantityInput.getText().toString()))) {
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            AnalyticsLogger.log("CarPg" + "-btn_add_edited_item" + "-setOnClickListener-quantity-" + quantity);
                            if(quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            }else if (quantity != cartItems.get(position).getQuantity()) {
                                itemCount = 0;
                                CartItemDialog.this.owner.updateCartItem(position, quantity, "FROM_USER_ACTION");
                                dismiss();
                            }else{
                                dismiss();
                            }

                        }else{
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button cancelEditItemButton = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelEditItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }catch(Exception ex){
                new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
            }

        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int ITEM = 1;
        private final static int FOOTERONE = 2;
        private final static int FOOTERTWO = 3;
        private final static int EXTRAMESSAGE = 4;
        private int footerCount = 2;
        private t imageLoader;


        CartAdapter() {
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        public CartAdapter(boolean fromPlaceOrder){
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        /**
         * Replaces the list reference and rebinds every row, footers included.
         */
        public void setCartItems(ArrayList<ShoppingCartItem> cartItems, boolean fromPlaceOrder){
            CartFragment.this.cartItems = cartItems;
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        /**
         * Rows are laid out as cart items, then FOOTERONE, then FOOTERTWO, then EXTRAMESSAGE only
         * when extraMessage is non-empty. With 3 items and no message, positions 0-2 are ITEM, 3
         * is FOOTERONE and 4 is FOOTERTWO; with a message, 5 is EXTRAMESSAGE. footerCount is the
         * value last set by getItemCount, so both must agree on whether extraMessage is empty.
         */
        @Override
        public int getItemViewType(int position) {
            int dataItemCount = 0;
            // With no list, dataItemCount stays 0, no position matches a footer index and every
            // row reads as ITEM.
            if (CartFragment.this.cartItems != null) {
                dataItemCount = CartFragment.this.cartItems.size() + footerCount;
            }
            if(TextUtils.isEmpty(CartFragment.this.extraMessage)){
                if (position == dataItemCount - 1) {
                    return FOOTERTWO;
                } else if (position == dataItemCount - 2) {
                    return FOOTERONE;
                } else {
                    return ITEM;
                }
            }else{
                if (position == dataItemCount - 1) {
                    return EXTRAMESSAGE;
                }else if (position == dataItemCount - 2) {
                    return FOOTERTWO;
                } else if (position == dataItemCount - 3) {
                    return FOOTERONE;
                } else {
                    return ITEM;
                }
            }

        }

        /**
         * A null or empty cart yields no rows at all, footers included. Otherwise footerCount is
         * refreshed here: 2 without an extra message, 3 with one.
         */
        @Override
        public int getItemCount() {
            if (CartFragment.this.cartItems != null && CartFragment.this.cartItems.size() > 0) {
                if(TextUtils.isEmpty(CartFragment.this.extraMessage)){
                    footerCount = 2;
                }else{
                    footerCount = 3;
                }
                return CartFragment.this.cartItems.size() + footerCount;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
            case ITEM:
                // -1 is kept for both sizes when there is no image config or its type is neither
                // "square" nor "vertical".
                int imageHeight = -1;
                int imageWidth = -1;
                if (CartFragment.this.imageConfig != null) {
                    switch (CartFragment.this.imageConfig.getImage_view_type()) {
                    case "square":
                        imageHeight = (int)context.getResources().getDimension(R.dimen.product_listitem_width);
                        imageWidth = imageHeight;
                        break;
                    case "vertical":
                        imageHeight = (int)context.getResources().getDimension(R.dimen.product_listitem_width);
                        // Vertical images are 1.5 times as wide as tall, e.g. a 100 px height
                        // gives a 150 px width.
                        imageWidth = (int)(1.5 * imageHeight);
                        break;
                    }
                }
                // Inflated without a parent, so root layout params from the XML are not applied
                // against the list.
                View ItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                viewHolder = new CartItemViewHolder(ItemView, imageHeight, imageWidth);
                break;
            // Both footers wrap the single views held by the fragment rather than inflating new
            // ones, so each exists once in the list.
            case FOOTERONE:
                viewHolder = new FavoriteViewHolder(CartFragment.this.rootView2);
                break;
            case FOOTERTWO:
                viewHolder = new EmptyViewHolder(CartFragment.this.integrationsView);
                break;
            case EXTRAMESSAGE:
                View extraMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                viewHolder = new ExtraMessageViewHolder(extraMessageView);
                break;
            }
            // A view type outside the four constants returns null.
            return viewHolder;
        }

        public  class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public FavoriteViewHolder(View itemView) {
                super(itemView);
                favoriteView = (RelativeLayout)itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(clickListener2);
                orderDetailsContainer = (LinearLayout)itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView extraMessageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                extraMessageView = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);

            }
        }
    }

}

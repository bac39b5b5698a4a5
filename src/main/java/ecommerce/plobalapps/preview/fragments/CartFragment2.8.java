package ecommerce.plobalapps.preview.fragments;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;

/**
 * Cart screen. It lists the cart items, then an order-details row and a footer message row, and
 * reacts to numbered messages through MessageHandler. Item rows are read straight from cartItems
 * by adapter position.
 */
public class CartFragment2 extends BaseFragment {
    
    private RelativeLayout loadingOverlay;
    private DotProgressBar progressBar;
    private int currentSection = -1;
    private boolean allowOutOfStock;
    private Messenger messenger;
    
    private PlaceOrderClickListener placeOrderListener = null;
    private CartItemClickListener itemClickListener2 = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * flag pointing to the state of the app , when the cart page is in edit mode.
     */
    private boolean editMode;
    private RecyclerView cartRecyclerView = null;
    private View emptyView = null;
    private RelativeLayout favoriteLayout;
    
    /**
     * Keyed by a line item's unique id. Each value is a JSON string with a "message" and an
     * optional "color". Binding an item row calls containsKey on this map, so it must be non-null
     * before any item row binds.
     */
    private HashMap<String, String> lineItemMessages;
    
    
    private boolean isLoading;
    
    private String cartFooterMessage;
    private String cartFooterColor;
    
    private LinearLayout orderDetailsLayout;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them.
     */
    private static Bundle cachedBundle;
    private String syncToken;
    private ArrayList<IntegrationsModel> integrations;
    private AppConfigManager appConfigManager;
    
    View.OnClickListener itemClickListener;
    float cartTotal;
    float paymentAmount;
    float touchSlop;
    
    
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        
        /**
         * 2 is the order-details row in onBindViewHolder. The other bound types are 1 (cart item)
         * and 4 (footer message).
         */
        private int defaultViewType = 2;
        private com.g.b.t imageLoader;
        
        
        /**
         * Ids are positions, so an id follows the slot, not the cart item. Removing an item
         * changes the id of every row after it.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            
            RelativeLayout imageContainer;
            /**
             * Textview to display shopping cart item product name
             **/
            TextView nameText;
            ImageView productImage;
            DotProgressBar imageProgress;
            /**
             * Textview to display shopping cart item product amount with currency
             **/
            TextView priceText;
            /**
             * Textview to display product quantity of this item
             **/
            TextView quantityText;
            
            /**
             * Textview to display shopping cart option
             **/
            TextView option1Text;
            
            /**
             * Textview to display shopping cart option
             **/
            TextView option2Text;
            
            /**
             * Textview to display shopping cart option
             **/
            TextView option3Text;
            
            /**
             * Textview to display shopping cart item shipping charges
             **/
            TextView shippingText;
            
            /**
             * RelativeLayout shown when the shopping cart item is sold out or unavailable
             **/
            RelativeLayout soldOutLayout;
            /**
             * Textview to display shopping cart move to wishlist button
             **/
            TextView soldOutFavText;
            /**
             * Texview to dispaly availability of this item.
             **/
            TextView availabilityText;
            /**
             * Button to display shopping cart remove button
             **/
            Button removeButton;
            
            TextView soldOutRemoveText;
            
            public ItemViewHolder(View view, int screenWidth, int paddingTab) {
                super(view);
                imageContainer = (RelativeLayout) view.findViewById(R.id.layout_user_image);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                nameText = (TextView) view.findViewById(R.id.txtview_product_name);
                imageProgress = (DotProgressBar) view.findViewById(R.id.imgView_product_image_pb);
                shippingText = (TextView) view.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                
                soldOutLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                soldOutFavText = (TextView) view.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                removeButton = (Button) view.findViewById(R.id.shopping_cart_item_remove_button);
                soldOutRemoveText = (TextView) view.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                
                option1Text = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
                option2Text = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_2);
                option3Text = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = (TextView) view.findViewById(R.id.txt_item_qty_value);
                priceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                availabilityText = (TextView) view.findViewById(R.id.item_availability_textview);
                
                // Done once when the holder is created, not on every bind, so the image view and
                // its progress view stay paired for the holder's lifetime.
                AnalyticsTracker.Companion.bindImageProgress(hostActivity, productImage, imageProgress);
            }
            
        }
        
        /**
         * Writes the fragment's favoriteLayout and orderDetailsLayout fields instead of holding
         * its own views. The fragment therefore always points at the most recently created details
         * row. The favourite area is hidden each time such a row is created.
         */
        public class DetailsViewHolder extends RecyclerView.ViewHolder {
            
            public DetailsViewHolder(View view) {
                super(view);
                favoriteLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setVisibility(View.GONE);
                orderDetailsLayout = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
            
        }
        
        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            
            public PlaceholderViewHolder(View view) {
                super(view);
            }
        }
        
        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            
            TextView extraMessageText;
            
            public ExtraMessageViewHolder(View view) {
                super(view);
                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }
        
        /**
         * Type 1 reads cartItems.get(position), so item rows must sit at positions
         * 0..cartItems.size()-1. Type 2 fills the details row through fragment fields. Type 4 is
         * the footer. Any other type, such as the placeholder, binds nothing.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
            int viewType = viewholder.getItemViewType();
            switch (viewType) {
                case 1:
                    // Any exception while binding an item row, including a null product or
                    // malformed JSON, is reported through ErrorReportTask. The parts of the row
                    // not yet reached keep whatever a recycled view last showed.
                    try {
                        final ItemViewHolder itemHolder = (ItemViewHolder) viewholder;
                        ShoppingCartItem cartItem = cartItems.get(position);
                        final String variant_id = cartItem.getVariant_id();
                        final ProductModel product = cartItem.getProduct();
                        Variant variant = null;
                        String attr = "";
                        if (editMode) {
                            itemHolder.removeButton.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.removeButton.setVisibility(View.GONE);
                        }
                        // The click handlers capture the position from bind time. After the list
                        // changes, rows must be rebound or a click acts on the old index.
                        itemHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDeleteItem(position, itemHolder.availabilityText);
                            }
                        });
                        
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            ImageInfo imageInfo = null;
                            ImageInfo variantImageInfo = null;
                            String variantImageId = "";
                            
                            // Finds the cart item's variant by case-insensitive id and takes that
                            // variant's first image. The loop does not stop at a match, so if
                            // several variants match, the last one wins.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> vlist = product.getVariantList();
                                for (int i = 0; i < vlist.size(); i++) {
                                    if (!TextUtils.isEmpty(vlist.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)) {
                                        if (variant_id.equalsIgnoreCase(vlist.get(i).getVariants_Id())) {
                                            if (vlist.get(i).getImageInfoArrayList() != null && vlist.get(i).getImageInfoArrayList().size() > 0) {
                                                ArrayList<ImageInfo> vimageinfolist = vlist.get(i).getImageInfoArrayList();
                                                if (vimageinfolist.size() > 0) {
                                                    variantImageId = vimageinfolist.get(0).getImageId();
                                                    variantImageInfo = vimageinfolist.get(0);
                                                }
                                                
                                                
                                            }
                                            
                                        }
                                    }
                                }
                            }
                            
                            // In edit mode the product image and its progress view are hidden
                            // entirely (see the else branch below).
                            if (!editMode) {
                                // When the variant has an image id, use the product image with the
                                // same id. Otherwise fall back to the product's first image.
                                if (!TextUtils.isEmpty(variantImageId)) {
                                    ArrayList<ImageInfo> imageinfolist = product.getImageInfoList();
                                    for (int i = 0; i < imageinfolist.size(); i++) {
                                        if (!TextUtils.isEmpty(imageinfolist.get(i).getImageId())) {
                                            String prodductImageId = imageinfolist.get(i).getImageId();
                                            if (prodductImageId.equalsIgnoreCase(variantImageId)) {
                                                imageInfo = product.getImageInfoList().get(i);
                                                break;
                                            }
                                        }
                                    }
                                    
                                } else {
                                    imageInfo = product.getImageInfoList().get(0);
                                }
                                
                                // Second fallback: match on the last URL path segment, looking
                                // only at product images whose type is null. For example,
                                // ".../a/shirt.jpg?v=2" gives "shirt.jpg", because the query is
                                // not part of the path. Parse errors are swallowed and leave
                                // imageInfo null, which shows the no-image placeholder.
                                if (imageInfo == null && variantImageInfo != null) {
                                    try {
                                        String variantImageURL = variantImageInfo.getSrc();
                                        ArrayList<ImageInfo> imageinfolist = product.getImageInfoList();
                                        Uri uri = Uri.parse(variantImageURL);
                                        String lastPath = uri.getLastPathSegment();
                                        if (!TextUtils.isEmpty(lastPath)) {
                                            for (int i = 0; i < imageinfolist.size(); i++) {
                                                if (imageinfolist.get(i).getType() == null) {
                                                    Uri tempURI = Uri.parse(imageinfolist.get(i).getSrc());
                                                    String tempPath = tempURI.getLastPathSegment();
                                                    if (lastPath.equalsIgnoreCase(tempPath)) {
                                                        imageInfo = imageinfolist.get(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        
                                    }
                                }
                                itemHolder.productImage.setVisibility(View.VISIBLE);
                                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                    try {
                                        String imageUrl = imageInfo.getSrc();
                                        
                                        
                                        // Dimension resources are in pixels and are truncated to
                                        // int here.
                                        int imgWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        int imgHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                        com.g.b.x requestCreator = imageLoader.a(imageUrl).
                                                a(imgWidth, (int) getResources().getDimension(R.dimen.product_listitem_height)).
                                                a(new ResizeTransformation(hostActivity, imgWidth, imgHeight)).c();
                                        // PicassoImageLoadedCallback is given the row's own
                                        // progress view, while the overrides below hide the
                                        // fragment-wide progressBar field.
                                        requestCreator.a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                            
                                            @Override
                                            public void onSuccess() {
                                                if (progressBar != null)
                                                    progressBar.setVisibility(View.GONE);
                                            }
                                            
                                            // On failure, a second request is made for the same
                                            // URL with only the ResizeTransformation. If that also
                                            // fails, the row shows a gray background and the
                                            // no-image icon.
                                            @Override
                                            public void onError() {
                                                if (progressBar != null)
                                                    progressBar.setVisibility(View.GONE);
                                                imageLoader.a(imageUrl).
                                                        a(new ResizeTransformation(hostActivity, imgWidth, imgHeight))
                                                        .a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                                    @Override
                                                    public void onSuccess() {
                                                    }
                                                    
                                                    @Override
                                                    public void onError() {
                                                        itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                        itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                            }
                                            
                                            
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_MSG, ErrorConstants.ORIGIN, getClass().getSimpleName()).execute();
                                    }
                                    
                                } else {
                                    // The image has no usable src: the placeholder icon is shown
                                    // and the row's progress view is hidden so it does not keep
                                    // spinning.
                                    itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                    itemHolder.imageProgress.setVisibility(View.GONE);
                                    itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                }
                                
                            } else {
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setVisibility(View.GONE);
                            }
                        } else {
                            if (!editMode) {
                                itemHolder.productImage.setVisibility(View.VISIBLE);
                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            } else {
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setVisibility(View.GONE);
                            }
                        }
                        
                        // The variant is looked up again for price and options, with the same
                        // last-match-wins rule. If nothing matches, variant stays null. Options,
                        // the line-item message and the price are then left as a recycled view had
                        // them, and the row falls into the "not available on store" branch below.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> vlist = product.getVariantList();
                            for (int i = 0; i < vlist.size(); i++) {
                                if (!TextUtils.isEmpty(vlist.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)) {
                                    if (variant_id.equalsIgnoreCase(vlist.get(i).getVariants_Id())) {
                                        variant = vlist.get(i);
                                    }
                                }
                            }
                        }
                        
                        
                        if (!TextUtils.isEmpty(product.getTitle()))
                            itemHolder.nameText.setText(Html.fromHtml(product.getTitle()));
                        else
                            itemHolder.nameText.setText("");
                        
                        currencyFormatter.bindPriceViews(product, itemHolder.nameText, variant, itemHolder.option1Text);
                        
                        // A row counts as in stock unless a matched variant fails its quantity
                        // check and the shop does not allow out-of-stock sales. Hitting that case
                        // also clears isLoading.
                        boolean isProductInStock = true;
                        if (variant != null) {
                            if ((!variant.isQuantityCheck() && !allowOutOfStock)) {
                                isProductInStock = false;
                                isLoading = false;
                            }
                        }
                        
                        if (cartItem.isAvailableForSale() && variant != null) {//product status available for sale
                            if (isProductInStock) {
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemHolder.availabilityText.setText(R.string.outOfStock);
                                cartItem.setIsOutOfStock(true);
                                itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else
                            {
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                // Clears any strike-through a recycled view may still carry.
                                itemHolder.quantityText.setPaintFlags(itemHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        
                        // The sold-out layout is shown exactly when the availability text is
                        // visible. Both branches above that make the text VISIBLE therefore also
                        // bring up the sold-out actions.
                        if (itemHolder.availabilityText.getVisibility() == View.GONE) {
                            itemHolder.soldOutLayout.setVisibility(View.GONE);
                        } else {
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            // The remove link is hidden, but its listener is still attached, so
                            // making it visible elsewhere is enough to enable it.
                            itemHolder.soldOutRemoveText.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    confirmDeleteItem(position, itemHolder.availabilityText);
                                    
                                }
                            });
                            itemHolder.soldOutFavText
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            
                                            // The item is removed from the cart first. It is then
                                            // added to the wishlist only when findWishlistIndex
                                            // returns -1, so a product already in the wishlist is
                                            // never added twice. Message 10 carries the product
                                            // under the wish_list key, with TAG set to the "add"
                                            // string.
                                            deleteCartItem(position, itemHolder.availabilityText);
                                            
                                            final int i = appConfigManager.findWishlistIndex(cartItem.getProduct());
                                            if (i == -1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.add));
                                                bundle.putParcelable(
                                                        getString(R.string.wish_list),
                                                        cartItem.getProduct());
                                                sendMessageToActivity(
                                                        10,
                                                        bundle);
                                                
                                            }
                                        }
                                        
                                    });
                        }
                        
                        // Option names are joined with " / ", skipping any name that contains the
                        // default-title string. For example, options "Red" and "M" give "Red / M".
                        if (variant != null) {
                            String key = "";
                            ArrayList<ProductOptions> optionValues = variant.getOptionList();
                            
                            if (optionValues != null) {
                                for (int j = 0; j < optionValues.size(); j++) {
                                    String optionValue = optionValues.get(j).getName();
                                    String defaultTitle = getResources().getString(R.string.default_title_value);
                                    if (!optionValue
                                            .contains(defaultTitle)) {
                                        key = key + optionValue;
                                        
                                        if (j < optionValues.size() - 1) {
                                            key = key + " / ";
                                        }
                                    }
                                }
                                
                            }
                            // Custom attributes are shown as bold "key : " lines followed by the
                            // value. "hide_from_display" holds a JSON array of keys to leave out.
                            // It and "pa_linked_products" are never shown themselves. HashMap
                            // iteration order is unspecified, so attribute order can vary.
                            if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                HashMap<String, String> customAttributes = cartItem.getCustomAttributes();
                                ArrayList<String> attrHidingArray = new ArrayList<String>();
                                if (customAttributes.containsKey("hide_from_display")) {
                                    String hidingAttr = customAttributes.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(hidingAttr);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String attribute = jsonArray.getString(i);
                                        attrHidingArray.add(attribute);
                                    }
                                    
                                }
                                
                                for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                    if (!entry.getKey().equals("pa_linked_products") && !entry.getKey().equals("hide_from_display") &&
                                            !attrHidingArray.contains(entry.getKey())) {
                                        attr = attr + "<font color='#000000'><strong>" + entry.getKey() + " : " + "</strong></font><br/>" + entry.getValue();
                                    }
                                }
                            }
                            // option1Text is hidden only when there are neither option names nor
                            // attributes. Attributes start on a new line after the options.
                            if (TextUtils.isEmpty(key) && TextUtils.isEmpty(attr)) {
                                itemHolder.option1Text.setVisibility(View.GONE);
                            } else {
                                itemHolder.option1Text.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(attr))
                                    key = key + "<br/>" + attr;
                                itemHolder.option1Text.setText(Html.fromHtml(key));
                            }
                            
                            // Expected shape: {"message": "...", "color": "#RRGGBB"}.
                            // Color.parseColor throws on an unknown color string, and the catch
                            // leaves option2Text as it was. The color is only set when present, so
                            // a recycled view keeps its earlier text color.
                            if (!TextUtils.isEmpty(cartItem.getLine_item_unique_id()) && lineItemMessages.containsKey(cartItem.getLine_item_unique_id())) {
                                try {
                                    String jString = lineItemMessages.get(cartItem.getLine_item_unique_id());
                                    JSONObject lineItemMessage = new JSONObject(jString);
                                    if (!lineItemMessage.isNull("message")) {
                                        String message = lineItemMessage.getString("message");
                                        if (!lineItemMessage.isNull("color")) {
                                            String color = lineItemMessage.getString("color");
                                            int colorValue = Color.parseColor(color);
                                            itemHolder.option2Text.setTextColor(colorValue);
                                        }
                                        itemHolder.option2Text.setVisibility(View.VISIBLE);
                                        itemHolder.option2Text.setText(Html.fromHtml(message));
                                    } else {
                                        itemHolder.option2Text.setVisibility(View.GONE);
                                    }
                                    
                                } catch (Exception ex) {
                                }
                                
                            } else {
                                itemHolder.option2Text.setVisibility(View.GONE);
                            }
                            
                            // The displayed amount is variant.getPrice() passed to the formatter
                            // as String.valueOf of a float. For example, 19.9f becomes "19.9".
                            float price = 0;
                            float discounted = variant.getOriginal_price();
                            price = variant.getPrice();
                            
                            itemHolder.priceText.setText(currencyFormatter.formatAmount(String.valueOf(price)));
                        }
                        
                        // Opens product details with a minimal ProductModel holding only id and
                        // title, plus the cart item's variant id under "ID".
                        itemHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger
                                        .logEvent("CarPg" + "-" + "cartViewHolder-" + "mainRelativeLayout-" + "setOnClickListener-" + "id-"
                                                + product.getProduct_id());
                                Intent detailsIntent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel prodModel = new ProductModel();
                                prodModel.setProduct_id(product.getProduct_id());
                                prodModel.setTitle(product.getTitle());
                                detailsIntent.putExtra("TAG", prodModel);
                                detailsIntent.putExtra("ID", cartItem.getVariant_id());
                                startActivity(detailsIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_MSG, ErrorConstants.ORIGIN, getClass().getSimpleName()).execute();
                    }
                    
                    break;
                
                case 2:
                    displayOrderDetails();
                    break;
                
                // An empty footer message clears the text. An unparsable color is ignored but the
                // text is still set. The color is never reset, so an earlier color stays.
                case 4:
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder) viewholder;
                    if (!TextUtils.isEmpty(cartFooterMessage)) {
                        if (!TextUtils.isEmpty(cartFooterColor)) {
                            try {
                                int color = Color.parseColor(cartFooterColor);
                                extraMessageViewHolder.extraMessageText.setTextColor(color);
                            } catch (Exception ex) {
                            
                            }
                        }
                        extraMessageViewHolder.extraMessageText.setText(cartFooterMessage);
                    } else {
                        extraMessageViewHolder.extraMessageText.setText("");
                    }
                    break;
            
            }
            
            
        }
        
        
    }
    
    /**
     * Integrations are checked only when the list is non-null and non-empty. Otherwise validation
     * passes. Out-of-stock items block the order with a popup. Otherwise the order starts and a
     * transparent overlay with the progress bar covers the list while validateCart runs.
     */
    class PlaceOrderClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("CarPg" + "-" + "PlaceOrderClickListener-" + "onClick");
            boolean validation = true;
            if (integrations != null) {
                if (integrations.size() > 0) {
                    //do validation and then proceed
                    validation = validateIntegrations();
                    if (!validation) {
                        // The argument is the number of item rows plus one.
                        cartRecyclerView.c(cartItems.size() + 1);
                    }
                }
                
            }
            if (validation) {
                if (!hasOutOfStockItems()) {
                    startPlaceOrder();
                    progressBar.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                    validateCart();
                } else {
                    showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
                }
            }
        }
    }
    
    /**
     * The clicked view's tag must be an Integer position. A null or negative tag does nothing, and
     * a tag of another type throws ClassCastException.
     */
    class CartItemClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }
        }
    }
    
    
    /**
     * Routes numbered messages to their handlers. Unknown codes are ignored.
     */
    private class MessageHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleRequestStatus(msg);
                    break;
                
                case 59:
                    handleLoginStatus(msg);
                    break;
                
                case 8:
                    handleCartResponse(msg);
                    break;
                
                case 34:
                    handlePlaceOrderResponse(msg);
                    break;
                
                // The list position is restored after the coupon response is handled.
                case 35:
                    handleCouponResponse(msg);
                    restoreRecyclerState();
                    break;
                
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 43:
                    handleCheckoutResponse(msg);
                    break;
                // Codes 9 and 27 save the list state before their handler runs, so a later restore
                // returns to where the user was.
                case 9:
                    saveRecyclerState();
                    handleIntegrationResponse(msg);
                    break;
                case 16:
                    handleCartOrderDetails(msg);
                    break;
                
                case 27:
                    saveRecyclerState();
                    handleCartItemsResponse(msg);
                    break;
                default:
                    break;
            }
        }
        
    }
}

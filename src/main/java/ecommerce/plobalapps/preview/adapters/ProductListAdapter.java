/*
 * Binds ProductModel items into related_product_item cells. Each cell shows the title decoded with
 * Html.fromHtml, the first variant's price formatted through CartUtils, and the product image
 * loaded by ImageLoaderFactory with a no-image drawable as fallback. A tap logs a "product_opened"
 * event labelled with the row type and source page, then starts ProductDetailsActivity by class
 * name. It passes the product under "TAG" and the source page under "SOURCE PAGE", the same keys
 * that AnalyticsTracker.openProductWithTracking uses. The list is held by reference and refilled
 * in place by updateList, so the caller's list changes with it.
 */
package ecommerce.plobalapps.preview.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.CartUtils;

/**
 * A row of products under a screen (the product page's related products, the cart's
 * recommendations): each product's image, title and price; a tap opens its product page.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {
    private final Context context;
    private final ArrayList<ProductModel> products;
    /**
     * Used only to label the open event, with type and sourcePage joined by a space, e.g. "Upsell"
     * and "cart" give "Upsell cart".
     */
    private final String type;
    private final String sourcePage;
    private final boolean transparentBackground;

    /** type names the row (Upsell, Related ...), sourcePage the screen; reviewsConfig is the screen's reviews config. */
    public ProductListAdapter(Context context, ArrayList<ProductModel> products, String type, String sourcePage,
                              JSONObject reviewsConfig, boolean transparentBackground) {
        this.context = context;
        // The list is held by reference, so the caller's list and this row change together when
        // updateList runs.
        this.products = products;
        this.type = type;
        this.sourcePage = sourcePage;
        this.transparentBackground = transparentBackground;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.related_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ProductModel product = products.get(position);
        holder.itemView.setBackgroundResource(transparentBackground ? R.color.grid_item_background_color_transparent
                : R.color.plp_background_color);
        holder.title.setText(Html.fromHtml(product.getTitle() == null ? "" : product.getTitle()));
        // The price comes from the first variant only; with no variants the text is cleared, so a
        // recycled cell does not keep the previous product's price.
        if (product.getVariantList() != null && !product.getVariantList().isEmpty()) {
            // The price is turned into a String before formatting, and "product.price" is passed
            // through to formatPrice as given.
            holder.price.setText(CartUtils.getInstance(context).formatPrice(
                    String.valueOf(product.getVariantList().get(0).getPrice()), "product.price"));
        } else {
            holder.price.setText("");
        }
        // Missing image info or an empty src sets the placeholder directly without the loader,
        // which also replaces any image left on a recycled cell.
        String image = product.getImageInfo() == null ? null : product.getImageInfo().getSrc();
        if (TextUtils.isEmpty(image)) {
            holder.image.setImageResource(R.drawable.icon_product_no_image);
        } else {
            ImageLoaderFactory.getImageLoader(context).load(image).error(R.drawable.icon_product_no_image).into(holder.image);
        }
        holder.itemView.setOnClickListener(view -> {
            CartUtils.getInstance(context).trackEvent("product_opened", type + " " + sourcePage);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, and the flag lets this adapter take any Context.
            Intent intent = new Intent().setClassName(context, "ecommerce.plobalapps.preview.activities.ProductDetailsActivity")
                    .putExtra("TAG", product).putExtra("SOURCE PAGE", sourcePage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    /** Shows these products in place of the row's. */
    public void updateList(ArrayList<ProductModel> newProducts) {
        // The list is cleared before it is refilled, so passing the adapter's own list as
        // newProducts leaves the row empty.
        products.clear();
        products.addAll(newProducts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero cells.
        return products == null ? 0 : products.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView price;

        ProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.related_product_image);
            title = itemView.findViewById(R.id.related_product_title);
            price = itemView.findViewById(R.id.related_product_price);
        }
    }
}

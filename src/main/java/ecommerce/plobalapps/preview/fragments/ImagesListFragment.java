/*
 * Shows a gallery's images in a RecyclerView, reading them again from a feature's JSON each time
 * loadImages runs. feature picks the JSON: the feature_details argument if it already holds
 * elements_json, else a configured feature by app_feature_id, else the feature named
 * shop_image_gallery. imagesOf pulls the images array out of elements_json. loadImages turns each
 * entry with a URL into a GalleryImage in the shared images list, and ImagesAdapter binds that
 * list. Subclasses change only layoutManager and itemLayout, which are read when the view and its
 * items are created.
 */
package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.ImageLoaderFactory;

/**
 * The store's image gallery (feature "shop_image_gallery", container CONTAINER_IMAGES_LIST) as a
 * list: each image of the feature's elements_json {"images": [{"url", "title"}]}, loaded with the
 * app's Picasso, under it its title. The feature comes in the "feature_details" argument; when
 * that lacks elements_json, the app's config gives it by "app_feature_id", else by kind.
 */
public class ImagesListFragment extends BaseFragment {
    /** One image of the gallery. */
    public static class GalleryImage {
        public final String url;
        public final String title;

        GalleryImage(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    /**
     * One list object for the fragment's life: loadImages refills it in place, the adapter indexes
     * it, and getImages returns this same list, so a holder of it sees later reloads.
     */
    protected final List<GalleryImage> images = new ArrayList<>();
    protected RecyclerView recycler;
    private TextView empty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.images_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = view.findViewById(R.id.images_list_recycler);
        empty = view.findViewById(R.id.images_list_empty);
        // layoutManager and itemLayout are hooks; ImagesGridFragment supplies two columns here.
        recycler.setLayoutManager(layoutManager());
        recycler.setAdapter(new ImagesAdapter());
        loadImages();
    }

    /** How the images are laid out: one column. */
    protected RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    /** The layout of one image. */
    protected int itemLayout() {
        return R.layout.images_list_fragment_item;
    }

    /** The gallery's images, read again from the feature. */
    public List<GalleryImage> getImages() {
        return images;
    }

    /** Reads the feature's images again and shows them. */
    protected void loadImages() {
        // Cleared before reading so a reload never duplicates entries.
        images.clear();
        JSONArray list = imagesOf(feature());
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject image = list.optJSONObject(i);
            // An entry may be an object with url or a bare URL string; anything else gives an
            // empty URL and is skipped. Example: [{"url":"a.jpg","title":"A"}, "b.jpg", 5] yields
            // a.jpg titled A and b.jpg untitled.
            String url = image != null ? image.optString("url") : (list.opt(i) instanceof String ? list.optString(i) : "");
            if (!TextUtils.isEmpty(url)) {
                images.add(new GalleryImage(url, image != null ? image.optString("title") : ""));
            }
        }
        // Before onViewCreated the views are null, so only the list is filled; the adapter set
        // there reads it.
        if (recycler != null) {
            recycler.getAdapter().notifyDataSetChanged();
            empty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private JSONObject feature() {
        // A missing arguments bundle is treated as empty, so the lookups below find nothing
        // instead of failing.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        JSONObject feature = null;
        try {
            String details = arguments.getString("feature_details");
            if (!TextUtils.isEmpty(details)) {
                feature = new JSONObject(details);
            }
        } catch (Exception e) {
            feature = null;
        }
        // A complete feature in the arguments is used directly, with no config lookup.
        if (feature != null && feature.has("elements_json")) {
            return feature;
        }
        String appFeatureId = arguments.getString("app_feature_id");
        // Example: no app_feature_id argument, but feature_details {"app_feature_id":"9"} without
        // elements_json, looks up feature 9; if that is not configured, shop_image_gallery is
        // used.
        if (TextUtils.isEmpty(appFeatureId) && feature != null) {
            appFeatureId = feature.optString("app_feature_id");
        }
        JSONObject configured = TextUtils.isEmpty(appFeatureId) ? null : cartUtils.getFeatureByAppFeatureId(appFeatureId);
        // The fallback may itself be null; imagesOf then returns null and the gallery shows as
        // empty.
        return configured != null ? configured : cartUtils.getFeatureByName("shop_image_gallery");
    }

    /** The "images" of a feature's elements_json, which may come as an object or as its JSON text. */
    private static JSONArray imagesOf(JSONObject feature) {
        if (feature == null) {
            return null;
        }
        Object elements = feature.opt("elements_json");
        try {
            // elements_json given as JSON text is parsed here; text that fails to parse yields
            // null through the catch.
            JSONObject json = elements instanceof JSONObject ? (JSONObject) elements
                    : elements instanceof String && !TextUtils.isEmpty((String) elements) ? new JSONObject((String) elements) : null;
            return json != null ? json.optJSONArray("images") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private class ImagesAdapter extends RecyclerView.Adapter<ImageHolder> {
        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            GalleryImage image = images.get(position);
            holder.title.setText(image.title);
            // An untitled image hides its caption, leaving no blank line under it.
            holder.title.setVisibility(TextUtils.isEmpty(image.title) ? View.GONE : View.VISIBLE);
            holder.image.setContentDescription(image.title);
            // The image is requested on each bind, so a recycled row loads the URL of the item it
            // now shows.
            ImageLoaderFactory.getImageLoader(holder.image.getContext()).load(image.url).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ImageHolder(View view) {
            super(view);
            // Views are found once per holder rather than on every bind.
            image = view.findViewById(R.id.images_list_item_image);
            title = view.findViewById(R.id.images_list_item_title);
        }
    }
}

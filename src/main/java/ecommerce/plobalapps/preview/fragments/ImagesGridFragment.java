package ecommerce.plobalapps.preview.fragments;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;

/**
 * The store's image gallery (container CONTAINER_IMAGES_GRID) as a grid of two columns; the
 * images come as ImagesListFragment reads them. The main menu calls refreshGrid when it shows
 * the screen again.
 */
public class ImagesGridFragment extends ImagesListFragment {
    @Override
    protected RecyclerView.LayoutManager layoutManager() {
        return new GridLayoutManager(requireContext(), 2);
    }

    @Override
    protected int itemLayout() {
        return R.layout.images_grid_fragment_item;
    }

    /** Reads the gallery's images again and shows them. */
    public void refreshGrid() {
        if (getView() != null) {
            loadImages();
        }
    }
}

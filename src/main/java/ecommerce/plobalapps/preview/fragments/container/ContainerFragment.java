package ecommerce.plobalapps.preview.fragments.container;

import androidx.fragment.app.Fragment;

public class ContainerFragment extends Fragment {

    public ContainerFragment() {
        // Required empty public constructor
    }

    /**
     * Each call builds a new fragment instance, so the result is never null or shared between
     * callers.
     */
    public Fragment createFragment(String appType) {

        // The preview always uses ProductListFragment, whatever the app type.
        Fragment fragment = null;
        fragment = new ProductListFragment();
        return fragment;
    }
}

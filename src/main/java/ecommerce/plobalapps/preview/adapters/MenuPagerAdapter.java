package ecommerce.plobalapps.preview.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.view.SlidingTabLayout;

/**
 * The pages of the main menu's tabs, one per feature of the tab bar config (feature_id,
 * feature_name, app_feature_id). Each page's fragment comes from the factory and gets the tab's
 * JSON as "feature_details", its "app_feature_id" and its "page_position". Its tab view shows the
 * feature's name and a count badge (txt_cart_count, hidden until set).
 */
public class MenuPagerAdapter extends FragmentStatePagerAdapter implements SlidingTabLayout.TabViewProvider {

    /** Makes the fragment of a feature. */
    public interface FragmentFactory {
        Fragment createFragment(JSONObject feature);
    }

    private final Context context;
    private final JSONArray tabs;
    private final FragmentFactory factory;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean remake;

    public MenuPagerAdapter(FragmentManager fm, Context context, JSONArray tabs, FragmentFactory factory) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tabs = tabs;
        this.factory = factory;
    }

    @Override
    public int getCount() {
        return tabs.length();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        JSONObject tab = tabs.optJSONObject(position);
        Fragment fragment = factory.createFragment(tab);
        if (fragment == null) {
            fragment = new Fragment();
        }
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putString("feature_details", tab.toString());
        arguments.putString("app_feature_id", tab.optString("app_feature_id"));
        arguments.putInt("page_position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return remake ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject tab = tabs.optJSONObject(position);
        return tab == null ? "" : Html.fromHtml(tab.optString("feature_name"));
    }

    /** The fragment of the page at position, or null while that page is not made. */
    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    /** The fragment of the tab whose feature_id is featureId, or null. */
    public Fragment getFragmentByName(String featureId) {
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            if (tab != null && tab.optString("feature_id").equalsIgnoreCase(featureId)) {
                return getFragmentAt(i);
            }
        }
        return null;
    }

    /** Drops every page's fragment: the next notifyDataSetChanged makes them anew. */
    public void clearFragments() {
        remake = true;
        fragments.clear();
    }

    /** Ends a clearFragments: the fragments made since then stay on later changes. */
    public void refreshFragments() {
        remake = false;
    }

    @Override
    public View createTabView(ViewGroup parent, int position) {
        View tab = LayoutInflater.from(context).inflate(R.layout.menu_pager_adapter_tab, parent, false);
        ((TextView) tab.findViewById(R.id.menu_pager_tab_title)).setText(getPageTitle(position));
        return tab;
    }
}

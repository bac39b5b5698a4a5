/*
 * Shows a home screen as a RecyclerView of layout rows built from the shared layoutModels list.
 * LayoutAdapter sizes the list from those models plus a cellPosition offset, and its holder
 * classes look up the child views for each row style: product carousels, staggered grids,
 * collection strips, banner pagers and blank cells. MessageHandler routes incoming Message codes
 * to per-response handler methods. The isRefreshing and isEmpty flags are public state kept next
 * to the models.
 */
package ecommerce.plobalapps.preview.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import ecommerce.plobalapps.preview.R;
import java.util.ArrayList;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.LayoutModel;

public class HomeLayoutFragment extends BaseFragment {

    private LayoutAdapter adapter2 ;
    /**
     * getItemCount reads this list on every call, so replacing or changing it must be followed by
     * an adapter notify call for the RecyclerView to pick up the new size.
     */
    public ArrayList<LayoutModel> layoutModels ;
    public boolean isRefreshing = false ;
    public boolean isEmpty = false ;
    private RelativeLayout rootLayout ;

    private boolean adEnabled;


    // Dispatches loader responses by message code to the matching handler
    private class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            // Only codes 10, 55 and 59 have handlers; any other code goes to the base Handler
            // implementation, which does nothing by default.
            switch (msg.what)
            {
                case 10 :{
                    handleLimespotMessage(msg);
                    break;
                }

                case 55 :{
                    handleCollectionMessage(msg);
                    break;
                }
                case 59 :{
                    handleProductListMessage(msg);
                    break;
                }
                default:{super.handleMessage(msg);break;}

            }
        }
    }


    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


        /**
         * Number of extra cells counted on top of the models; at 0 the item count equals the model
         * count.
         */
        private int cellPosition =0;

        @Override
        public int getItemCount() {
            // With 3 models and cellPosition 0 this returns 3; with a null or empty list it
            // returns cellPosition alone, so at 0 the list shows no rows.
            return (layoutModels != null && layoutModels.size() > 0) ? layoutModels.size() + cellPosition : cellPosition;
        }

        public class RowAdapterHolder extends RecyclerView.ViewHolder {

            ProductAdapter innerAdapter;
            RecyclerView productRecyclerView;
            DiscreteScrollView centerZoomRecyclerView;
            TextView titleText;
            TextView viewAllText;
            ImageView arrowImage;
            RelativeLayout viewMoreLayout;
            RelativeLayout titleLayout;
            DotProgressBar progressBar;
            RelativeLayout contentLayout;
            TextView topSeparator ;

            public RowAdapterHolder(View itemView) {
                super(itemView);

                productRecyclerView =  itemView.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecyclerView = itemView.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText =  itemView.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = itemView.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout =  itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout =  itemView.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar =  itemView.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout =  itemView.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage =  itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tints the arrow with a resource color resolved through the inherited activity
                // field, so that field must be set before holders are created.
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(),R.color.register_button_color));
                topSeparator = (TextView)itemView.findViewById(R.id.view_top_seperator) ;
                // Forces the content view to full width and wrap-content height; any exception is
                // swallowed, for example when the inflated layout has no home_content_view and
                // findViewById returns null, leaving the row with its inflated params.
                try{
                    RelativeLayout rLayout = (RelativeLayout) itemView.findViewById(R.id.home_content_view);
                    rLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                catch (Exception ex){}
            }

        }

        /**
         * Holds no child views; it only wraps the inflated item view for cells that show nothing.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Keeps only the horizontal LinearLayout of the staggered layout.
         */
        public class GridHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public GridHolder(View itemView) {
                super(itemView);
                horizontalLayout =
                        (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);

            }

        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
             LinearLayout collectionsLayout ;
             LinearLayout indicatorLayout ;
             RelativeLayout viewAllLayout ;
             TextView viewAllText ;
             RelativeLayout bannerLayout;


            /**
             * Looks up the collection strip, its page indicator, the view-all area and the banner
             * container from one inflated row.
             */
            public CollectionViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout) ;
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator) ;
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout) ;
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all) ;
                bannerLayout =  itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout bannerLayout;
            AutoScrollViewPager bannerPager;
            LinearLayout indicatorLayout;
            View rootView;


            /**
             * Keeps the root view alongside the pager, banner container and indicator, so code
             * holding this holder can reach the whole row.
             */
            public BannerViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout =  itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout =  itemView.findViewById(R.id.indicator);


            }
        }
    }

}

/*
 * Collects resource ids of views that recur across layouts under names describing the role each
 * view plays. Code can then reach, for instance, a layout's primary button through CommonViewIds
 * without naming the R.id directly. GiftCardLayout holds a single id, amountText.
 */
package ecommerce.plobalapps.preview;

/** Ids of views that several layouts share, by the role they play. */
public class ViewIds {
    /**
     * Each field copies an R.id value. A lookup by one of these aliases finds nothing in a layout
     * that lacks a view with that R.id.
     */
    public static class CommonViewIds {
        /**
         * The role names do not match the ids: primaryButton is R.id.tvApply and secondaryButton
         * is R.id.tvClearAll. Changing either id in a layout therefore changes which view these
         * aliases reach.
         */
        public static final int primaryButton = R.id.tvApply;
        public static final int secondaryButton = R.id.tvClearAll;
        /**
         * From here on, each alias carries the same name as the R.id it copies.
         */
        public static final int ivPrimaryAction = R.id.ivPrimaryAction;
        public static final int ivSecondaryAction = R.id.ivSecondaryAction;
        public static final int reviewContainer = R.id.reviewContainer;
        public static final int tvInitial = R.id.tvInitial;
        public static final int tvDisplayName = R.id.tvDisplayName;
        public static final int tvReviewDate = R.id.tvReviewDate;
        public static final int ratingBar = R.id.ratingBar;
        public static final int tvReviewTitle = R.id.tvReviewTitle;
        public static final int tvReviewContent = R.id.tvReviewContent;
        public static final int tvVotesDown = R.id.tvVotesDown;
        public static final int tvVotesUp = R.id.tvVotesUp;
        public static final int dotProgressBar = R.id.dotProgressBar;
        public static final int footerText = R.id.footerText;
        public static final int footer_message_text = R.id.footer_message_text;
        public static final int footer_progress = R.id.footer_progress;
        public static final int imgView_product_image = R.id.imgView_product_image;
        public static final int imgView_product_image_pb = R.id.imgView_product_image_pb;
        public static final int notification_date = R.id.notification_date;
        public static final int notification_layout = R.id.notification_layout;
        public static final int notification_message = R.id.notification_message;
        public static final int notification_title = R.id.notification_title;
        public static final int notifications_line_item_detailed_imageView = R.id.notifications_line_item_detailed_imageView;
        public static final int txtView_compare_at_price = R.id.txtView_compare_at_price;
        public static final int txtView_discount_details = R.id.txtView_discount_details;
        public static final int txtView_percentage_off = R.id.txtView_percentage_off;
        public static final int txtView_product_price = R.id.txtView_product_price;
        public static final int txtView_product_title = R.id.txtView_product_title;
        public static final int txtView_variant_title = R.id.txtView_variant_title;
        public static final int txt_discount = R.id.txt_discount;
        public static final int txt_price = R.id.txt_price;
        public static final int txt_price_mrp = R.id.txt_price_mrp;
        public static final int txt_product_title = R.id.txt_product_title;
        public static final int txt_variant_title = R.id.txt_variant_title;
    }

    /**
     * Holds only amountText, which carries the same name as R.id.amountText.
     */
    public static class GiftCardLayout {
        public static final int amountText = R.id.amountText;
    }
}

package ecommerce.plobalapps.preview;

/** Ids of views that several layouts share, by the role they play. */
public class ViewIds {
    public static class CommonViewIds {
        public static final int primaryButton = R.id.tvApply;
        public static final int secondaryButton = R.id.tvClearAll;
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
    }
}

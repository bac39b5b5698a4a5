package plobalapps.android.baselib.model.integrations;

import java.util.ArrayList;

/**
 * A product's reviews as a review integration returns them: the page of reviews, the average score and
 * the count.
 */
public class DataPassingModel {
    private ArrayList<ReviewlistModel> reviewlistModels = new ArrayList<>();
    private double avgreview;
    private int totalreview;

    public DataPassingModel() {
    }

    public ArrayList<ReviewlistModel> getReviewlistModels() {
        return reviewlistModels;
    }

    public void setReviewlistModels(ArrayList<ReviewlistModel> reviewlistModels) {
        this.reviewlistModels = reviewlistModels;
    }

    public double getAvgreview() {
        return avgreview;
    }

    public void setAvgreview(double avgreview) {
        this.avgreview = avgreview;
    }

    public int getTotalreview() {
        return totalreview;
    }

    public void setTotalreview(int totalreview) {
        this.totalreview = totalreview;
    }

}

/*
 * Describes a purchasable subscription plan that has only getters, so its values are fixed by the
 * constructor.
 */
package plobalapps.android.baselib.model.integrations.subscriptions;

/** A subscription plan a product can be bought with. */
public class SubscriptionPlanModel {
    private String planId;
    private String planName = "";
    private String optionName = "";
    private String planValue = "";
    private PriceAdjustmentModel priceAdjustmentModel;

    /**
     * Leaves planId and the price adjustment null, and the name, option and value empty.
     */
    public SubscriptionPlanModel() {
    }

    public SubscriptionPlanModel(String planId, String planName, String optionName, String planValue,
            PriceAdjustmentModel priceAdjustmentModel) {
        this.planId = planId;
        this.planName = planName;
        this.optionName = optionName;
        this.planValue = planValue;
        this.priceAdjustmentModel = priceAdjustmentModel;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getPlanValue() {
        return planValue;
    }

    public PriceAdjustmentModel getPriceAdjustmentModel() {
        return priceAdjustmentModel;
    }

}

package plobalapps.android.baselib.model.integrations.subscriptions;

/** A subscription plan a product can be bought with. */
public class SubscriptionPlanModel {
    public String planName = "";
    public String planValue = "";
    public String optionName = "";
}

package ecommerce.plobalapps.preview.cache;

import android.os.Bundle;

import plobalapps.android.baselib.model.ConfigModel;

/**
 * What a screen's fragments ask of the activity that hosts them. A host implements what it
 * supports; the rest does nothing.
 */
public interface FragmentCommunication {
    /** Shows the feature (a tab or screen of the app's config) whose id is given. */
    default void openFeatureById(String featureId, String source) {
    }

    /** Shows the feature of that app_feature_id, with data for it. */
    default void openFeatureByAppFeatureId(String appFeatureId, String source, ConfigModel data) {
    }

    /** A result that a fragment hands back to its host. */
    default void onFragmentResult(Bundle bundle) {
    }

    /** An event of a fragment, with its data. */
    default void onFragmentEvent(String event, Object data) {
    }

    /** An event of a fragment, with a Bundle. */
    default void onCustomEvent(String event, Bundle data) {
    }

    /** The user logged in or out: the host shows the new state. */
    default void refreshLoginView() {
    }

    default void refreshCartUi() {
    }

    default void refreshCartUi2() {
    }

    default void refreshCartUiForAll() {
    }

    default void refreshMoreFragment() {
    }

    default void onMenuRefresh() {
    }

    default void updateCartBadge() {
    }

    /** Sends a request to the service for the fragment. */
    default void sendMessage(int requestId, Bundle data) {
    }

    /** Sends a request to the service for the search screen's fragments. */
    default void requestFromActivity(int requestCode, Bundle data) {
    }

    /** Data of an item that a fragment received. */
    default void onDataReceived(String itemId, Bundle data) {
    }

    /** An item's status changed. */
    default void onStatusChanged(String status, String itemId) {
    }

    /** An item's configuration arrived. */
    default void onConfigReceived(String itemId, String layoutSetting, ConfigModel configModel) {
    }

    /** The fragment's work was cancelled. */
    default void onCancelled() {
    }

    /** The fragment's work finished. */
    default void onFinished() {
    }

    /** A fragment's form result (such as "credit_card_details" with the card's JSON). */
    default void onFragmentInteraction(String featureId, String message) {
    }
}

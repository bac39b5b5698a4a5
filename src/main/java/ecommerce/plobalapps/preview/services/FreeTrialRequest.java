/*
 * Sends a free-trial request to the server and reports the outcome to a client through a
 * Messenger. The caller builds the object with a reply message code, a reply Messenger, a Context
 * and a Bundle holding the user's email, phone, preview code and an app_details JSON string, then
 * calls sendFreeTrialRequest. That method posts a JSON body to the base URL plus "userrequest"
 * through a RequestClient that calls back into this same object. onSuccess or onFailure then
 * builds a Message with the stored messageWhat and a REQUEST_STATUS flag and sends it to the reply
 * Messenger.
 */
package ecommerce.plobalapps.preview.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.Utility;

import org.apache.http.Header;
import org.json.JSONObject;

import plobalapps.android.baselib.network.RequestClient;
import plobalapps.android.baselib.network.ResponseHandler;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

public class FreeTrialRequest extends ResponseHandler {

    /**
     * Copied into the what field of every reply Message, so the client can tell which request the
     * reply belongs to.
     */
    private int messageWhat; //message type
    private Messenger replyMessenger = null; //messenger object
    private Context context = null;          //context
    private Bundle extras = null;           //extras obj
    private Utility utility;


    public FreeTrialRequest(int messageWhat, Messenger messenger, Context context, Bundle extras) {

        this.messageWhat = messageWhat;
        this.replyMessenger = messenger;
        this.context = context;
        this.utility = Utility.getInstance(context);
        this.extras = extras;


    }

    /*
               This is the method used to send the user's free trial request
            */
    public void sendFreeTrialRequest() {


        // Any exception in here, such as app_details not being a JSON object or lacking api_key or
        // app_id, is printed and swallowed before any request goes out, so the client gets no
        // reply.
        try {
            //extracting email, phone and code from the extras bundle
            String email = extras.getString(context.getString(R.string.email), "");
            // A missing key defaults to an empty string, so the request still goes out with that
            // field empty.
            String phone = extras.getString(context.getString(R.string.id_phone), "");
            String code = extras.getString(context.getString(R.string.preview_activity_preview_code), "");
            // An empty or absent app_details makes the JSONObject constructor throw, which ends
            // the method in the catch below.
            String appDetails = extras.getString("app_details", "");


            JSONObject jsonObject = new JSONObject(appDetails);

            //preparing headers
            RequestClient client = new RequestClient(this);


            // getString throws if api_key or app_id is missing, which also stops the request
            // before it is posted.
            client.addHeader("Api-Key", jsonObject.getString("api_key"));
            client.addHeader("App-Id", jsonObject.getString("app_id"));
            client.addHeader("sdk", "true");
            client.addHeader("Code-Version", "131");
            client.addHeader("Version-No", String.valueOf(785L));
            client.addHeader("Platform", "ANDROID");
            // Only an installer package equal to the installed_from_google string gives the store
            // source; any other installer, including a null one, is sent as the testing source.
            String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (source != null && source.equals(context.getResources().getString(R.string.installed_from_google))) {
                client.addHeader("Source", context.getResources().getString(R.string.source_store));
            } else {
                client.addHeader("Source", context.getResources().getString(R.string.source_testing));
            }


            String url = CurrencyFormatter.getInstance(context).getBaseUrl(context);

            // Without a base URL nothing is posted, so neither callback runs and the client
            // receives no reply.
            if (!TextUtils.isEmpty(url)) {

              /*
                        description of major parameters :
                        1. pallet_url :  URL to hit
                        2. params     : parameters with be request

                 */
                String pallet_url = url + "userrequest";

                JSONObject params = new JSONObject();

                // The body reuses the same string-resource keys that were read from the extras,
                // plus a fixed type field naming the request.
                params.put(context.getString(R.string.email), email);
                params.put(context.getString(R.string.id_phone), phone);
                params.put("type", "free_trial_request");
                params.put("code", code);

                client.post(context, pallet_url, params.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The body bytes are decoded with the platform default charset.
            String response = new String(responseBody);
            Logger.log("Contact US - ", response);


          /*
                    description of major parameters :
                    1. reply_message  : message to send to the client
                    2. replyMessenger : messenger to send the reply back to the client
                    3. bundle         : container to put the response data in the form of bundle

                 */

            Message reply_message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("RESPONSE", response);

            reply_message.setData(bundle);

            // With a null reply Messenger the reply is built and then dropped.
            if (null != replyMessenger) {
                replyMessenger.send(reply_message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building or sending the reply are printed and given to an
            // ErrorReportTask together with this class's simple name.
            new ErrorReportTask(context, e, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            String response = new String(responseBody);
            Logger.log("CountryHandler faileure - ", response);


            Message reply_message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // Failure replies carry only REQUEST_STATUS false, without the response text, so the
            // client learns only that the request did not succeed.
            bundle.putBoolean("REQUEST_STATUS", false);

            reply_message.setData(bundle);
            if (null != replyMessenger) {
                replyMessenger.send(reply_message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }
}

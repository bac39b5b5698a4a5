/*
 * Fetches the app's init configuration from the server and passes the answer to a bound client as
 * a Message whose what is 1, on success and on failure alike. A caller builds it with the reply
 * Messenger, a Context, a params JSON holding api_key and app_id, and optionally a preview code,
 * then calls sendInitRequest, which sends a GET to the init endpoint with the device token and mac
 * id in the query. The RequestClient calls back onSuccess or onFailure on this object. Both read
 * the body's error and status fields and may send force_update_broadcast or
 * force_maintenance_broadcast locally with the server message. An ordinary successful reply also
 * schedules loadCountries on the main thread.
 */
package ecommerce.plobalapps.preview.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.business.CountryListRequest;
import ecommerce.plobalapps.shopify.common.LibConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import plobalapps.android.baselib.model.CountryModel;
import plobalapps.android.baselib.network.RequestClient;
import plobalapps.android.baselib.network.ResponseHandler;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

public class InitRequest extends ResponseHandler {


    /**
     * Log tag used by onFailure.
     */
    private static final String TAG = "b";

    private Messenger replyMessenger = null; //messenger object
    private Context context = null;             //context object
    /**
     * Must contain api_key and app_id; sendInitRequest reads both as header values.
     */
    private JSONObject params;                 //params passed
    /**
     * Preview code; when null or empty the init URL has no code parameter.
     */
    private String code;
    /**
     * Leaves code null, so the request is sent without a code query parameter.
     */
    public InitRequest(Messenger messenger, Context context, JSONObject params) {
        this.params = params;
        this.replyMessenger = messenger;
        this.context = context;
    }

    public InitRequest(Messenger messenger, Context context, JSONObject params, String code) {
        this.params = params;
        this.replyMessenger = messenger;
        this.context = context;
        this.code = code;
    }


    /*
           This is the method responsible for sending the init request
        */
    public void sendInitRequest() {
        // Any exception here, including a missing api_key or app_id in params, is swallowed, so no
        // request is made and the client gets no reply.
        try {


            //preparing headers
            RequestClient client = new RequestClient(this);
            client.addHeader("Api-Key", params.getString("api_key"));
            client.addHeader("App-Id", params.getString("app_id"));
            client.addHeader("sdk", "true");
            client.addHeader("Code-Version", "131");
            client.addHeader("PNS-Type", "FCM");
            // Beyond the headers of the other requests this adds the push type, the Shopify API
            // version from LibConstants, and the selected language's country code when language
            // settings are enabled and a language is chosen.
            client.addHeader("Shopify-SDK-Version", LibConstants.URL.getApiVersion());
            if(AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null) {
                client.addHeader("App-Language", AppConfig.appDetails.getSelectedLanguage().getCountry_code());
            }
            client.addHeader("Version-No", String.valueOf(785L));
            client.addHeader("Platform", "ANDROID");
             // Store source only when the installer package equals installed_from_google; any
             // other installer, null included, is sent as testing.
             String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (source != null && source.equals(context.getResources().getString(R.string.installed_from_google))) {
                client.addHeader("Source", context.getResources().getString(R.string.source_store));
            }else{
                client.addHeader("Source", context.getResources().getString(R.string.source_testing));
            }

            // Device token, mac id and base URL all come from the shared CurrencyFormatter
            // instance bound to the application context.
            CurrencyFormatter prefs = CurrencyFormatter.getInstance(context.getApplicationContext());
            String deviceToken = prefs.getDeviceToken();
            String macId = prefs.getMacId();

            String baseUrl = prefs.getBaseUrl(context);
            if (!TextUtils.isEmpty(baseUrl)) {
                String pallet_url = "";
                // Example: with code abc the path becomes
                // init?code=abc&device_token=<token>&mac_id=<mac>, and without a code the device
                // token becomes the first query parameter, as
                // init?device_token=<token>&mac_id=<mac>.
                if (!TextUtils.isEmpty(code))
                {
                    pallet_url = baseUrl + "init?code="+code+"&device_token="+deviceToken + "&mac_id=" + macId;
                }
                else
                {
                    pallet_url = baseUrl + "init"+"?device_token="+deviceToken + "&mac_id=" + macId;
                }
                // With an empty base URL no request is sent and neither callback runs.
                client.get(pallet_url);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        try {
            Logger.log(TAG, "onFailure");
            // What is 1 on both success and failure; the REQUEST_STATUS flag tells the client
            // which one it got.
            Message reply_message = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            // A null body leaves RESPONSE unset and only the false status is sent; an empty body
            // gets the preview_fail_msg text instead.
            if (responseBody != null) {
                if (!TextUtils.isEmpty(new String(responseBody))) {
                    String resstr = new String(responseBody);
                    bundle.putString("RESPONSE", resstr);

                    // If the body is not JSON or lacks error or status, the exception goes to
                    // ErrorReportTask and the reply below still goes out; only when reporting
                    // itself throws does the method return without replying.
                    try {
                        //Check for maintainence and force update
                        JSONObject jsonObject = new JSONObject(resstr);
                        int error1 = jsonObject.getInt("error");
                        int status = jsonObject.getInt("status");
                        // On HTTP 426 a force update is broadcast only when the body also says
                        // status 426 and error 1, and the maintenance check runs only for other
                        // HTTP codes. For example HTTP 503 with body status 404 and error 1
                        // broadcasts maintenance, while HTTP 426 with that same body broadcasts
                        // nothing.
                        if(statusCode == 426) {
                            if(status == 426 && error1 == 1) {
                                String message = jsonObject.getString("message");
                                Intent forceUpdateIntent = new Intent("force_update_broadcast");
                                forceUpdateIntent
                                        .putExtra("extra_details", message);
                                // Local broadcasts stay inside this app; receivers registered for
                                // these action strings get the server message under extra_details.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(forceUpdateIntent);
                            }
                        }else if((status == 404 || status == 200) && error1 == 1) {
                            String message = jsonObject.getString("message");
                            Intent forceUpdateIntent = new Intent("force_maintenance_broadcast");
                            forceUpdateIntent
                                    .putExtra("extra_details", message);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(forceUpdateIntent);
                        }
                    }catch (Exception e){
                        try {

                            new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.extraInfo, "").execute();
                        } catch (Exception ex) {
                            return;
                        }
                    }

                }else{
                    bundle.putString("RESPONSE",context.getResources().getString(R.string.preview_fail_msg));
                }
            }


            // Set after every branch above, so each failure reply carries false whichever branch
            // ran.
            bundle.putBoolean("REQUEST_STATUS", false);
            reply_message.setData(bundle);

          /*
                    description of major parameters :
                    1. headers        : headers if any
                    2. statusCode     : status code of the response
                    3. reply_message  : message to send to the client
                    4. replyMessenger : messenger to send the reply back to the client
                    5. bundle         : container to put the response data in the form of bundle
                    6. responseBody   : response body

                 */
            replyMessenger.send(reply_message);


        } catch (Exception e) {

        }
    }

    /** The countries the shop sells to (its GraphQL endpoint, at the domain that the init reply gives). */
    private void loadCountries() {
        try {
            Bundle bundle = new Bundle();
            // The bundle's key and value are both the tag_all_countries_api string.
            bundle.putString(context.getResources().getString(R.string.tag_all_countries_api), context.getResources().getString(R.string.tag_all_countries_api));
            CountryListRequest business = new CountryListRequest(context, bundle);

            // The request runs on the io scheduler and its items are delivered on the main thread.
            business.getObservable().subscribeOn(
                    Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Object>() {

                // Each emitted item is cast to a list of CountryModel; an item of any other type
                // throws ClassCastException inside onNext.
                @Override
                public void onNext(Object o) {
                    //this gets called whenever there is an onNext triggered by the trigger method
                    onCountriesLoaded((ArrayList<CountryModel>) o);

                }

                public void onCountriesLoaded(final ArrayList<CountryModel> countries) {
                    //here you can update your view if the data source gets updated
                }

                @Override
                public void onComplete() {
                    //called when the oncomplete is called
                }

                @Override
                public void onError(Throwable e) {
                    //called when the onerror is called
                }

            });
        } catch (Exception e) {
            // Only exceptions thrown while building or subscribing land here; errors inside the
            // stream go to onError above.
            new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.extraInfo, "").execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {

            // Decoded with the platform default charset; a null body throws here and is reported
            // in the catch at the end.
            String response = new String(responseBody);

            /*
                    description of major parameters :
                    1. headers        : headers if any
                    2. statusCode     : status code of the response
                    3. reply_message  : message to send to the client
                    4. replyMessenger : messenger to send the reply back to the client
                    5. bundle1        : container to put the response data in the form of bundle
                    6. responseBody   : response body
                 */

            if((!TextUtils.isEmpty(response))){


                // The client is answered before the body is parsed, so it receives the raw
                // response even when the checks below throw on a body without error or status.
                Message reply_message = Message.obtain(null, 1);
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("REQUEST_STATUS", true);
                bundle1.putString("RESPONSE", response);

                reply_message.setData(bundle1);
                replyMessenger.send(reply_message);

                //Check for maintainence and force update
                JSONObject jsonObject = new JSONObject(response);
                int error1 = jsonObject.getInt("error");
                int status = jsonObject.getInt("status");
                // Unlike onFailure, the force-update case here is decided from the body's status
                // and error alone, whatever the HTTP code.
                if(status == 426 && error1 == 1) {
                    String message = jsonObject.getString("message");
                    Intent forceUpdateIntent = new Intent("force_update_broadcast");
                    forceUpdateIntent
                            .putExtra("extra_details", message);
                   LocalBroadcastManager.getInstance(context).sendBroadcast(forceUpdateIntent);
                }else if((status == 404 || status == 200) && error1 == 1) {
                    String message = jsonObject.getString("message");
                    Intent forceUpdateIntent = new Intent("force_maintenance_broadcast");
                    forceUpdateIntent
                            .putExtra("extra_details", message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(forceUpdateIntent);
                } else if (status == 200 && error1 == 0) {
                    // a reply that opens a store app: the countries' query goes to its shop's domain, which the client takes from this reply, once it is handled
                    new Handler(Looper.getMainLooper()).post(this::loadCountries);
                }

            }




        } catch (Exception e) {
            // Parse failures, such as a body that is not a JSON object, are reported here after
            // the client has already been answered.
            new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.extraInfo, "").execute();
        }
    }
}

/*
 * Registers the device's push token and mac id with the server on a background thread and records
 * success in preferences. doInBackground calls registerDevice, which sends a form-encoded PUT to
 * the register-device endpoint with app id, api key, platform and source headers, and returns the
 * ResponseModel or null. onPostExecute hands that result to handleResponse on the main thread,
 * which marks the device registered only when the HTTP code is 200 and the body's error field is
 * 0.
 */
package ecommerce.plobalapps.preview.services;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;

import org.json.JSONObject;

import plobalapps.android.baselib.model.ResponseModel;
import plobalapps.android.baselib.network.HttpConnectionHelper;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;

public class RegisterDeviceTask extends AsyncTask {

    private Context context;
    private String deviceToken = "";
    private String macId = "";
    private CurrencyFormatter prefs;
    private AppDetailsProvider appConfig;

    /**
     * Holds the result of registerDevice, which is also what doInBackground returns to
     * onPostExecute.
     */
    private ResponseModel response;

    @Override
    protected Object doInBackground(Object[] o) {
        return registerDevice();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((ResponseModel) o);
    }

    /**
     * The token and mac id are sent as given; the CurrencyFormatter instance supplies the base URL
     * and stores the registration flag, and AppDetailsProvider supplies the app id and api key.
     */
    public RegisterDeviceTask(Context context, String deviceToken, String macId) {
        this.deviceToken = deviceToken;
        this.macId = macId;
        this.context = context;
        this.prefs = CurrencyFormatter.getInstance(context);
        appConfig = AppDetailsProvider.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected ResponseModel registerDevice(String... keys) {

        try {
            //getting the network url
            String url = prefs.getBaseUrl(context);

            // Returns null when there is no base URL or the request throws, and handleResponse
            // treats null as not registered.
            if (!TextUtils.isEmpty(url)) {
                String palet_url = url + "register-device";


                //adding the headers
                ContentValues headers = new ContentValues();
                headers.put("App-Id", appConfig.getAppId());
                headers.put("Platform", "ANDROID");
                headers.put("PNS-Type", "FCM");
                headers.put("Code-Version", "131");
                headers.put("Api-Key", appConfig.getApiKey());
                if(AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null) {
                    headers.put("App-Language", AppConfig.appDetails.getSelectedLanguage().getCountry_code());
                }
                headers.put("Version-No", String.valueOf(785L));
                String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (source != null && source.equals(context.getResources().getString(R.string.installed_from_google))) {
                    headers.put("Source", context.getResources().getString(R.string.source_store));
                }else{
                    headers.put("Source", context.getResources().getString(R.string.source_testing));
                }
                // Example body: device_token=T&mac_id=M, sent with PUT as
                // application/x-www-form-urlencoded.
                response = HttpConnectionHelper.getInstance(context).request(palet_url, "application/x-www-form-urlencoded",
                        "PUT", "", "device_token=" + deviceToken + "&mac_id=" + macId, headers);

                return response;
            }


        }catch (Exception e){
            Log.e("RegisterDeviceTask", "Device registration request failed", e);
        }
        return null;
    }



    protected void handleResponse(ResponseModel response) {
        // Calls the AsyncTask base onPostExecute, not this class's override, so it does not loop
        // back into handleResponse.
        super.onPostExecute(response);


        try{
            if(response != null && !TextUtils.isEmpty(response.getResponse())){


                String s = response.getResponse();

                JSONObject jsonObject = new JSONObject(s);
                int error = jsonObject.getInt("error");
                // The status is the HTTP code held by ResponseModel, while error comes from the
                // JSON body; both must match for registration to be stored.
                int status = response.getResponse_code();
                if(status == 200 && error == 0){
                    // Only success sets the flag; a failed registration leaves any earlier value
                    // unchanged.
                    prefs.setDeviceRegistered(true);
                    if(AppConfig.NotificationSettings.enabled){


                    }
                }

            }
        } catch (Exception e) {
            // A body that is not JSON or lacks error is logged, and the flag is left as it was.
            Log.e("RegisterDeviceTask", "Could not read device registration response", e);
        }
    }
}

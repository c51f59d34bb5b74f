/*
 * Sends a contact form of type, email, company name, contact person and message to the contact
 * endpoint. The reply's status fields are copied into a ContactResponse, which is handed to the
 * listener. The request runs as a JsonRequestTask on the thread pool. A failed request or an
 * unparsable reply produces no callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.ContactResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactRequest {

    private Context context;
    private ContactListener listener;
    private ContactResponse contactData;

    public ContactRequest(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * JSONObject.put with a null value removes the key, so any null argument is simply absent from
     * the posted body.
     */
    public void sendContact(String type, String email, String companyName, String contactPerson, String msg, boolean showProgress) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("email", email);
            json.put("companyName", companyName);
            json.put("contactPerson", contactPerson);
            json.put("msg", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onFailure is empty, so a network failure never reaches the listener.
        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/buyer/contactus.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                contactData = new ContactResponse();
                Log.d("GetContactusJson", "GetContactusJson onSuccess: " + response);
                try {
                    // A reply missing status, statusText or appId throws here. The exception is
                    // printed and the listener is skipped.
                    JSONObject jsonObject = new JSONObject(response);
                    // status, statusText and appId are stored in the name, type and value fields
                    // of ContactResponse.
                    contactData.setName(jsonObject.getString("status"));
                    contactData.setType(jsonObject.getString("statusText"));
                    contactData.setValue(jsonObject.getString("appId"));
                    Log.d("GetContactusJson", "contactusData: " + contactData);
                    Log.d("GetContactusJson", "contactusData.appId: " + contactData.getValue());
                    Log.d("GetContactusJson", "contactusData.status: " + contactData.getName());
                    Log.d("GetContactusJson", "contactusData.statusText: " + contactData.getType());

                    if (listener != null) {
                        listener.onContactSent(contactData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // Runs on the shared thread pool rather than the serial AsyncTask executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

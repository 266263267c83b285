/*
 * On each start, Parse is set up and the stored country code and cache flag are read. The country
 * is then taken from the phone network's ISO code when there is one, otherwise from a geocoded
 * fused location fix, otherwise the stored code is kept. fetchAds asks for "AppAds" rows matching
 * that code and falls back once to "all". A worker thread then downloads and pins each ad, and
 * opens ParseAdsActivity on the first run that had no cache. unpinStaleAds then drops local pins
 * missing from the new result and stops the service; a failed query on either step also stops it.
 */
package com.quavilio.i6launcher.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.launcher.ParseAdsActivity;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ParseService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Persists countryCode and cacheExists between runs.
     */
    public SharedPreferences prefs;
    public String countryCode = "";
    public boolean cacheExists;
    List<ParseObject> ads;
    /**
     * Passed to every stopSelf call, which stops the service only if no newer start request has
     * arrived since.
     */
    int startId;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient = null;
    /**
     * Built once per start; each fetchAds call adds its country filter to this same object.
     */
    ParseQuery<ParseObject> adsQuery;
    /**
     * Left non-null only when the network country was used; null marks the location path, which
     * onLocationChanged checks.
     */
    TelephonyManager telephonyManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // Parse is initialized on every start with the app and client ids read from the app
        // settings.
        Parse.initialize(this, MyApplication.getInstance().getSettings().getString("parse_app_id", "YOUR_PARSE_APP_ID"), MyApplication.getInstance().getSettings().getString("parse_client_id", "YOUR_PARSE_CLIENT_ID"));

        this.startId = startId;

        adsQuery = ParseQuery.getQuery("AppAds");

        prefs = this.getSharedPreferences("gogonea", Context.MODE_PRIVATE);

        // A first run has no stored code and starts from "all", the same value the fallback query
        // uses.
        countryCode = prefs.getString("countryCode", "all");
        cacheExists = prefs.getBoolean("cacheExists", false);

        detectCountry();
    }


    public void fetchAds(ParseQuery<ParseObject> myQuery, final boolean retry) {
        // Matches rows whose country_code contains the code as a substring.
        myQuery.whereContains("country_code", countryCode);


        myQuery.findInBackground(new FindCallback() {

            @Override
            public void done(final List results, ParseException e) {

                if (e != null) {
                    stopSelf(startId);
                } else {
                    // Goes ahead when any row matched, or when the code is already "all" even with
                    // no rows. Example: code "de" with no rows takes the else branch, which saves
                    // "all" and queries again. That second call takes this branch whatever it
                    // gets, so the fallback recurses at most once.
                    if (results != null && results.size() >= 1 ||
                            countryCode.equals("all")) {

                        // getData downloads the gif and blocks, so the work runs on its own
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each ad's strings and gif are read before it is pinned; an
                                // exception on one ad is printed and the loop moves on to the
                                // next.
                                for (int i = 0; i < results.size(); i++) {
                                    try {
                                        ((ParseObject) results.get(i)).getString("btn_no");
                                        ((ParseObject) results.get(i)).getString("btn_yes");
                                        ((ParseObject) results.get(i)).getString("link");

                                        ((ParseFile) ((ParseObject) results.get(i)).get("gif")).getData();

                                        ((ParseObject) results.get(i)).pinInBackground();

                                        // The ads activity opens only while handling the first
                                        // result, and only when no cache existed at start; the
                                        // saved flag makes later runs skip it.
                                        if (i == 0) {
                                                if (!cacheExists){

                                                    prefs.edit().putBoolean("cacheExists", true).commit();

                                                Intent showAds = new Intent(ParseService.this, ParseAdsActivity.class);
                                            showAds.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(showAds);
                                            }
                                        }

                                    } catch (Exception e){
                                          e.printStackTrace();
                                    }
                                }

                                // Must be set before unpinStaleAds, whose callback compares the
                                // local pins against this list.
                                ads = results;
                                unpinStaleAds();
                            }
                        }).start();





                    } else {
                        countryCode = "all";
                        prefs.edit().putString("countryCode", countryCode).commit();
                        ParseQuery<ParseObject> myQuery = ParseQuery.getQuery("AppAds");

                        fetchAds(myQuery, true);
                    }
                }
            }
        });
    }

    /**
     * Finds every AppAds object pinned locally and synchronously unpins each one whose id is not
     * in ads, then stops the service. Example: pinned A, B and C against fresh A and C unpins B.
     */
    private void unpinStaleAds() {
        ParseQuery<ParseObject> myQuery = ParseQuery.getQuery("AppAds");
        myQuery.fromLocalDatastore();

        myQuery.findInBackground(new FindCallback() {

            @Override
            public void done(List ads2, ParseException e) {


                if (e != null) {
                    stopSelf(startId);
                } else {
                    for (int j = 0; j < ads2.size(); j++) {
                        boolean found = false;

                        for (int i = 0; i < ads.size(); i++)
                            if (((ParseObject) ads2.get(j)).hasSameId(ads.get(i)))
                                found = true;

                        if (!found) {

                            try {
                                ((ParseObject) ads2.get(j)).unpin();
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    stopSelf(startId);
                }
            }
        });
    }

    private void detectCountry() {

        // - Cauta tara utilizatorului

        // 1. Verificam daca TELEFONUL are capabilitati de vocal

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Example: a device with phone type NONE, or a CDMA phone, goes to the location path.
        if (telephonyManager != null &&
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String networkCountry = telephonyManager.getNetworkCountryIso();

            // An empty code, as when no network is registered, also falls back to location.
            if (networkCountry == null || networkCountry.equals("")) {
                telephonyManager = null;

                apiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
            } else {
                // Lowercased and saved, so later runs start from this code.
                countryCode = networkCountry.toLowerCase();
                prefs.edit().putString("countryCode", countryCode).commit();

                fetchAds(adsQuery, true);
            }
        } else {
            telephonyManager = null;

            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }


        // No network country: use the location if a real provider is available,
        // otherwise query with the stored country code


        if (telephonyManager == null && apiClient != null) {
            // Reached only on the location path, since apiClient is built only where
            // telephonyManager is set to null. Without a usable provider the stored code is used
            // directly.
            if (hasUsableProvider())
                apiClient.connect();
            else
                fetchAds(adsQuery, true);
        }
    }

    /**
     * getBestProvider with blank Criteria and enabledOnly true returns the best enabled provider,
     * or null.
     */
    public boolean hasUsableProvider() {
        LocationManager locationManager;

        Criteria criteria = new Criteria();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String bestProvider = locationManager.getBestProvider(criteria, true);

        // The passive provider only relays fixes requested elsewhere, so it does not count; with no
        // provider enabled there is none.
        return bestProvider != null && !bestProvider.equals("") && !LocationManager.PASSIVE_PROVIDER.equals(bestProvider);
    }

    @Override
    public void onConnected(Bundle arg0) {
        // High-accuracy updates with this service as the listener; fixes arrive in
        // onLocationChanged.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (Exception e) {
            // no location to be had: query with the stored country code
            fetchAds(adsQuery, true);
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // no location to be had: query with the stored country code
        fetchAds(adsQuery, true);
    }


    /**
     * Geocoding runs on GeocodeTask's background thread; the fallback calls saveCountry directly
     * on the caller's thread.
     */
    public void geocodeLocation(Location location) {
        // With no Geocoder backend the stored country is kept, as when no address is found.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Geocoder.isPresent()) {
            new GeocodeTask(this).execute(location);
        } else {
            new GeocodeTask(this).saveCountry(null);
        }
    }

    @Override
    public void onDestroy() {
        // Covers ends of the service that never reach saveCountry's disconnect.
        if(apiClient != null && apiClient.isConnected())
            apiClient.disconnect();

        super.onDestroy();
    }


    @Override
    public void onLocationChanged(Location location) {
        // Ignores fixes when the country came from the phone network.
        if(telephonyManager == null)
            geocodeLocation(location);
    }

    /**
     * An inner class, so saveCountry writes the service's own countryCode and prefs and calls its
     * fetchAds. onPostExecute runs it on the main thread once the lookup ends.
     */
    private class GeocodeTask extends AsyncTask<Location, Void, String> {
        Context context;

        public GeocodeTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected String doInBackground(Location... params) {
            return geocode(params);
        }

        @Override
        protected void onPostExecute(String address) {
           saveCountry(address);
        }

        /**
         * Returns the first address's country code, "No address found", or null when the geocoder
         * fails.
         */
        protected String geocode(Location... params) {
            String errorMessage;
            // Uses the default locale and asks for one address only.
            Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
            Location location = params[0];
            List<Address> addresses = null;

            // Get just a single address.
            int numAddresses = 1;

            try {
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), numAddresses);

            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                ioException.printStackTrace();
                return null;
            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values.
                errorMessage = "Illegal arguments " +
                        Double.toString(location.getLatitude()) + " , " +
                        Double.toString(location.getLongitude()) +
                        " passed to address service";
                Log.e("LocationSampleActivity", errorMessage);
                illegalArgumentException.printStackTrace();
                return null;
            }

            // Handle case where no address was found.
            if (addresses == null || addresses.size() <= 0) {
                return "No address found";
            } else {
                // Address found using the Geocoder.
                return String.format("%s", addresses.get(0).getCountryCode());
            }
        }

        /**
         * Example: "DE" from the geocoder is stored as "de".
         */
        protected void saveCountry(String address) {



            // On null or "No address found" the previously stored code is kept and saved again.
            if(address != null && !address.equals("No address found"))
                countryCode = address.toLowerCase();

            prefs.edit().putString("countryCode", countryCode).commit();

            // Once a country is decided, the location client is no longer needed here.
            if(apiClient != null && apiClient.isConnected())
                apiClient.disconnect();

            fetchAds(adsQuery, true);
        }
    }

}

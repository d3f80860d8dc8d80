package proj.dray.com.dray.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.cache.plus.ImageCache;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.MultiPartRequest;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;

/**
 * All network requests go through this class.
 */
public class NetworkRequestManager {

	/*
	 * Test driver IDs.
	 */
	private static final int TEST_DRIVER_ID = 3;
	private static final int PROD_TEST_DRIVER_ID = 68;

	/*
	 * Shortened API URL's.
	 */
	private static final String API_DRIVERS_PREFIX = "drivers/";
	/**
	 * The prefixes end in a slash so that an id or a suffix can be appended directly.
	 */
	private static final String API_LOADS_PREFIX = "loads/";
	/**
	 * This endpoint is joined to BASE_URL, not BASE_API_URL, so it does not sit under api/.
	 */
	private static final String API_MAPBOX_ROUTE_PREFIX = "map/mapbox/route/";
	/**
	 * The version check is also joined to BASE_URL, outside api/.
	 */
	private static final String API_VERSION_CHECK_ENDPOINT = "app-version/andrea/";

	/**
	 * Both PIN endpoints are joined to BASE_URL, not under api/.
	 */
	private static final String API_PIN_REQUEST = "api-token-auth/ocp/request/";
	private static final String API_PIN_VERIFY = "api-token-auth/ocp/verify/";

	/*
	 * Base URL.
	 */
    private static final String STAGING_BASE_URL = "https://staging.freight-app.example/";
    /**
     * This is built the same way as the production API URL.
     */
    private static final String STAGING_BASE_API_URL = STAGING_BASE_URL + "api/";
    private static final String STAGING_DISPATCH_BASE_URL = "https://v-staging.freight-app.example/";

    private static final String PROD_BASE_URL = "https://www.freight-app.example/";
    /**
     * The base URL ends in a slash, so appending "api/" gives the site root followed by "api/",
     * and every prefix below then joins without a doubled or missing slash.
     */
    private static final String PROD_BASE_API_URL = PROD_BASE_URL + "api/";
    private static final String PROD_DISPATCH_BASE_URL = "https://v.freight-app.example/";

    /**
     * These three are static and shared by all instances. The constructor sets them from the
     * system properties, so they are not fixed after class load the way the final constants are.
     */
    private static String BASE_URL = PROD_BASE_URL;
    private static String BASE_API_URL = PROD_BASE_API_URL;
    private static String DISPATCH_BASE_URL = PROD_DISPATCH_BASE_URL;


	/*
	 * Context; an ApplicationContext should be used wherever possible to prevent memory leaks.
	 */
	private Context mContext;

	/*
	 * Request queue singleton; this class directly adds requests to the request queue.
	 */
	private RequestQueueSingleton mRequestQueueSingleton;

	/*
	 * Image loader.
	 */
	private ImageLoader mImageLoader;


	/**
	 * Constructs the Network Request Manager object.
	 *
	 * @param context
	 */
	public NetworkRequestManager(Context context) {
		// Store a reference to the context.
		mContext = context;

		// Store a reference to the request queue singleton.
		mRequestQueueSingleton = RequestQueueSingleton.getInstance(mContext);

		// Configure the image loader.
		mImageLoader = new ImageLoader(mRequestQueueSingleton.getRequestQueue(), new ImageCache() {

			// The default LruCache counts each entry as one, so this holds at most 20 images keyed
			// by URL, whatever their byte size. Each manager builds its own loader and cache, so
			// instances do not share cached images.
			private final LruCache<String, BitmapDrawable> cache = new LruCache<>(20);

			@Override
			public void invalidateBitmap(String url) {
				cache.remove(url);
			}

			@Override
			public BitmapDrawable getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, BitmapDrawable bitmap) {
				cache.put(url, bitmap);
			}

			@Override
			public void clear() {
				cache.evictAll();
			}
		});

        // The hosts come from the system properties dray.base_url and dray.dispatch_url, falling
        // back to production.
        BASE_URL = System.getProperty("dray.base_url", PROD_BASE_URL);
        BASE_API_URL = BASE_URL + "api/";
        DISPATCH_BASE_URL = System.getProperty("dray.dispatch_url", PROD_DISPATCH_BASE_URL);
	}



	///// UTILITIES //////////////////////////////////////////////////////////////////////////////

	/**
	 * Checks if the device has Internet access & reports an error if it doesn't.
	 *
	 * @return whether the device is online; the caller queues its request only then.
	 */
	private boolean checkForInternetConnection(final Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!DrayUtils.isOnline(mContext)) {
			// Inform user that Internet couldn't be detected.
			Toast.makeText(mContext, mContext.getString(R.string.network_check_internet_toast), Toast.LENGTH_SHORT).show();

			// Report the error on the main looper, as the queue would, so the caller has finished
			// setting up (its progress dialog) when it arrives.
			final VolleyError error = new VolleyError(mContext.getString(R.string.network_no_internet_error));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					errorListener.onErrorResponse(error);
				}
			});
			return false;
		}
		return true;
	}



    ///// LOGIN //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends a login request to the server.
     *
     * @param jsonObject
     * @param listener
     * @param errorListener
     */
    public void loginRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                             final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // Create the request.
        JsonObjectRequest passcodeRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "api-token-auth/driver/",
                jsonObject,
                listener,
                errorListener);


        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(passcodeRequest);
    }

    /**
     * Like the other login calls, this is sent without an Authorization header, unlike the driver
     * and load calls below.
     */
    public void loginPhoneRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                  final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // Create the request.
        JsonObjectRequest phoneLoginRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "api-token-auth/driver-phone/",
                jsonObject,
                listener,
                errorListener);


        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(phoneLoginRequest);
    }

    /**
     * Sent without an Authorization header.
     */
    public void getPinRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                  final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;

        // Create the request.
        JsonObjectRequest pinRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + API_PIN_REQUEST,
                jsonObject,
                listener,
                errorListener);

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(pinRequest);
    }

    /**
     * Sent without an Authorization header.
     */
    public void verifyPinRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                              final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;

        // Create the request.
        JsonObjectRequest verifyRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + API_PIN_VERIFY,
                jsonObject,
                listener,
                errorListener);

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(verifyRequest);
    }


    ///// CREATE DRIVER //////////////////////////////////////////////////////////////////////////////

    /**
     * Sends a create driver request to the server.
     *
     */
    public void createDriverRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                             final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // Create the request.
        JsonObjectRequest createDriverRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_API_URL + API_DRIVERS_PREFIX + "create",
                jsonObject,
                listener,
                errorListener);

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(createDriverRequest);
    }


    ///// ADD CARRIER ////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends carrier info for the current driver to the server.
     *
     */
    public void addCarrierInfoRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                    final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // The token and driver id are read once, when the request is built. A queued request or
        // its retries keep these values even if the preferences change later.
        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        // If no driver_id is stored, string concatenation puts the literal text "null" into the
        // URL path.
        final String driverId = prefs.getString("driver_id", null);
        final String auth_token = prefs.getString("auth_token", null);
        // Create the request.
        JsonObjectRequest addCarrierRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_API_URL + API_DRIVERS_PREFIX + driverId + "/add-carrier-info",
                jsonObject,
                listener,
                errorListener) {
            // This returns a fresh map holding only the Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }
        };

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(addCarrierRequest);
    }


    ///// DELAY CHECK ////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends a delay check to the server for a specified load.
     *
     */
    public void delayCheckRequest(String loadId, JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                      final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // Only the token is read here. The load id comes from the caller.
        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String auth_token = prefs.getString("auth_token", null);

        // Create the request.
        JsonObjectRequest delayCheckRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_API_URL + API_LOADS_PREFIX + loadId + "/delay-checks/",
                jsonObject,
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }

        };

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(delayCheckRequest);
    }

    
    ///// SUBMIT CLAIM ///////////////////////////////////////////////////////////////////////////////

    /**
     * Submits a claim report to the server for a specified load action.
     *
     */
    public void submitClaimRequest(String loadId, String loadActionId, JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                  final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // Only the token is read here. The load and action ids come from the caller and go into
        // the path as given.
        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String auth_token = prefs.getString("auth_token", null);

        // Create the request.
        JsonObjectRequest submitClaimRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_API_URL + API_LOADS_PREFIX + loadId + "/load-actions/" + loadActionId + "/osd-reports/",
                jsonObject,
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }

        };

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(submitClaimRequest);
    }


    ///// ADD PROFILE PICTURE ////////////////////////////////////////////////////////////////////////

    /**
     * Uploads the driver's profile picture to the server.
     *
     */
    public void addProfilePicture(String path, Response.Listener<JSONObject> listener,
                                  final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // Both values are read once, so the avatar URL and header are fixed when the request is
        // built.
        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String driverId = prefs.getString("driver_id", null);
        final String auth_token = prefs.getString("auth_token", null);

        // Create the request.
        MultiPartRequest<JSONObject> addPictureRequest = new MultiPartRequest<JSONObject>(
                Request.Method.POST,
                BASE_API_URL + API_DRIVERS_PREFIX + driverId + "/profile/avatar",
                listener,
                errorListener) {

            // Only status 201 counts as success. Any other status with a JSON body becomes an
            // error whose message is the raw body text, so a 200 reply is still reported to the
            // error listener.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                JSONObject jsonObject;
                Response<JSONObject> parsedResponse;

                if (response != null && response.data != null) {
                    try {
                        // new String(byte[]) decodes with the platform default charset, not a
                        // charset taken from the response headers.
                        String jsonString = new String(response.data);
                        jsonObject = new JSONObject(jsonString);

                        // The status is checked only after the body has parsed as JSON.
                        if (response.statusCode == 201) {
                            // The empty Cache.Entry carries no expiry or validation data.
                            parsedResponse = Response.success(jsonObject, new Cache.Entry());
                        } else {
                            parsedResponse = Response.error(new VolleyError(jsonString));
                        }
                    } catch (org.json.JSONException e) {
                        // A body that is not a JSON object gives this fixed message whatever the
                        // status code was, so the server's text is lost.
                        parsedResponse = Response.error(new VolleyError("JSONException"));
                    }
                } else {
                    parsedResponse = Response.error(new VolleyError("Response was null"));
                }

                return parsedResponse;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }
        };

        // The server receives the image under the part name "avatar". The path is a local file
        // path.
        addPictureRequest.addFile("avatar", path);

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(addPictureRequest);
    }



	///// PING LOCATION //////////////////////////////////////////////////////////////////////////////

	/**
	 * Sends a location ping to the dispatch server.
	 *
	 * @param jsonObject
	 * @param listener
	 * @param errorListener
	 */
	public void pingLocationRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
									Response.ErrorListener errorListener) {
		// Create the request.
		JsonObjectRequest pingLocationRequest = new JsonObjectRequest(Request.Method.POST,
				DISPATCH_BASE_URL + "ping",
				jsonObject,
				listener,
				errorListener);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(pingLocationRequest);
	}



	///// GET CURRENT LOAD ///////////////////////////////////////////////////////////////////////////

	/**
	 * Retrieves the current load (single) for the logged-in driver.
	 *
	 */
	public void getCurrentLoad(Response.Listener<JSONObject> listener,
									final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;

		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// GET with a null body, so only the URL and the header are sent.
		JsonObjectRequest currentLoadRequest = new JsonObjectRequest(
				Request.Method.GET,
                BASE_API_URL + API_LOADS_PREFIX + "current/",
				null,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};
		// Caching is off so each call reflects the server's current load, not a stored copy.
		currentLoadRequest.setShouldCache(false);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(currentLoadRequest);
	}



	///// GET PREVIOUS LOADS /////////////////////////////////////////////////////////////////////////

	/**
	 * Retrieves previous loads for the logged-in driver.
	 *
	 */
	public void getPreviousLoads(Response.Listener<JSONArray> listener,
								  final Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// JsonArrayRequest expects a top-level JSON array. An object at the root arrives as a
		// parse error.
		JsonArrayRequest previousLoadsRequest = new JsonArrayRequest(
				Request.Method.GET,
                BASE_API_URL + API_LOADS_PREFIX + "previous/",
                null,
				listener,
				errorListener){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};
		// Not cached, so every call goes to the network.
		previousLoadsRequest.setShouldCache(false);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(previousLoadsRequest);
	}



	///// GET UPCOMING LOADS /////////////////////////////////////////////////////////////////////////

	public void getUpcomingLoads(Response.Listener<JSONArray> listener,
								  final Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// This also expects a top-level JSON array.
		JsonArrayRequest upcomingLoadsRequest = new JsonArrayRequest(
				Request.Method.GET,
				BASE_API_URL + API_LOADS_PREFIX + "?upcoming=true",
				null,
				listener,
				errorListener){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};
		// Not cached, so every call goes to the network.
		upcomingLoadsRequest.setShouldCache(false);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(upcomingLoadsRequest);
	}


	///// GET LOAD ///////////////////////////////////////////////////////////////////////////////////

	public void getLoad(String loadId, Response.Listener<JSONObject> listener,
						 final Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// GET with a null body. loadId is placed in the path as given, with no encoding.
		JsonObjectRequest getLoad = new JsonObjectRequest(
				Request.Method.GET,
				BASE_API_URL + API_LOADS_PREFIX + loadId + "/",
				null,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};
		// Not cached, so every call goes to the network.
		getLoad.setShouldCache(false);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(getLoad);
	}


	///// UPDATE ARRIVAL ////////////////////////////////////////////////////////////////////////////

	public void updateArrival(JSONObject jsonObject, String shipmentId,
									Response.Listener<JSONObject> listener,
									Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		// The token is read once, so the header is fixed when the request is built.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		MultiPartRequest<JSONObject> updateArrivalRequest = new MultiPartRequest<JSONObject>(
				Request.Method.POST,
				BASE_API_URL + API_LOADS_PREFIX + shipmentId + "/arrival",
				listener,
				errorListener) {

			// Same 201-only rule as the avatar upload.
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				JSONObject jsonObject;
				Response<JSONObject> parsedResponse;

				if (response != null && response.data != null) {
					try {
						String jsonString = new String(response.data);
						jsonObject = new JSONObject(jsonString);

						if (response.statusCode == 201) {
							parsedResponse = Response.success(jsonObject, new Cache.Entry());
						} else {
							parsedResponse = Response.error(new VolleyError(jsonString));
						}
					} catch (org.json.JSONException e) {
						parsedResponse = Response.error(new VolleyError("JSONException"));
					}
				} else {
					parsedResponse = Response.error(new VolleyError("Response was null"));
				}

				return parsedResponse;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};

		// The request is built before the coordinates are read. If latitude or longitude is
		// missing, getString throws and the method returns before queuing, and neither listener is
		// called.
		try {
			// Each coordinate is read as a string and sent as its own multipart part labelled
			// application/json, not as one JSON body.
			updateArrivalRequest.addMultipartParam("latitude", "application/json", jsonObject.getString("latitude"));
			updateArrivalRequest.addMultipartParam("longitude", "application/json", jsonObject.getString("longitude"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(updateArrivalRequest);
	}



	///// UPDATE DEPARTURE ///////////////////////////////////////////////////////////////////////////

	public void updateDeparture(JSONObject jsonObject, String shipmentId,
										   Response.Listener<JSONObject> listener,
										   Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		MultiPartRequest<JSONObject> updateDepartureRequest = new MultiPartRequest<JSONObject>(
				Request.Method.POST,
                BASE_API_URL + API_LOADS_PREFIX + shipmentId + "/departure",
				listener,
				errorListener) {

			// Same 201-only rule as the avatar upload.
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				JSONObject jsonObject;
				Response<JSONObject> parsedResponse;

				if (response != null && response.data != null) {
					try {
						String jsonString = new String(response.data);
						jsonObject = new JSONObject(jsonString);

						if (response.statusCode == 201) {
							parsedResponse = Response.success(jsonObject, new Cache.Entry());
						} else {
							parsedResponse = Response.error(new VolleyError(jsonString));
						}
					} catch (org.json.JSONException e) {
						parsedResponse = Response.error(new VolleyError("JSONException"));
					}
				} else {
					parsedResponse = Response.error(new VolleyError("Response was null"));
				}

				return parsedResponse;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};

		// Same rule as arrival: both latitude and longitude must be present, or nothing is queued
		// and no callback runs.
		try {
			// Both values are read as strings and sent as separate parts, as for arrival.
			updateDepartureRequest.addMultipartParam("latitude", "application/json", jsonObject.getString("latitude"));
			updateDepartureRequest.addMultipartParam("longitude", "application/json", jsonObject.getString("longitude"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(updateDepartureRequest);
	}



	///// TENDER OFFER ///////////////////////////////////////////////////////////////////////////////

	/**
	 * Sends tender offer information to the server.
	 *
	 */
	public void tenderOffer(JSONObject jsonObject, Response.Listener<JSONObject> listener,
								 final Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		// The load body is posted to the collection root, with no id in the path.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// Create the request.
		JsonObjectRequest tenderOfferRequest = new JsonObjectRequest(
				Request.Method.POST,
                BASE_API_URL + API_LOADS_PREFIX,
				jsonObject,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(tenderOfferRequest);
	}



	///// GET OFFER //////////////////////////////////////////////////////////////////////////////////

	/**
	 * Sends a request to retrieve a specific offer from the API.
	 *
	 */
	public void getOffer(String offerId, Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		// This method runs no connectivity check, so offline failures arrive only through Volley's
		// error listener.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// GET with a null body. offerId is placed in the path as given, with no encoding.
		JsonObjectRequest getOfferRequest = new JsonObjectRequest(
				Request.Method.GET,
				BASE_API_URL + "offers/" + offerId + "/",
				null,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};
		// Not cached, so every call goes to the network.
		getOfferRequest.setShouldCache(false);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(getOfferRequest);
	}



	///// GET DRIVER INFO ////////////////////////////////////////////////////////////////////////////

	public void getDriverInfo(Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		// This method runs no connectivity check either, so offline failures arrive only through
		// Volley's error listener.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);
		// A missing driver_id puts "null" into this path.
		final String driverId = prefs.getString("driver_id", null);

		// Create the request.
		JsonObjectRequest driverInfoRequest = new JsonObjectRequest(
				Request.Method.GET,
                BASE_API_URL + API_DRIVERS_PREFIX + driverId + "/",
				null,
				listener,
				errorListener){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}
		};
		// Not cached, so every call goes to the network.
		driverInfoRequest.setShouldCache(false);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(driverInfoRequest);
	}



	///// GET POLYLINE ///////////////////////////////////////////////////////////////////////////////

	public void getPolyline(ArrayList<LatLng> locations, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// This method runs no connectivity check either, so offline failures arrive only through
		// Volley's error listener.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);

		// Coordinates are written longitude first, pairs joined by semicolons. For example, (lat
		// 40.0, lon -75.0) and (lat 41.0, lon -74.0) give "-75.0,40.0;-74.0,41.0".
		String positions = "";
		for (LatLng latLng : locations) {
			positions += latLng.getLongitude() + "," + latLng.getLatitude() + ";";
		}

		// Strip off the trailing semicolon.
		if (positions.length() > 0) {
			// With an empty list, positions stays "" and the URL ends at the route prefix.
			positions = positions.substring(0, positions.length() - 1);
		}

		// Create the request.
		JsonObjectRequest routeRequest = new JsonObjectRequest(
				Request.Method.GET,
				BASE_URL + API_MAPBOX_ROUTE_PREFIX + positions,
				null,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};
		// Unlike the other GETs, this one may be answered from Volley's cache. The URL holds the
		// whole coordinate list, so only the same points in the same order share an entry.
		routeRequest.setShouldCache(true);

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(routeRequest);
	}


	///// REGISTER DRIVER TO RECEIVE GCM NOTIFICATIONS ////////////////////////////////////////////////
	public void addGcmRegistrationId(JSONObject jsonObject, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		// A missing driver_id puts "null" into this path.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);
		final String driverId = prefs.getString("driver_id", null);

		// Create the request.
		JsonObjectRequest gcmRequest = new JsonObjectRequest(
				Request.Method.POST,
                BASE_API_URL + "drivers/" + driverId + "/push-settings/gcm",
				jsonObject,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(gcmRequest);
	}



	///// UNREGISTER DRIVER FROM GCM NOTIFICATIONS ///////////////////////////////////////////////////

	public void deleteGcmRegistrationId(JSONObject jsonObject, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// Check for Internet connection.
		if (!checkForInternetConnection(errorListener)) return;

		// A missing driver_id puts "null" into this path.
		SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
		final String auth_token = prefs.getString("auth_token", null);
		final String driverId = prefs.getString("driver_id", null);

		// Create the request.
		JsonObjectRequest deleteGcm = new JsonObjectRequest(
				Request.Method.DELETE,
                BASE_API_URL + "drivers/" + driverId + "/push-settings/gcm",
				jsonObject,
				listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();

				//Add the Authorization token to the header
				headers.put("Authorization", "Token " + auth_token);

				return headers;
			}

		};

		// Add request to the Request Queue.
		mRequestQueueSingleton.addToRequestQueue(deleteGcm);
	}



    ///// GET BOLS ///////////////////////////////////////////////////////////////////////////////////

    public void getBOLs(String loadId, Response.Listener<JSONArray> listener,
                      Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;

        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String auth_token = prefs.getString("auth_token", null);

        // Create the request.
        JsonArrayRequest getBolsRequest = new JsonArrayRequest(
                Request.Method.GET,
                BASE_API_URL + API_LOADS_PREFIX + loadId + "/bols/",
                null,
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }
        };
        // Not cached, so every call goes to the network.
        getBolsRequest.setShouldCache(false);


        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(getBolsRequest);
    }


    ///// UPLOAD BOL /////////////////////////////////////////////////////////////////////////////////

    public void uploadBOL(String path, String loadId, Response.Listener<JSONObject> listener,
                          final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        // The token is read once, so the header is fixed when the request is built.
        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String auth_token = prefs.getString("auth_token", null);

        // Create the request.
        MultiPartRequest<JSONObject> addBOLRequest = new MultiPartRequest<JSONObject>(
                Request.Method.POST,
                BASE_API_URL + API_LOADS_PREFIX + loadId + "/bols/",
                listener,
                errorListener) {

            // Same 201-only rule as the avatar upload: a JSON body with any other status is passed
            // on as an error carrying the body text.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                JSONObject jsonObject;
                Response<JSONObject> parsedResponse;

                if (response != null && response.data != null) {
                    try {
                        String jsonString = new String(response.data);
                        jsonObject = new JSONObject(jsonString);

                        if (response.statusCode == 201) {
                            parsedResponse = Response.success(jsonObject, new Cache.Entry());
                        } else {
                            parsedResponse = Response.error(new VolleyError(jsonString));
                        }
                    } catch (org.json.JSONException e) {
                        parsedResponse = Response.error(new VolleyError("JSONException"));
                    }
                } else {
                    parsedResponse = Response.error(new VolleyError("Response was null"));
                }

                return parsedResponse;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }
        };

        // The server receives the file under the part name "document".
        addBOLRequest.addFile("document", path);

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(addBOLRequest);
    }

    ///// COMPLETE BOL POST //////////////////////////////////////////////////////////////////////////
    public void completeBOLUpload(String loadId, Response.Listener<JSONObject> listener,
                                  final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String auth_token = prefs.getString("auth_token", null);

        // Create the request.
        JsonObjectRequest completeBolRequest = new JsonObjectRequest(
                Request.Method.POST,
                BASE_API_URL + API_LOADS_PREFIX + loadId + "/complete",
                new JSONObject(),
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }
        };

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(completeBolRequest);
    }


    ///// GET VERSION CHECK //////////////////////////////////////////////////////////////////////////

    /**
     * Requests the app version information from the server.
     *
     * @param listener
     * @param errorListener
     */
    public void getVersionCheck(final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Check for Internet connection.
        if (!checkForInternetConnection(errorListener)) return;


        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        final String auth_token = prefs.getString("auth_token", null);

        // The token header is attached even though this endpoint sits outside api/. Without a
        // stored token the value is "Token null".
        JsonObjectRequest versionCheckRequest = new JsonObjectRequest(
                Request.Method.GET,
                BASE_URL + API_VERSION_CHECK_ENDPOINT,
                null,
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                //Add the Authorization token to the header
                headers.put("Authorization", "Token " + auth_token);

                return headers;
            }

        };
        // Not cached, so every call goes to the network.
        versionCheckRequest.setShouldCache(false);

        // Add request to the Request Queue.
        mRequestQueueSingleton.addToRequestQueue(versionCheckRequest);
    }



	///// GET METHODS ////////////////////////////////////////////////////////////////////////////////

	public ImageLoader getImageLoader() {
		// Callers share this manager's loader and its 20-entry in-memory cache.
		return mImageLoader;
	}

}

/*
 * Downloads catalog data for items, species and evolution routes from a remote endpoint, caches it
 * through a content provider, and fetches zipped image packs into folders on external storage. One
 * shared instance starts background tasks: the full fetch posts a device description, parses three
 * JSON lists, replaces the cached tables in one batch, then reuses or downloads each icon pack; a
 * check task finds cached entries lacking files and hands them to a retry task; a source task
 * fetches one species pack on demand. Each task reports its outcome by sending a broadcast, often
 * with a numeric code. Two species, codes 1 and 2, are built in rather than taken from the server
 * list.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.gms.admob.AppInfo;
import com.sytadex.go.gostaticsdk.StatisticsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the application context and the two built-in species; network, database and
 * file work runs in the inner AsyncTask subclasses, and their results go out as broadcasts.
 */
public class GetDataManager {
	
	/**
	 * Context from the first getInstance call; used for the content resolver, the helper classes
	 * and every broadcast.
	 */
	private Context context;
	/**
	 * Built-in species records; saveToDb always inserts them as available and requestServerData
	 * drops server entries that carry the same codes.
	 */
	private SpeciesData waterSpecies;
	private SpeciesData fireSpecies;
	/**
	 * True while a full fetch runs; set in fetchAllData and cleared only in broadcastFetchResult,
	 * so a second fetchAllData call in between does nothing.
	 */
	private boolean fetching;
	
	private static GetDataManager instance;
	
	/**
	 * Fills in the two built-in species; codes 1 and 2 are also written as literals in saveToDb
	 * and CheckAvailableTask, so changing them here needs matching edits there.
	 */
	private GetDataManager(Context context) {
		this.context = context;
		waterSpecies = new SpeciesData();
		waterSpecies.code = 1;
		waterSpecies.attribute = "Water";
		waterSpecies.tag = "New";
		waterSpecies.description = "Quiet nature.";
		fireSpecies = new SpeciesData();
		fireSpecies.code = 2;
		fireSpecies.attribute = "Fire";
		fireSpecies.tag = "New";
		fireSpecies.description = "Lively nature.";
	}
	
	/**
	 * Creates the instance lazily with no locking; the context from the first call is kept and
	 * later context arguments are ignored.
	 */
	public static GetDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataManager(context);
		}
		return instance;
	}
	
	/**
	 * Must be called on the main thread, as AsyncTask.execute requires, which is also where
	 * onPostExecute clears the flag again.
	 */
	public void fetchAllData() {
		if (!fetching) {
			fetching = true;
			FetchAllDataTask fetchAllDataTask = new FetchAllDataTask();
			fetchAllDataTask.execute();
		}
	}
	
	/**
	 * Has no in-progress guard, so repeated calls run separate scans side by side.
	 */
	public void checkAvailableData() {
		CheckAvailableTask checkAvailableTask = new CheckAvailableTask();
		checkAvailableTask.execute();
	}
	
	/**
	 * The outcome arrives as the species-source success or failed broadcast, with the code in
	 * extra_code.
	 */
	public void downloadSpeciesSource(int sourceCode) {
		SpeciesSourceTask speciesSourceTask = new SpeciesSourceTask();
		speciesSourceTask.execute(sourceCode);
	}
	
	/**
	 * Fills the three caller-owned lists from the response and returns true only for HTTP 200 with
	 * result.status equal to 1. Any exception, including a numeric parse failure, is caught and
	 * yields false, but the lists may already hold entries parsed before the failure.
	 */
	private boolean requestServerData(List<PropData> props, List<SpeciesData> species, List<ServerDataRelation> routes) {
		AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(getClass().getName());
		// The current time in the rd parameter makes every request URL distinct.
		String requestUrl = "https://server.example/game/common?funid=11&handle=0&shandle=0&rd=" + System.currentTimeMillis();
		HttpPost post = new HttpPost(requestUrl);
		String request = buildRequestJson();
		Log.i("GetDataManager", requestUrl);
		Log.i("GetDataManager", request);
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
            // The whole JSON text travels as one form field named data, URL-encoded as UTF-8.
            postData.add(new BasicNameValuePair("data", request));
            UrlEncodedFormEntity requestFormEntity = new UrlEncodedFormEntity(postData, "UTF-8");
            ((HttpEntityEnclosingRequestBase) (post)).setEntity(requestFormEntity);
            // Connection timeout in milliseconds, i.e. 30 seconds.
            androidHttpClient.getParams().setParameter("http.connection.timeout", 30000);
		    HttpResponse response = androidHttpClient.execute(post);
		    if (response.getStatusLine().getStatusCode() == 200) {
		    	String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
		    	Log.i("GetDataManager", responseStr);
				JSONObject jsonObject = new JSONObject(responseStr);
				JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
				// A missing result object or any other status falls through to the return false
				// after the finally block.
				if (jsonObjectResult != null && jsonObjectResult.optInt("status") == 1) {
					JSONArray jsonArrayRoutes = jsonObject.optJSONArray("routeList");
					if (jsonArrayRoutes != null) {
						int length = jsonArrayRoutes.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObjectRoute = jsonArrayRoutes.optJSONObject(i);
							if (jsonObjectRoute != null) {
								// Each JSON key is stored one field along: route_id into fromId,
								// sharp_from into propOneId, prop_one into propTwoId, prop_two
								// into toId, sharp_to into hits. saveToDb shifts them back, so
								// columns end up matching keys; both mappings must change
								// together.
								ServerDataRelation relation = new ServerDataRelation();
								relation.fromId = jsonObjectRoute.optInt("route_id");
								String sharpFrom = jsonObjectRoute.optString("sharp_from");
								// Empty or non-numeric values become -1; isDigitsOnly rejects a
								// minus sign, so "-3" also becomes -1, while a digit string beyond
								// int range throws and the whole request returns false.
								if (!TextUtils.isEmpty(sharpFrom) && TextUtils.isDigitsOnly(sharpFrom)) {
									relation.propOneId  = Integer.parseInt(sharpFrom);
								} else {
									relation.propOneId = -1;
								}
								String propOne = jsonObjectRoute.optString("prop_one");
								if (!TextUtils.isEmpty(propOne) && TextUtils.isDigitsOnly(propOne)) {
									relation.propTwoId  = Integer.parseInt(propOne);
								} else {
									relation.propTwoId = -1;
								}
								String propTwo = jsonObjectRoute.optString("prop_two");
								if (!TextUtils.isEmpty(propTwo) && TextUtils.isDigitsOnly(propTwo)) {
									relation.toId = Integer.parseInt(propTwo);
								} else {
									relation.toId = -1;
								}
								String sharpTo = jsonObjectRoute.optString("sharp_to");
								if (!TextUtils.isEmpty(sharpTo) && TextUtils.isDigitsOnly(sharpTo)) {
									relation.hits = Integer.parseInt(sharpTo);
								} else {
									relation.hits = -1;
								}
								routes.add(relation);
							}
						}
					}
					JSONArray jsonArrayProps = jsonObject.optJSONArray("propList");
					if (jsonArrayProps != null) {
						int length = jsonArrayProps.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObjectProp = jsonArrayProps.optJSONObject(i);
							if (jsonObjectProp != null) {
								PropData prop = new PropData();
								// prop_code is parsed without a digit check, so a missing or
								// non-numeric code throws and the whole response is rejected.
								prop.code = Integer.parseInt(jsonObjectProp.optString("prop_code"));
								prop.name = jsonObjectProp.optString("prop_name");
								prop.iconUrl = jsonObjectProp.optString("prop_icon");
								// The hash is taken from the URL as received, before the backslash
								// removal below; downloadAllImages looks it up in the map built
								// from the previous cache.
								prop.iconHash = prop.iconUrl.hashCode();
								prop.description = jsonObjectProp.optString("prop_description");
								prop.tag = jsonObjectProp.optString("prop_tag");
								prop.type = jsonObjectProp.optString("prop_type");
								prop.weight = jsonObjectProp.optInt("prop_weight");
								if (!TextUtils.isEmpty(prop.iconUrl)) {
									// Strips every backslash character from the URL.
									prop.iconUrl = prop.iconUrl.replace("\\", "");
								}
								props.add(prop);
							}
						}
					}
					JSONArray jsonArraySpecies = jsonObject.optJSONArray("sharpList");
					if (jsonArraySpecies != null) {
						int length = jsonArraySpecies.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObjectSpecies = jsonArraySpecies.optJSONObject(i);
							if (jsonObjectSpecies != null) {
								int code = Integer.parseInt(jsonObjectSpecies.optString("sharp_code"));
								// Entries with the built-in codes are skipped because saveToDb
								// inserts those two itself.
								if (code != waterSpecies.code && code != fireSpecies.code) {
									SpeciesData species1 = new SpeciesData();
									species1.code = code;
									species1.iconUrl = jsonObjectSpecies.optString("sharp_icon");
									species1.iconHash = species1.iconUrl.hashCode();
									species1.attribute = jsonObjectSpecies.optString("sharp_attribute");
									species1.description = jsonObjectSpecies.optString("sharp_description");
									species1.tag = jsonObjectSpecies.optString("sharp_tag");
									species1.sourceUrl = jsonObjectSpecies.optString("source_url");
									if (!TextUtils.isEmpty(species1.iconUrl)) {
										species1.iconUrl = species1.iconUrl.replace("\\", "");
									}
									if (!TextUtils.isEmpty(species1.sourceUrl)) {
										species1.sourceUrl = species1.sourceUrl.replace("\\", "");
									}
									species.add(species1);
								}
							}
						}
					}
					// Reached after status 1 even when all three arrays are absent, so an empty
					// catalog still counts as success.
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			androidHttpClient.close();
		}
		return false;
	}
	
	/**
	 * Replaces the cached props, species and routes in one applyBatch call, after snapshotting the
	 * previous availability keyed by icon hash into the two maps for downloadAllImages. A
	 * RemoteException or OperationApplicationException leaves results null and returns false.
	 */
	private boolean saveToDb(List<PropData> props, List<SpeciesData> species, List<ServerDataRelation> routes
			, HashMap<Integer, Boolean> propHashCodes, HashMap<Integer, Boolean> speciesHashCodes) {
		// The snapshot has to come before the batch deletes the old rows; taken afterwards the
		// maps would be empty and every pack would be downloaded again.
		PropCache.fillHashCodes(context, propHashCodes);
		Log.i("GetDataManager", "prop hashcodes:" + propHashCodes.toString());
		ServerDataHelper.fillAvailability(context, speciesHashCodes);
		Log.i("GetDataManager", "species hashcodes:" + speciesHashCodes.toString());
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// A null selection deletes every row of the table; new props go in with is_available 0
		// until their files are confirmed.
		operations.add(ContentProviderOperation.newDelete(ServerDataCacheProvider.propsTableUri)
				.withSelection(null, null).build());
		for (PropData prop : props) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("code", prop.code);
			contentValues.put("name", prop.name);
			contentValues.put("icon_url", prop.iconUrl);
			contentValues.put("description", prop.description);
			contentValues.put("tag", prop.tag);
			contentValues.put("type", prop.type);
			contentValues.put("weight", prop.weight);
			contentValues.put("is_available", 0);
			operations.add(ContentProviderOperation.newInsert(ServerDataCacheProvider.propsTableUri)
					.withValues(contentValues).build());
		}
		operations.add(ContentProviderOperation.newDelete(ServerDataCacheProvider.speciesTableUri)
				.withSelection(null, null).build());
		// The built-in species are inserted as available, with no icon or source URL.
		ContentValues contentValues = new ContentValues();
		contentValues.put("code", waterSpecies.code);
		contentValues.put("attribute", waterSpecies.attribute);
		contentValues.put("description", waterSpecies.description);
		contentValues.put("tag", waterSpecies.tag);
		contentValues.put("is_available", 1);
		// These helper calls act directly at this point rather than as batch operations, so they
		// run before applyBatch deletes and reinserts the species rows.
		ServerDataHelper.markSourceAvailable(context, 1);
		ServerDataHelper.clearSpeciesNew(context, 1);
		operations.add(ContentProviderOperation.newInsert(ServerDataCacheProvider.speciesTableUri)
				.withValues(contentValues).build());
		contentValues = new ContentValues();
		contentValues.put("code", fireSpecies.code);
		contentValues.put("attribute", fireSpecies.attribute);
		contentValues.put("description", fireSpecies.description);
		contentValues.put("tag", fireSpecies.tag);
		contentValues.put("is_available", 1);
		ServerDataHelper.markSourceAvailable(context, 2);
		ServerDataHelper.clearSpeciesNew(context, 2);
		operations.add(ContentProviderOperation.newInsert(ServerDataCacheProvider.speciesTableUri)
				.withValues(contentValues).build());
		for (SpeciesData species1 : species) {
			contentValues = new ContentValues();
			contentValues.put("code", species1.code);
			contentValues.put("icon_url", species1.iconUrl);
			contentValues.put("attribute", species1.attribute);
			contentValues.put("description", species1.description);
			contentValues.put("tag", species1.tag);
			contentValues.put("source_url", species1.sourceUrl);
			// Server species start with all three flags at 0; downloadAllImages or
			// SpeciesSourceTask set them later.
			contentValues.put("is_available", 0);
			contentValues.put("is_source_available", 0);
			contentValues.put("is_new", 0);
			operations.add(ContentProviderOperation.newInsert(ServerDataCacheProvider.speciesTableUri)
					.withValues(contentValues).build());
		}
		operations.add(ContentProviderOperation.newDelete(ServerDataCacheProvider.evolutionPathUri)
				.withSelection(null, null).build());
		for (ServerDataRelation relation : routes) {
			contentValues = new ContentValues();
			// Field names sit one position off the column names; see requestServerData for the net
			// key-to-column mapping.
			contentValues.put("route_id", relation.fromId);
			contentValues.put("from_id", relation.propOneId);
			contentValues.put("prop_one_id", relation.propTwoId);
			contentValues.put("prop_two_id", relation.toId);
			contentValues.put("to_id", relation.hits);
			operations.add(ContentProviderOperation.newInsert(ServerDataCacheProvider.evolutionPathUri)
					.withValues(contentValues).build());
		}
		ContentProviderResult[] results = null;
		if (operations.size() > 0) {
			try {
				results = context.getContentResolver()
						.applyBatch("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataCacheProvider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		// Success needs a non-null, non-empty result array from the provider.
		return operations.size() > 0 && (results != null && results.length > 0);
	}
	
	/**
	 * Returns 1 on success, -3 without SD card, -4 when nothing had to be downloaded
	 * and -5 when some images are unavailable.
	 */
	private int downloadAllImages(List<PropData> props, List<SpeciesData> species
			, HashMap<Integer, Boolean> propHashCodes, HashMap<Integer, Boolean> speciesHashCodes) {
		// Without mounted external storage no file or cache flag is touched and -3 is returned.
		if (!isSdCardMounted()) {
			Log.i("GetDataManager", "SD not exist");
			return -3;
		}
		// With empty lists neither flag changes and the method returns -4; 1 remains only when at
		// least one pack was downloaded and nothing failed.
		int result = 1;
		boolean allUnchanged = true;
		boolean hasUnavailable = false;
		// mkdir creates one level only; the Item and PetDex subfolders are made later by
		// downloadFile's parent-directory step.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/");
		if (!file.exists()){
			file.mkdir();
		}
		for (PropData prop : props) {
			// Each prop has a zip and a folder named by its code, e.g. code 7 gives .../Item/7.zip
			// unpacked into .../Item/7/.
			String zipTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/Item/" + prop.code + ".zip";
			String descTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/Item/" + prop.code + "/";
			if (!TextUtils.isEmpty(prop.iconUrl)) {
				Log.i("GetDataManager", "prop icon url hashcode:" + prop.code + " " + prop.iconHash);
				// A known hash means the icon URL matches the previous cache; the stored flag
				// tells whether that entry was available then.
				if (propHashCodes != null && !propHashCodes.isEmpty() && propHashCodes.containsKey(prop.iconHash)) {
					Log.i("GetDataManager", "prop icon url same:" + prop.code);
					File destFile = new File(descTargetPath);
					// Reuse needs both the old flag and the unpacked folder; example: hash present
					// with true and folder present calls setAvailable only, and allUnchanged stays
					// true.
					if (propHashCodes.get(prop.iconHash) && destFile.exists()) {
						Log.i("GetDataManager", "previous prop icon url available:" + prop.code);
						if (!PropCache.setAvailable(context, prop.code)) {
							hasUnavailable = true;
						} else {
							Log.i("GetDataManager", "current prop icon url available:" + prop.code);
						}
					} else {
						Log.i("GetDataManager", "previous prop icon url not available:" + prop.code);
						// Any download attempt, successful or not, rules out the -4 result.
						allUnchanged = false;
						if (downloadAndUnzip(prop.iconUrl, zipTargetPath, descTargetPath)) {
							if (!PropCache.setAvailable(context, prop.code)) {
								Log.i("GetDataManager", "get props data fail:" + prop.code);
								hasUnavailable = true;
							} else {
								Log.i("GetDataManager", "get props data success:" + descTargetPath);
							}
						} else {
							Log.i("GetDataManager", "get species data fail:" + prop.code);
							hasUnavailable = true;
						}
					}
				} else {
					Log.i("GetDataManager", "prop icon url not same:" + prop.code);
					allUnchanged = false;
					if (downloadAndUnzip(prop.iconUrl, zipTargetPath, descTargetPath)) {
						if (!PropCache.setAvailable(context, prop.code)) {
							Log.i("GetDataManager", "get props data fail:" + prop.code);
							hasUnavailable = true;
						} else {
							Log.i("GetDataManager", "get props data success:" + descTargetPath);
						}
					} else {
						Log.i("GetDataManager", "get props data fail:" + prop.code);
						hasUnavailable = true;
					}
				}
			} else {
				Log.i("GetDataManager", "props icon url null:" + prop.code);
				// A prop with no icon URL counts as a failure, making the overall result -5.
				hasUnavailable = true;
			}
		}
		// Species follow the same rules as props, with folders under PetDex; codes 1 and 2 never
		// appear here because the parser dropped them.
		for (SpeciesData species1 : species) {
			String zipTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/PetDex/" + species1.code + ".zip";
			String descTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/PetDex/" + species1.code + "/";
			if (!TextUtils.isEmpty(species1.iconUrl)) {
				Log.i("GetDataManager", "species icon url hashcode:" + species1.code + " " + species1.iconHash);
				if (speciesHashCodes != null && !speciesHashCodes.isEmpty() && speciesHashCodes.containsKey(species1.iconHash)) {
					Log.i("GetDataManager", "species icon url same:" + species1.code);
					File destFile = new File(descTargetPath);
					if (speciesHashCodes.get(species1.iconHash) && destFile.exists()) {
						Log.i("GetDataManager", "previous species icon url available:" + species1.code);
						if (!ServerDataHelper.setAvailable(context, species1.code)) {
							hasUnavailable = true;
						} else {
							Log.i("GetDataManager", "current species icon url available:" + species1.code);
						}
					} else {
						Log.i("GetDataManager", "previous species icon url not available:" + species1.code);
						allUnchanged = false;
						if (downloadAndUnzip(species1.iconUrl, zipTargetPath, descTargetPath)) {
							if (!ServerDataHelper.setAvailable(context, species1.code)) {
								Log.i("GetDataManager", "get species data fail:" + species1.code);
								hasUnavailable = true;
							} else {
								Log.i("GetDataManager", "get species data success:" + descTargetPath);
							}
						} else {
							Log.i("GetDataManager", "get species data fail:" + species1.code);
							hasUnavailable = true;
						}
					}
				} else {
					Log.i("GetDataManager", "species icon url not same:" + species1.code);
					allUnchanged = false;
					if (downloadAndUnzip(species1.iconUrl, zipTargetPath, descTargetPath)) {
						if (!ServerDataHelper.setAvailable(context, species1.code)) {
							Log.i("GetDataManager", "get species data fail:" + species1.code);
							hasUnavailable = true;
						} else {
							Log.i("GetDataManager", "get species data success:" + descTargetPath);
						}
					} else {
						Log.i("GetDataManager", "get species data fail:" + species1.code);
						hasUnavailable = true;
					}
				}
			} else {
				Log.i("GetDataManager", "species icon url null:" + species1.code);
				hasUnavailable = true;
			}
		}
		// -5 wins over -4: every hash unchanged but one setAvailable failing still returns -5.
		if (hasUnavailable) {
			result = -5;
		} else if (allUnchanged) {
			result = -4;
		}
		return result;
	}
	
	/**
	 * Redownloads every given entry without any hash check, marks each success available and each
	 * failure unavailable, and returns false if any entry failed; empty lists return true.
	 */
	private boolean downloadUnavailable(List<PropData> props, List<SpeciesData> species) {
		boolean result = true;
		for (PropData prop : props) {
			// Same paths as downloadAllImages, so CheckAvailableTask's folder test finds the
			// result.
			String zipTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/Item/" + prop.code + ".zip";
			String descTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/Item/" + prop.code + "/";
			Log.i("GetDataManager", "unavailable props icon url:" + prop.code);
			if (!TextUtils.isEmpty(prop.iconUrl)) {
				if (downloadAndUnzip(prop.iconUrl, zipTargetPath, descTargetPath)) {
					if (!PropCache.setAvailable(context, prop.code)) {
						Log.i("GetDataManager", "set prop data available fail:" + prop.code);
						result = false;
					} else {
						Log.i("GetDataManager", "get props data success:" + descTargetPath);
					}
				} else {
					Log.i("GetDataManager", "get props data fail:" + prop.code);
					// Flagged unavailable so the next availability check picks this entry up
					// again.
					PropCache.setUnavailable(context, prop.code);
					result = false;
				}
			} else {
				Log.i("GetDataManager", "props icon url null:" + prop.code);
				PropCache.setUnavailable(context, prop.code);
				result = false;
			}
		}
		for (SpeciesData species1 : species) {
			String zipTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/PetDex/" + species1.code + ".zip";
			String descTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/PetDex/" + species1.code + "/";
			Log.i("GetDataManager", "unavailable species icon url:" + species1.code);
			if (!TextUtils.isEmpty(species1.iconUrl)) {
				if (downloadAndUnzip(species1.iconUrl, zipTargetPath, descTargetPath)) {
					if (!ServerDataHelper.setAvailable(context, species1.code)) {
						Log.i("GetDataManager", "set species data available fail:" + species1.code);
						result = false;
					} else {
						Log.i("GetDataManager", "get species data success:" + descTargetPath);
					}
				} else {
					Log.i("GetDataManager", "get species data fail:" + species1.code);
					ServerDataHelper.setUnavailable(context, species1.code);
					result = false;
				}
			} else {
				Log.i("GetDataManager", "species icon url null:" + species1.code);
				ServerDataHelper.setUnavailable(context, species1.code);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Streams a URL into targetPath and returns true only for HTTP 200 with no read error and,
	 * when a length was reported, exactly that many bytes. The length is broadcast under the
	 * species-source length action before reading, for icon packs as well. Exceptions give false;
	 * an opened connection is disconnected in the finally block.
	 */
	private boolean downloadFile(String sourceUrl, String targetPath) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(sourceUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod("GET");
			// getContentLength gives -1 when the size is unknown; that value is broadcast as is
			// and skips the size check at the end.
			int length = urlConnection.getContentLength();
			Intent lengthIntent = new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_LENGTH_SUCCESS");
			lengthIntent.putExtra("extra_length", length);
			context.sendBroadcast(lengthIntent);
			InputStream inputStream = urlConnection.getInputStream();
			int totalRead = 0;
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] buff = new byte[8192];
				// Creating both fixed folders first lets the single-level mkdir of the target's
				// parent work for paths directly under them, e.g. .../Item/ once the base folder
				// exists.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/");
				if (!file.exists()){
					file.mkdir();
				}
				file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/ExpendPet/");
				if (!file.exists()){
					file.mkdir();
				}
				// Keeps everything through the last slash, e.g. ".../Item/7.zip" gives
				// ".../Item/".
				String dirPath = targetPath.substring(0, targetPath.lastIndexOf("/") + 1);
				File dirFile = new File(dirPath);
				if (!dirFile.exists()){
					dirFile.mkdir();
				}
				file = new File(targetPath);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
				int readCount;
				boolean readFailed = false;
				try {
					// totalRead counts the bytes actually written, for the length comparison
					// below.
					while((readCount = bufferedInputStream.read(buff, 0, 8192)) != -1) {
						bufferedOutputStream.write(buff, 0, readCount);
						totalRead = totalRead + readCount;
					}
					bufferedOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					readFailed = true;
				} finally {
					// Both streams are closed even after a read error; close errors are only
					// logged.
					try {
						bufferedOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				fileOutputStream.close();
				// Example: a reported length of 1000 with 998 bytes read returns false; a length
				// of -1 accepts any count. The file stays on disk either way.
				if (readFailed || (totalRead != length && length != -1)) {
					return false;
				} else {
					return true;
				}
			}
			// Any other response code is reported as failure
			inputStream.close();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * Extracts every entry of the zip under targetDirPath, which must end with a slash because
	 * entry names are appended directly. Returns false when the zip is missing or unreadable or an
	 * entry resolves outside the target; files extracted before a failure stay on disk.
	 */
	private boolean unzipFile(String sourceFilePath, String targetDirPath) {
		boolean result = false;
		File file = new File(sourceFilePath);
		if (file.exists()) {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(file);
				Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
				while (enumeration.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
					String entryName = zipEntry.getName();
					// The target folder is created inside the loop, so an empty archive creates no
					// folder yet still returns true.
					File destFile = new File(targetDirPath);
					if (!destFile.exists()) {
						destFile.mkdir();
					}
					String outPath = targetDirPath + entryName;
					// The canonical check rejects names such as "../x" whose resolved path leaves
					// the target, failing the whole extraction.
					if (!isInsideDir(new File(targetDirPath), new File(outPath))) {
						throw new IOException("Zip entry outside target directory: " + entryName);
					}
					if (zipEntry.isDirectory()) {
						destFile = new File(outPath);
						if (!destFile.exists()) {
							destFile.mkdirs();
						}
					} else {
						// Parent folders are created with mkdirs because a file entry can come
						// before the entries for its directories.
						String dirPath = outPath.substring(0, outPath.lastIndexOf("/") + 1);
						File dirFile = new File(dirPath);
						if (!dirFile.exists()){
							dirFile.mkdirs();
						}
						destFile = new File(outPath);
						if (destFile.exists()) {
							destFile.delete();
						}
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
						BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
						byte[] bufferedByte = new byte[1024];
						int readLength = 0;
						try {
							while ((readLength = bufferedInputStream.read(bufferedByte, 0, 1024)) != -1) {
								bufferedOutputStream.write(bufferedByte, 0, readLength);
							}
							bufferedOutputStream.flush();
						} catch (Exception e) {
							e.printStackTrace();
							// Rethrown so the outer catch returns false instead of counting a
							// partial file as extracted.
							throw e;
						} finally {
							try {
								bufferedOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								bufferedInputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Canonical paths resolve "." and ".." before comparing. The separator suffix stops a sibling
	 * sharing a prefix from passing: with dir /a/b, /a/b2/x fails while /a/b/x passes, and the
	 * directory itself passes.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}
	
	/**
	 * Unzips only after a successful download; the zip is left in place either way, and true means
	 * both steps succeeded.
	 */
	private boolean downloadAndUnzip(String sourceUrl, String targetPath, String destPath) {
		boolean result = false;
		if (downloadFile(sourceUrl, targetPath)) {
			Log.i("GetDataManager", "download zip success:" + targetPath);
			if (unzipFile(targetPath, destPath)) {
				Log.i("GetDataManager", "unzip success:" + destPath);
				result = true;
			} else {
				Log.i("GetDataManager", "unzip failed:" + destPath);
			}
		} else {
			Log.i("GetDataManager", "download zip failed:" + targetPath);
		}
		return result;
	}
	
	/**
	 * Storage counts only when its state is exactly MEDIA_MOUNTED, so read-only media is treated
	 * as absent.
	 */
	private boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Full refresh in three steps with result codes 1 success, -1 request failed, -2 save failed,
	 * -3 no storage, -4 nothing downloaded, -5 some images unavailable.
	 */
	private class FetchAllDataTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * Created per task and passed through all three steps; saveToDb fills the hash maps that
		 * downloadAllImages reads.
		 */
		private List<PropData> props;
		private List<SpeciesData> species;
		private List<ServerDataRelation> routes;
		private HashMap<Integer, Boolean> propHashCodes;
		private HashMap<Integer, Boolean> speciesHashCodes;
		
		public FetchAllDataTask() {
			props = new ArrayList<PropData>();
			species = new ArrayList<SpeciesData>();
			routes = new ArrayList<ServerDataRelation>();
			propHashCodes = new HashMap<Integer, Boolean>();
			speciesHashCodes = new HashMap<Integer, Boolean>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return fetchAll(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			broadcastFetchResult(result);
		}
		
		/**
		 * Each step runs only if the one before succeeded, so the first failure decides the code.
		 */
		protected Integer fetchAll(Void... params) {
			int result = 1;
			if (requestServerData(props, species, routes)) {
				if (saveToDb(props, species, routes, propHashCodes, speciesHashCodes)) {
					result = downloadAllImages(props, species, propHashCodes, speciesHashCodes);
					if (result == 1) {
						Log.i("GetDataManager", "get all image success");
					} else if (result == -4) {
						Log.i("GetDataManager", "all image no need to download again");
					} else {
						Log.i("GetDataManager", "get all image failed");
					}
				} else {
					Log.i("GetDataManager", "save db failed");
					result = -2;
				}
			} else {
				Log.i("GetDataManager", "reqeust data failed");
				result = -1;
			}
			return result;
		}
		
		/**
		 * Runs on the main thread via onPostExecute; clearing fetching lets the next fetchAllData
		 * start. Every code other than 1, including -4, goes out through the fail action as
		 * error_code.
		 */
		protected void broadcastFetchResult(Integer result) {
			fetching = false;
			if (result == 1) {
				context.sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_ALL_SERVER_DATA_SUCCESS"));
			} else {
				Intent failIntent = new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_ALL_SERVER_DATA_FAIL");
				failIntent.putExtra("error_code", result);
				context.sendBroadcast(failIntent);
			}
		}
		
	}
	
	private class CheckAvailableTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Filled in the background, then handed to UnavailableImagesTask from onPostExecute.
		 */
		List<PropData> unavailableProps = null;;
		List<SpeciesData> unavailableSpecies = null;;
		
		public CheckAvailableTask() {
			unavailableProps = new ArrayList<PropData>();
			unavailableSpecies = new ArrayList<SpeciesData>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return collectMissing(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			startDownloadIfMissing(result);
		}
	
		/**
		 * Combines entries already flagged unavailable with cached entries whose folders are
		 * missing; returns true only when both lists end up empty.
		 */
		protected Boolean collectMissing(Void... params) {
			List<PropData> unavailableProps1 = PropCache.getUnavailableProps(context);
			List<SpeciesData> unavailableSpecies1 = ServerDataHelper.getUnavailableSpecies(context);
			if (unavailableProps1 != null && !unavailableProps1.isEmpty()) {
				unavailableProps.addAll(unavailableProps1);
			}
			if (unavailableSpecies1 != null && !unavailableSpecies1.isEmpty()) {
				unavailableSpecies.addAll(unavailableSpecies1);
			}
			List<PropData> allProps = PropCache.getProps(context);
			List<SpeciesData> allSpecies = ServerDataHelper.getAvailableSpecies(context);
			if (allProps != null && !allProps.isEmpty()) {
				for (int i = 0; i < allProps.size(); i++) {
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/Item/" + allProps.get(i).code + "/");
					if (!file.exists()) {
						unavailableProps.add(allProps.get(i));
					}
				}
			}
			if (allSpecies != null && !allSpecies.isEmpty()) {
				for (int i = 0; i < allSpecies.size(); i++) {
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/PetDex/" + allSpecies.get(i).code + "/");
					// Built-in species 1 and 2 have no downloaded folder, so they are left out of
					// the missing-folder test.
					if (!file.exists() && allSpecies.get(i).code != 1 && allSpecies.get(i).code != 2) {
						unavailableSpecies.add(allSpecies.get(i));
					}
				}
			}
			if (unavailableProps.isEmpty() && unavailableSpecies.isEmpty()) {
				Log.i("GetDataManager", "check available OK");
				return true;
			}
			return false;
		}
		
		/**
		 * Starts the retry task only when something is missing; this runs from onPostExecute, on
		 * the main thread as execute requires.
		 */
		protected void startDownloadIfMissing(Boolean result) {
			if (!result) {
				UnavailableImagesTask imageTask = new UnavailableImagesTask(unavailableProps, unavailableSpecies);
				imageTask.execute();
			}
		}
		
	}
	
	/**
	 * Retries the given entries through downloadUnavailable and broadcasts success or failure with
	 * no extras.
	 */
	private class UnavailableImagesTask extends AsyncTask<Void, Void, Boolean> {
		
		private List<PropData> props;
		private List<SpeciesData> species;
		
		/**
		 * Keeps references to the lists it is given; CheckAvailableTask does nothing further with
		 * them after handing them over.
		 */
		public UnavailableImagesTask(List<PropData> props, List<SpeciesData> species) {
			this.props = props;
			this.species = species;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return downloadMissing(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyResult(result);
		}
		
		protected Boolean downloadMissing(Void... params) {
			return downloadUnavailable(props, species);
		}
		
		protected void notifyResult(Boolean result) {
			if (result) {
				context.sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_UNAVAILABLE_IMAGES_SUCCESS"));
			} else {
				context.sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_UNAVAILABLE_IMAGES_FAILED"));
			}
		}
		
	}
	
	/**
	 * Downloads one species pack, returning the species code on success and -1 on failure.
	 */
	private class SpeciesSourceTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return downloadSpecies(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			broadcastSourceResult(result);
		}
		
		protected Integer downloadSpecies(Integer... params) {
			// Only the first parameter is read; downloadSpeciesSource always passes exactly one
			// code.
			int sourceCode = params[0];
			// A source that is already ready counts as success without any storage or network
			// access.
			if (ServerDataHelper.isSourceReady(context, sourceCode)) {
				return sourceCode;
			} else if (!isSdCardMounted()) {
				Log.i("GetDataManager", "SD not exist");
				return -1;
			} else {
				String sourceUrl = ServerDataHelper.getSourceUrl(context, sourceCode);
				if (!TextUtils.isEmpty(sourceUrl)) {
					Log.i("GetDataManager", "start download zip");
					// Example: code 5 downloads to .../ExpendPet/5.zip and unpacks into
					// .../ExpendPet/5/.
					String zipTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/ExpendPet/" + sourceCode + ".zip";
					String descTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/ExpendPet/" + sourceCode + "/";
					File tmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/");
					if (!tmpFile.exists()){
						tmpFile.mkdir();
					}
					tmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/ExpendPet/");
					if (!tmpFile.exists()){
						tmpFile.mkdir();
					}
					// If marking the source fails the result is -1 even though the files were
					// unpacked.
					if (downloadAndUnzip(sourceUrl, zipTargetPath, descTargetPath)) {
						if (ServerDataHelper.markSourceAvailableAndNew(context, sourceCode)) {
							return sourceCode;
						} else {
							Log.i("GetDataManager", "source available set failed");
						}
					}
				} else {
					Log.i("GetDataManager", "source url null");
				}
			}
			return -1;
		}
		
		protected void broadcastSourceResult(Integer result) {
			// -1 is the only failure value; on success extra_code carries the species code.
			if (result == -1) {
				Intent failIntent = new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_FAILED");
				failIntent.putExtra("extra_code", result);
				context.sendBroadcast(failIntent);
			} else {
				Intent successIntent = new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS");
				successIntent.putExtra("extra_code", result);
				context.sendBroadcast(successIntent);
			}
		}
		
	}
	
	/**
	 * Builds {"phead":{...}} from helper-supplied device, app, locale and network values plus
	 * pversion, cid and official, each fixed at 1. phead is added last, so a JSONException in any
	 * earlier put leaves the returned text as "{}".
	 */
	private String buildRequestJson() {
		String aid = DeviceInfoHelper.getAndroidId(context);
		String goid = StatisticsManager.getGOID(context);
		String gadid = AdvertisingIdHelper.getInstance(context).getAdvertisingId();
		int cversion = DeviceInfoHelper.getAppVersion(context);
		int channel = AppInfo.getChannel(context);
		String local = DeviceInfoHelper.getLocale(context);
		String lang = DeviceInfoHelper.getLanguage();
		String imsi = DeviceInfoHelper.getImsi(context);
		String dpi = DeviceInfoHelper.getDpi(context);
		int sdk = android.os.Build.VERSION.SDK_INT;
		String sys = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MODEL;
		int hasmarket = DeviceInfoHelper.hasMarket(context) ? 1 : 0;
		String net = DeviceInfoHelper.getNetworkType(context);
		JSONObject data = new JSONObject();
		JSONObject phead = new JSONObject();
		try {
			phead.put("pversion", 1);
			phead.put("aid", aid);
			phead.put("goid", goid);
			phead.put("gadid", gadid);
			phead.put("cid", 1);
			phead.put("cversion", cversion);
			phead.put("channel", channel);
			phead.put("local", local);
			phead.put("lang", lang);
			phead.put("imsi", imsi);
			phead.put("dpi", dpi);
			phead.put("sdk", sdk);
			phead.put("sys", sys);
			phead.put("model", model);
			phead.put("hasmarket", hasmarket);
			phead.put("official", 1);
			phead.put("net", net);
			data.put("phead", phead);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}
	
}

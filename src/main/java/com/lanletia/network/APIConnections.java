/*
 * Wraps the app's calls to one backend. Each network method takes the shared OkHttp client from
 * AppController, runs the request synchronously, parses the JSON reply with org.json, and hands
 * back a model, a primitive or a listener callback. Some replies are also written through:
 * contacts, matches and message configs go into DBAccess, and flags and texts go into
 * PreferenceHelper. Caught network and JSON errors are printed and usually turn into an empty,
 * zero or null default. Two pieces of static state link the calls: matchCount, which getMatches
 * sets and getMatchCount reads, and AppController.profileMetaObject, which getProfileData and
 * updateUserApi set and the keyword updates re-send. The network methods block the calling thread,
 * and Android refuses network work on the main thread.
 */
package com.lanletia.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.database.DBAccess;
import com.lanletia.database.SQLUtilityHelper;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.AboutMenu;
import com.lanletia.models.AnalyticLogs;
import com.lanletia.models.ApplyNowMessageConfig;
import com.lanletia.models.Career;
import com.lanletia.models.Company;
import com.lanletia.models.Contact;
import com.lanletia.models.Match;
import com.lanletia.models.SmsSettings;
import com.lanletia.models.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIConnections {
	/**
	 * Unread-match tally shared between methods. getMatches resets and recounts it, and
	 * getMatchCount only reads it. It holds 0 until getMatches first runs.
	 */
	private static int matchCount;

	//Get Contact Info
	public static ArrayList<Contact> getContactsInfo() {
		
		// Fetches the location record and saves the company name, id and channel, plus the
		// optional nearest-jobs flag, to preferences. It then turns each company_details entry
		// into a Contact that is both stored through DBAccess and returned. The list is empty on a
		// failed request or when success is false. A JSON error partway returns, and leaves
		// stored, only the contacts parsed before it.
		ArrayList<Contact> contactList = new ArrayList<>();
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MainActivity.getInstance());
		OkHttpClient myClient = AppController.getInstance().getMyHttpClient();
		// The DB helper comes from the application object behind MainActivity's instance, which is
		// cast to AppController.
		DBAccess helper = ((AppController) MainActivity.getInstance().getApplication()).getDBAccess();

		Request requestLocation = new Request.Builder()
				.url("http://api.example/api/location/ameri")
				.build();
		
		Response response = null;
		try {
			// execute() blocks until the reply arrives. A non-2xx status skips parsing and returns
			// the empty list.
			response = myClient.newCall(requestLocation).execute();
			if (response.isSuccessful()) {
				
				String myResponse = response.body()
						.string();
				JSONObject mainJSONObj = null;

				try {

					mainJSONObj = new JSONObject(myResponse);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					
					// Preferences are touched only when success is true. A false reply leaves the
					// company values saved earlier in place.
					if (isSuccess) {
						JSONObject jsonObjData = mainJSONObj.getJSONObject("data");
						String companyName = jsonObjData.getString("name");
						String companyId = jsonObjData.getString("company_id");
						String companyChannel = jsonObjData.getString("channel");

						// The flag is saved only when present, so an earlier saved value persists
						// when the server omits it.
						if (jsonObjData.has("show_nearest_jobs"))
							preferenceHelper.save("IS_SHOW_NEAREST_JOB",
									jsonObjData.getBoolean("show_nearest_jobs"));
						
						// The three company values are saved before the details array is read, so
						// they stay saved even if parsing the contacts fails afterwards.
						preferenceHelper.save("com.lanletia.COMPANY_NAME", companyName);
						preferenceHelper.save("com.lanletia.COMPANY_ID", companyId);
						preferenceHelper.save("com.lanletia.COMPANY_CHANNEL", companyChannel);
						
						JSONArray companyDetails = jsonObjData.getJSONArray("company_details");

						for (int i = 0; i < companyDetails.length(); i++) {
							JSONObject singleCompDtls = companyDetails.getJSONObject(i);
						
							Contact myContact = new Contact();
							myContact.setId(singleCompDtls.getString("id"));
							myContact.setName(singleCompDtls.getString("name"));
							myContact.setAddress(singleCompDtls.getString("address"));
							myContact.setAddressTwo(singleCompDtls.getString("address_second"));
							myContact.setCity(singleCompDtls.getString("city"));
							myContact.setState(singleCompDtls.getString("state"));
							myContact.setZip(singleCompDtls.getString("zip"));
							myContact.setPhone(singleCompDtls.getString("phone"));
							myContact.setGeoLat(singleCompDtls.getString("latitude"));
							myContact.setGeoLong(singleCompDtls.getString("longitude"));
							myContact.setWebsiteUrl(singleCompDtls.getString("url"));
							// Only email is optional here. Every other field uses getString, so a
							// missing one throws JSONException and ends the loop at that entry.
							if (singleCompDtls.has("email")) {
								myContact.setEmail(singleCompDtls.getString("email"));
							}
							myContact.setUpdatedAt(singleCompDtls.getString("updated_at"));

							// Each contact is written to the database as soon as it is built, so
							// the stored rows grow in step with the returned list.
							helper.storeContacts(myContact);
							contactList.add(myContact);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contactList;
	}

	//Get Office Location
	public static Company getOfficeLocation() {

		// Reads the same location endpoint as getContactsInfo but builds a Company from the data
		// object's _id, name, company_id and channel. It attaches the contacts to that Company
		// without writing them to the database. Returns null when the request fails, the body is
		// not JSON, success is false, or any of those four keys is missing.
		ArrayList<Contact> contactList = new ArrayList<>();
		Company company = null;

		OkHttpClient myClient = AppController.getInstance().getMyHttpClient();

		Request requestLocation = new Request.Builder().url("http://api.example/api/location/ameri").build();
		JSONObject res = null;
		Response response;
		try {
			response = myClient.newCall(requestLocation).execute();
			if (response.isSuccessful()) {


				String myResponse = response.body().string();
				res = new JSONObject(myResponse);
				boolean isSuccess = res.getBoolean("success");

				if (isSuccess) {

					// res is reused to point at the data object, so every key below, including
					// show_nearest_jobs inside the loop, is read from data and not from the outer
					// reply.
					res = res.getJSONObject("data");
					// Logs the whole data object under the tag api_con on every successful reply.
					Log.d("api_con", res.toString());
					String companyID =		res.getString("_id");
					String companyName =	res.getString("name");
					String companyCode =	res.getString("company_id");
					String channel =		res.getString("channel");
					// optString gives an empty string when twilio_sms_number is absent. The four
					// getString calls above throw instead, which leaves company null.
					String twilioNumber = res.optString("twilio_sms_number");

					company = new Company(companyID, companyName, companyCode, channel, twilioNumber);

					if (res.has("show_nearest_jobs")) {
						boolean isShowNearestJobs = res.getBoolean("show_nearest_jobs");
						PreferenceHelper.getInstance(MainActivity.getInstance()).save("IS_SHOW_NEAREST_JOB", isShowNearestJobs);
						// Switching the nearest-jobs feature off also clears the saved
						// nearest_office choice. Switching it on leaves that choice untouched.
						if (!isShowNearestJobs) {
							PreferenceHelper.getInstance(MainActivity.getInstance()).save("nearest_office", false);
						}
					}

					// When company_details is missing, the company still gets an empty list. Only
					// a JSON error inside the loop returns the company without a list set, because
					// the exception skips both setContactList calls.
					if (res.has("company_details")) {
						JSONArray companyDetails = res.getJSONArray("company_details");
						for (int i = 0; i < companyDetails.length(); i++) {
							JSONObject singleCompDtls = companyDetails.getJSONObject(i);
							Contact myContact = new Contact();
							myContact.setId(singleCompDtls.getString("id"));
							myContact.setName(singleCompDtls.getString("name"));
							myContact.setAddress(singleCompDtls.getString("address"));
							myContact.setAddressTwo(singleCompDtls.getString("address_second"));
							myContact.setCity(singleCompDtls.getString("city"));
							myContact.setState(singleCompDtls.getString("state"));
							myContact.setZip(singleCompDtls.getString("zip"));
							myContact.setPhone(singleCompDtls.getString("phone"));
							myContact.setGeoLat(singleCompDtls.getString("latitude"));
							myContact.setGeoLong(singleCompDtls.getString("longitude"));
							myContact.setWebsiteUrl(singleCompDtls.getString("url"));
							if (singleCompDtls.has("email")) {
								myContact.setEmail(singleCompDtls.getString("email"));
							}
							// The corporate-office marker is set only when the key is present and
							// not JSON null. optInt returns 0 for a value it cannot read as a
							// number.
							if (!singleCompDtls.isNull("is_corporate_office")) {
								myContact.setIsCorporateOffice(singleCompDtls.optInt("is_corporate_office"));
							}
							// Every contact gets the same company-wide flag from the data object.
							// optBoolean yields false when the key is absent.
							myContact.setShowNearestJob(res.optBoolean("show_nearest_jobs"));
							myContact.setUpdatedAt(singleCompDtls.getString("updated_at"));

							contactList.add(myContact);

						}
						company.setContactList(contactList);
					} else
						company.setContactList(contactList);
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return company;
	}

	//Get Email from API
	public static String getEmailFromAPI() {

		// Returns the email of the first company_details entry. It returns an empty string when
		// the call fails, the array is empty, that entry has no email (optString's default), or
		// the array itself is missing and getJSONArray throws.
		String emailAddress = "";
		OkHttpClient myClient = AppController.getInstance().getMyHttpClient();
		
		Request requestLocation = new Request.Builder().url("http://api.example/api/location/ameri").build();
		Response response;
		try {
			response = myClient.newCall(requestLocation).execute();
			if (response.isSuccessful()) {
				String myResponse = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponse);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						JSONObject jsonObjData = mainJSONObj.getJSONObject("data");
						JSONArray companyDetails = jsonObjData.getJSONArray("company_details");
						if(companyDetails.length() != 0) {
							JSONObject singleCompDtls = companyDetails.getJSONObject(0);
							emailAddress = singleCompDtls.optString("email");
						}
						// Printed to standard output on every success reply, including when the
						// value is empty.
						System.out.println("API EMAIL: "+emailAddress);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return emailAddress;
	}
	
	//Get Phone from API
	public static String getPhoneFromAPI() {

		// Same lookup as getEmailFromAPI, here for the first entry's phone. The has check makes a
		// missing phone return an empty string instead of throwing.
		String phone = "";
		OkHttpClient myClient = AppController.getInstance().getMyHttpClient();
		
		Request requestLocation = new Request.Builder().url("http://api.example/api/location/ameri").build();
		Response response;
		try {
			response = myClient.newCall(requestLocation).execute();
			if (response.isSuccessful()) {
				String myResponse = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponse);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						JSONObject jsonObjData = mainJSONObj.getJSONObject("data");
						JSONArray companyDetails = jsonObjData.getJSONArray("company_details");
						if(companyDetails.length() != 0) {
							JSONObject singleCompDtls = companyDetails.getJSONObject(0);
							if(singleCompDtls.has("phone")) {
								phone = singleCompDtls.getString("phone");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return phone;
	}

	//Get SMS Settings from API
	public static SmsSettings getSmsSettingsFromAPI(Context context) {
		// The returned object is never null. No network, a failed request and bad JSON all return
		// this fresh instance with only the values its constructor gives.
		SmsSettings smsSettings = new SmsSettings();
		if (!BasicUtils.isNetworkAvailable(context))
			return smsSettings;
		OkHttpClient myClient = AppController.getInstance().getMyHttpClient();

		Request myRequest = new Request.Builder().url("http://api.example/api/sms-settings/ameri").build();
		Response response;
		try {
			response = myClient.newCall(myRequest).execute();
			if (response.isSuccessful()) {
				String myResponse = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponse);
					// A reply with no success key is treated as a success and its fields are
					// copied. Only an explicit success false marks the settings as failed. Missing
					// fields become empty strings through optString.
					if (mainJSONObj.has("success")) {
						if (mainJSONObj.getBoolean("success")) {
							smsSettings.setSuccess(true);
							smsSettings.setNumber(mainJSONObj.optString("number"));
							smsSettings.setMessage(mainJSONObj.optString("message"));
							smsSettings.setJobFields(mainJSONObj.optString("job_fields"));
							smsSettings.setMemberFields(mainJSONObj.optString("member_fields"));
						} else {
							smsSettings.setSuccess(false);
						}
					} else {
						smsSettings.setSuccess(true);
						smsSettings.setNumber(mainJSONObj.optString("number"));
						smsSettings.setMessage(mainJSONObj.optString("message"));
						smsSettings.setJobFields(mainJSONObj.optString("job_fields"));
						smsSettings.setMemberFields(mainJSONObj.optString("member_fields"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return smsSettings;
	}
	
	//Get Job Count
	public static int getJobCount() {
		// Returns the total field of the count endpoint, or 0 on any failure. A real total of 0
		// looks the same to the caller.
		int jobCount = 0;
		OkHttpClient myClient = AppController.getInstance().getMyHttpClient();

		Request myRequest = new Request.Builder().url("http://api.example/admin/company/count/ameri").build();
		Response response;
		try {
			response = myClient.newCall(myRequest).execute();
			if (response.isSuccessful()) {
				String myResponse = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponse);
					jobCount = mainJSONObj.getInt("total");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return jobCount;
	}
	
	//Update User Keywords
	public static void updateUserKeywords(User myUser, String newKeyword, String nearestOfficeID, final UpdateUserKeyWordListener listener) {
		// Adds one keyword by reading the user's full current list from the info endpoint,
		// appending the new word if absent, and posting the whole member record back. The post
		// therefore carries the complete list, not a change. The selected office's coordinates go
		// into the same post, as empty strings when missing.
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MainActivity.getInstance());
		// The stored push token is included in the posted profile on every keyword update.
		String firebaseToken = preferenceHelper.getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri");
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		DBAccess helper = AppController.getInstance().getDBAccess();
		// The office contact is read from the local database by the id the caller passes.
		Contact myContact = helper.getSelectedContact(nearestOfficeID);
		String lng, lat;
		if(myContact.getGeoLong() != null) {
			lng = myContact.getGeoLong();
		} else {
			lng = "" ;
		}
		if(myContact.getGeoLat() != null) {
			lat = myContact.getGeoLat();
		} else {
			lat = "" ;
		}
		String getUrl = "http://api.example/app/user/info/" + myUser.userID;
		// fetch the user's current keywords
		Request myRequest = new Request.Builder()
				.url(getUrl)
				.build();
		Response myResponse ;
		List<String> keywordList = new ArrayList<>();
		// Set once the current keywords are read: the update below posts the whole list.
		boolean isKeywordsFetched = false;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {

				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						JSONObject memberItem = mainJSONObj.getJSONObject("member_item");
						JSONArray keyWordNode = memberItem.getJSONArray("keywords");
						for (int i = 0; i < keyWordNode.length(); i++) {
							keywordList.add(keyWordNode.getString(i));
						}
						isKeywordsFetched = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Without the current list, the post would carry only the new keyword. So the method stops
		// here and reports failure through the listener.
		if (!isKeywordsFetched) {
			listener.onFailedUpdateKeyWord(AppController.getInstance().getString(R.string.something_went_wrong));
			return;
		}

		// The duplicate check is exact and case-sensitive. With a server list of nurse and driver,
		// adding "Nurse" gives three entries, while adding "nurse" leaves two.
		if(!keywordList.contains(newKeyword)) {
			keywordList.add(newKeyword);
		}

		StringBuilder keywordBuilder = new StringBuilder();
		if(keywordList.size() != 0)
			for (String keyword: keywordList) {
				keywordBuilder.append(keyword).append(",");
			}
		String finalKeywordString = keywordBuilder.toString();
		// keywordList holds at least the new keyword here, so the built text always ends with one
		// comma and cutting the last character removes just that. For example, nurse and driver
		// plus welder give "nurse,driver,welder".
		String keywords = finalKeywordString.substring(0, finalKeywordString.length()-1);

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		JSONObject urlParams = new JSONObject();
		try {
			urlParams.put("first_name", myUser.firstName);
			urlParams.put("last_name", myUser.lastName);
			urlParams.put("email", myUser.email);
			// password and profile_img are sent as empty strings on every keyword update.
			urlParams.put("password", "");
			urlParams.put("profile_img", "");
			urlParams.put("resume", myUser.resume);
			urlParams.put("company_id", "ameri");
			urlParams.put("location_id", nearestOfficeID);
			urlParams.put("platform", "android");
			urlParams.put("firebase_token", firebaseToken);
			urlParams.put("keywords", keywords);
			urlParams.put("user_id", myUser.userID);
			urlParams.put("latitude", lat);
			urlParams.put("longitude", lng);
			// profileMetaObject is the shared copy filled by getProfileData or updateUserApi. It
			// is added only when non-empty, so the post has no users_meta key until one of those
			// has stored metadata.
			JSONObject users_meta_object = AppController.getInstance().profileMetaObject;
			if (users_meta_object != null && users_meta_object.length() > 0) {
				urlParams.put("users_meta", users_meta_object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// String.valueOf turns the JSON object into its text form for the request body.
		RequestBody body = RequestBody.create(JSON, String.valueOf(urlParams));
		String keywordUpdateUrl = "http://api.example/app/updatemember/" + myUser.userID;
		myRequest = new Request.Builder().url(keywordUpdateUrl).post(body).build();

		try {
			myResponse = client.newCall(myRequest).execute();
			// After the fetch, each handled outcome of the post ends in one listener call, made
			// directly on the calling thread. Success calls the success callback. A false success
			// passes the server's message, or the generic text when there is none. Bad JSON or an
			// I/O error passes the exception message. A non-2xx status passes the generic text.
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						listener.onSuccessUpdateKeyWord();
					} else {
						String failedMsg;
						if (mainJSONObj.has("message"))
							failedMsg = mainJSONObj.optString("message");
						else
							failedMsg = AppController.getInstance().getString(R.string.something_went_wrong);
						listener.onFailedUpdateKeyWord(failedMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFailedUpdateKeyWord(e.getMessage());
				}
			} else {
				//Server error
				listener.onFailedUpdateKeyWord(AppController.getInstance().getString(R.string.something_went_wrong));
			}
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFailedUpdateKeyWord(e.getMessage());
		}
	}

	//Remove Keyword
	public static boolean removeKeyword(Context context, User myUser, List<String> keywords) {
		// Removes keywords using the same read, modify and post-back cycle as updateUserKeywords.
		// Returns true only when the final post reports success. Returns false at once when there
		// is no network, and also when the current list cannot be fetched.
		if (!BasicUtils.isNetworkAvailable(context))
			return false;
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
		String firebaseToken = preferenceHelper.getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri");
		List<String> newList = new ArrayList<>();
		for(String str : keywords) {
			// Only the first character of each requested keyword is lowered: "Nurse" becomes
			// "nurse", while "NURSE" becomes "nURSE". The caller's list is then refilled in place
			// with these forms.
			String firstLetterInLowerCase = str.substring(0, 1).toLowerCase();
			String rest = str.substring(1);
			newList.add(firstLetterInLowerCase + rest);
		}
		keywords.clear();
		keywords.addAll(newList);
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		DBAccess helper = AppController.getInstance().getDBAccess();
		
		// A missing saved office id becomes an empty string. The equals check below then never
		// sees null, and location_id is sent empty.
		String nearestOfficeId = PreferenceHelper.getInstance(context).getString("selected_nearest_office");
		if (nearestOfficeId == null)
			nearestOfficeId = "";
		
		String lng = "", lat = "";
		List<Contact> contactsList = helper.getDBContacts();
		// A blank Contact stands in when no stored contact matches, which leaves latitude and
		// longitude as empty strings.
		Contact myContact = new Contact();
		for (Contact contact : contactsList) {
			if (nearestOfficeId.equals(contact.getId())) {
				myContact = contact;
				break;
			}
		}
		
		if(myContact.getGeoLong() != null) {
			lng = myContact.getGeoLong();
		}
		if(myContact.getGeoLat() != null) {
			lat = myContact.getGeoLat();
		}
		
		String getUrl = "http://api.example/app/user/info/" + myUser.userID;
		// fetch the user's current keywords
		Request myRequest = new Request.Builder()
				.url(getUrl)
				.build();
		Response myResponse ;
		List<String> keywordList = new ArrayList<>();
		// Set once the current keywords are read: the update below posts the whole list.
		boolean isKeywordsFetched = false;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {

				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						JSONObject memberItem = mainJSONObj.getJSONObject("member_item");
						JSONArray keyWordNode = memberItem.getJSONArray("keywords");
						for (int i = 0; i < keyWordNode.length(); i++) {
							keywordList.add(keyWordNode.getString(i));
						}
						isKeywordsFetched = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (!isKeywordsFetched)
			return false;

		for (String myKey: keywords) {
			// remove(Object) drops only the first equal entry and ignores absent ones. The list
			// nurse, driver, nurse minus "nurse" leaves driver, nurse.
			keywordList.remove(myKey);
		}

		StringBuilder keywordBuilder = new StringBuilder();
		if(keywordList.size() != 0)
			for (String keyword: keywordList) {
				keywordBuilder.append(keyword).append(",");
			}
		String finalKeywordString = keywordBuilder.toString();
		// Unlike in updateUserKeywords, the list can be empty after removal, so the trailing comma
		// is cut only when there is text. Removing every keyword posts an empty keywords string.
		if (finalKeywordString.length() != 0) {
			finalKeywordString = finalKeywordString.substring(0, finalKeywordString.length()-1);
		}

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		JSONObject urlParams = new JSONObject();
		try {
			urlParams.put("keywords", finalKeywordString);
			urlParams.put("first_name", myUser.firstName);
			urlParams.put("last_name", myUser.lastName);
			urlParams.put("email", myUser.email);
			urlParams.put("password", "");
			urlParams.put("profile_img", "");
			urlParams.put("resume", myUser.resume);
			urlParams.put("company_id", "ameri");
			urlParams.put("location_id", nearestOfficeId);
			urlParams.put("platform", "android");
			urlParams.put("firebase_token", firebaseToken);
			urlParams.put("user_id", myUser.userID);
			urlParams.put("latitude", lat);
			urlParams.put("longitude", lng);
			JSONObject users_meta_object = AppController.getInstance().profileMetaObject;
			if (users_meta_object != null && users_meta_object.length() > 0) {
				urlParams.put("users_meta", users_meta_object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestBody body = RequestBody.create(JSON, String.valueOf(urlParams));
		// The post goes to the id of the user stored in the database, while the body's user_id
		// comes from myUser.
		String keywordUpdateUrl = "http://api.example/app/updatemember/" + helper.getUser().userID;
		myRequest = new Request.Builder().url(keywordUpdateUrl).post(body).build();
		
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	//Get Keywords
	public static ArrayList<String> getKeywords(User myUser) {
		// Returns the user's keywords from the info endpoint, or an empty list on failure or when
		// success is false. optJSONArray turns a missing or non-array keywords value into an empty
		// list instead of an exception. An unreadable entry mid-array returns the entries read
		// before it.
		ArrayList<String> keywordList = new ArrayList<>();
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		AppController.getInstance().getDBAccess();
		String url = "http://api.example/app/user/info/" + myUser.userID;
		Request myRequest = new Request.Builder().url(url).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj = new JSONObject(myResponseString);
				boolean isSuccess = mainJSONObj.getBoolean("success");
				if (isSuccess) {
					JSONObject memberItem = mainJSONObj.getJSONObject("member_item");
					JSONArray keyWordNode = memberItem.optJSONArray("keywords");
					if (keyWordNode != null && keyWordNode.length() > 0) {
						for (int i = 0; i < keyWordNode.length(); i++) {
							keywordList.add(keyWordNode.getString(i));
						}
					}
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return keywordList;
	}
	
	//Get Keywords Count
	public static int getKeywordCount(User myUser) {
		// Counts the server keywords without keeping them. Unlike getKeywords, getJSONArray throws
		// when keywords is missing, so the count stays 0.
		int count = 0;
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		
		String getUrl = "http://api.example/app/user/info/" + myUser.userID;
		Request myRequest = new Request.Builder().url(getUrl).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (isSuccess) {
						JSONObject memberItem = mainJSONObj.getJSONObject("member_item");
						JSONArray keyWordNode = memberItem.getJSONArray("keywords");
						count = keyWordNode.length();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	//Get User Metadata
    public static Void getUsersMeta(User user, final OnGetUserMetaListener listener) {
        // Fetches users_meta and reports only through the listener; the Void return is always
        // null. A reply without users_meta, or with JSON null there, counts as failure. Each
        // handled path calls exactly one callback, on the calling thread.
        final HashMap<String, String> usersMeta = new HashMap<>();
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        String getUrl = "http://api.example/app/user/info/" + user.userID;

        Request myRequest = new Request.Builder().url(getUrl).build();
        Response myResponse;
        try {
            myResponse = client.newCall(myRequest).execute();
            if (myResponse.isSuccessful()) {
                String myResponseString = myResponse.body().string();
                JSONObject mainJSONObj;
                try {
                    mainJSONObj = new JSONObject(myResponseString);
                    boolean isSuccess = mainJSONObj.getBoolean("success");
                    if (isSuccess) {
                        JSONObject memberItem = mainJSONObj.getJSONObject("member_item");
                        if (memberItem.has("users_meta") && !memberItem.isNull("users_meta")) {
                            JSONObject users_meta = memberItem.getJSONObject("users_meta");
                            usersMeta.putAll(toMap(users_meta));
                            listener.onSuccessGetUserMeta(usersMeta);

                        } else {
                            listener.onFailedGetUserMeta();
                        }
                    } else {
                        listener.onFailedGetUserMeta();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailedGetUserMeta();
                }
            } else {
                listener.onFailedGetUserMeta();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            listener.onFailedGetUserMeta();
        }
        return null;
    }

    //Convert Object to HashMap
    private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        // Copies each top-level key with getString. A JSONException on any key aborts the whole
        // copy and propagates to getUsersMeta, which then reports failure.
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysToCopyIterator = object.keys();
        while (keysToCopyIterator.hasNext()) {
            String key = keysToCopyIterator.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

	//Get Matches
	public static List<Match> getMatches(User myUser) {
		// Resetting first means a failed call leaves the unread count at 0 rather than at its
		// previous value.
		matchCount = 0;
		List<Match> myMatches = new ArrayList<>();
		OkHttpClient client = AppController.getInstance().getMyHttpClient();

		Request myRequest = new Request.Builder().url("http://api.example/app/user/matches/" + myUser.userID).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {

				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					JSONArray matchesNode = mainJSONObj.getJSONArray("jobs");
					// Stored matches are cleared only after the jobs array is found, so a reply
					// without it keeps the old rows. From here on, an error on one job leaves the
					// table, the returned list and matchCount holding only the jobs before it.
					AppController.getInstance().getDBAccess().removeMatches();

					for (int i = 0; i < matchesNode.length(); i++) {
						Match myMatch = new Match();
						JSONObject jobNode = matchesNode.getJSONObject(i);
						boolean read = jobNode.getBoolean("read");
						myMatch.setRead(read);
						// Only jobs with read false add to matchCount. For jobs that are read,
						// unread and unread, the list has three entries and getMatchCount returns
						// 2.
						if (!read) {
							matchCount++;
						}
						myMatch.setId(jobNode.getString("job_id"));
						myMatches.add(myMatch);
						AppController.getInstance().getDBAccess().storeMatches(myMatch);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myMatches;
	}
	
	//Get Matches Count
	public static int getMatchesCount(User myUser) {
		// Returns the number of matched jobs, read or unread, without touching the database or
		// matchCount. Returns 0 on any failure.
		OkHttpClient client = AppController.getInstance().getMyHttpClient();

		Request myRequest = new Request.Builder().url("http://api.example/app/user/matches/" + myUser.userID).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {

				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					return mainJSONObj.getJSONArray("jobs").length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	//Get Match Count
	public static int getMatchCount() {
		// Returns the tally left by the most recent getMatches call, without making a request.
		return matchCount;
	}

	//Mark As Read
	public static boolean markAsRead(String jobId) {
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		// The GET path carries the stored user's id and the job id. The server's success flag is
		// returned, or false on any failure.
		String url = "http://api.example/app/jobs/read/"+ AppController.getInstance().getDBAccess().getUser().userID + "/" + jobId;

		Request myRequest = new Request.Builder().url(url).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {

				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					return mainJSONObj.getBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	//Get Career Resources
	public static ArrayList<Career> getCareerResources() {
		// The reply is parsed as a top-level JSON array, not an object. Each element must carry
		// every Career key read with getString, or the list ends at that element.
		ArrayList<Career> careerList = new ArrayList<>();
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		Request myRequest = new Request.Builder().url("http://api.example/api/career-resources/ameri").build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONArray myResArray;
				try {
					myResArray = new JSONArray(myResponseString);
					for (int i = 0; i < myResArray.length(); i++) {
						JSONObject jsonObj = myResArray.getJSONObject(i);
						Career myCareer = new Career();
						myCareer.setId(jsonObj.getString(Career._ID));
						myCareer.setTitle(jsonObj.getString(Career._TITLE));
						myCareer.setDescription(jsonObj.getString(Career._DESCRIPTION));
						myCareer.setFilename(jsonObj.getString(Career._FILENAME));
						myCareer.setCompanyID(jsonObj.getString(Career._COMPANY_ID));
						myCareer.setCreated_at(jsonObj.getString(Career._CREATED_AT));
						// Only updated_at is reformatted through BasicUtils; created_at is kept as
						// the server sent it.
						myCareer.setUpdated_at(BasicUtils.carrerResDateFormatter(jsonObj.getString(Career._UPDATED_AT)));
						myCareer.setType(jsonObj.getString(Career._TYPE));
						// order arrives as a string and is converted with Integer.parseInt. When
						// it is absent, setOrder is not called.
						if (jsonObj.has(Career._ORDER))
							myCareer.setOrder(Integer.parseInt(jsonObj.getString(Career._ORDER)));


						careerList.add(myCareer);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return careerList;
	}

	//Check Latest Job
	public static int checkLatestJob(Context context, long timeStamp) {
		// Asks how many jobs are new since the given timestamp, which goes straight into the URL
		// path. Returns job_count, or 0 on failure.
		int latestJobCount = 0;
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		String jobListURL = "http://api.example/app/jobs/isnew/ameri/" + timeStamp;
		
		Request myRequest = new Request.Builder().url(jobListURL).build();
		Response response;
		try {
			response = client.newCall(myRequest).execute();
			if (response.isSuccessful()) {
				String myResponseString = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					latestJobCount = mainJSONObj.getInt("job_count");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return latestJobCount;
	}
	
	//Analytics For Apply Email Call
	public static boolean analyticsForApplyEmailCall(User user, String actionType, String jobId) {
		// Logs one job action as a form post, returning the server's success flag or false
		// otherwise. The full_name and email fields are added only for the action apply_now. For a
		// user with first name A and last name B, full_name is "A B".
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("action", actionType);
		formBuilder.add("company_id", "ameri");
		formBuilder.add("job_id", jobId);
		formBuilder.add("user_id", user.userID);
		if(actionType.equals("apply_now")) {
			formBuilder.add("full_name", user.getFirstName() + " "+user.getLastName());
			formBuilder.add("email", user.getEmail());
		}
		
		RequestBody body = formBuilder.build();
		
		Request myRequest = new Request.Builder().url("http://api.example/api/log-action").post(body).build();
		Response response;
		try {
			response = client.newCall(myRequest).execute();
			if (response.isSuccessful()) {
				String myResponseString = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					return mainJSONObj.getBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	//Analytics For Alerts And Matches
	public static boolean analyticsForJobListAlertsAndMatches(String uID, List<AnalyticLogs> analyticLogs) {
		// Sends a batch of logged actions as one form field, log_data. Its value is JSON text
		// shaped as company_id, user_id and an actions array of timestamp and action pairs. An
		// empty log list sends an empty actions array.
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		String logData = "";

		JSONObject myJSON = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			myJSON.put("company_id", "ameri");
			myJSON.put("user_id", uID);
			for (AnalyticLogs log: analyticLogs) {
				JSONObject logObject = new JSONObject();
				logObject.put("timestamp", log.getTimeStamp());
				logObject.put("action", log.getAction());
				jsonArray.put(logObject);
			}

			myJSON.put("actions", jsonArray);

			// If building the JSON throws, logData stays empty and the post still goes out with an
			// empty log_data.
			logData = myJSON.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		FormBody body = new FormBody.Builder().add("log_data", logData).build();
		
		Request myRequest = new Request.Builder().url("http://api.example/api/log-action/multiple").post(body).build();
		Response response;
		try {
			response = client.newCall(myRequest).execute();
			if (response.isSuccessful()) {
				String myResponseString = response.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					return mainJSONObj.getBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	//About Menu
	public static List<AboutMenu> aboutMenuList() {
		// Builds the about menu from data.menus in the saved language, which defaults to en.
		// Missing fields become an empty string, or 0 for isSubMenu. A JSON error stops the loop
		// and returns the items read so far.
		List<AboutMenu> menuItem = new ArrayList<>();
		PreferenceHelper preferenceHelper = AppController.getInstance().preferenceHelper;
		String BASE_URL;
		String language_key = "en";
		if (preferenceHelper.contains("language_key")) {
			language_key = preferenceHelper.getString("language_key");
		}
		BASE_URL = "http://api.example/api/about-menu/ameri?lang=" + language_key;
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		Request myRequest = new Request.Builder().url(BASE_URL).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				JSONObject dataObj;
				JSONArray menusArray;
				mainJSONObj = new JSONObject(myResponseString);
				dataObj = mainJSONObj.getJSONObject("data");
				menusArray = dataObj.getJSONArray("menus");
				for (int i = 0; i < menusArray.length(); i++) {
					JSONObject jsonObj = menusArray.getJSONObject(i);
					String menuName = jsonObj.optString("menu_name");
					String navigateURL = jsonObj.optString("website_address");
					String menuIconUrl = jsonObj.optString("icon_url");
					int isSubMenu = jsonObj.optInt("isSubMenu");
					AboutMenu aboutMenu = new AboutMenu(menuName, navigateURL, menuIconUrl, isSubMenu);					
					menuItem.add(aboutMenu);
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return menuItem;
	}

	//Get Twilio Number
	public static String getTwilioNumber() {
		// Returns the number field of the reply. It is empty when the field is absent or the call
		// fails, and both exception types are handled alike.
		String twilioNumber = "";
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		String url = "http://api.example/api/twilio/ameri";
		
		Request myRequest = new Request.Builder().url(url).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject myResObj = new JSONObject(myResponseString);
				twilioNumber = myResObj.optString("number");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return twilioNumber;
	}

	//Get Apply Now Message Config
	public static void getApplyNowMessageConfig() {
		// Refreshes the cached apply-now message texts in the saved language. On a success reply
		// it deletes the stored configs, then stores up to three entries from the first
		// message_config element, typed APPLY_NOW, ERROR_MESSAGE and GLOBAL_ERROR_MESSAGE.
		PreferenceHelper preferenceHelper = AppController.getInstance().preferenceHelper;
		String language_key = "en";
		if (preferenceHelper.contains("language_key")) {
			language_key = preferenceHelper.getString("language_key");
		}
		String URL = "http://api.example/api/config-settings/messages/ameri?lang=" + language_key;
		OkHttpClient client = AppController.getInstance().getMyHttpClient();

		Request myRequest = new Request.Builder().url(URL).build();
		Response myResponse ;
		
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				mainJSONObj = new JSONObject(myResponseString);
				boolean isSuccess = mainJSONObj.getBoolean("success");
				if (isSuccess) {
					DBAccess helper = AppController.getInstance().getDBAccess();
					// The delete runs before message_config is read. A success reply with an empty
					// or partial array therefore leaves fewer configs stored than before, and a
					// JSON error afterwards keeps only those stored before it.
					helper.deleteApplyNowMsgConfig();
					JSONArray jsonArray = mainJSONObj.getJSONArray("message_config");
					if (jsonArray.length() > 0) {
						// Only the first array element is read; any later elements are ignored.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						if (jsonObject.has("apply_now")) {
							JSONObject applyNowObj = jsonObject.getJSONObject("apply_now");
							ApplyNowMessageConfig applyNowMessageConfig = new ApplyNowMessageConfig();
							applyNowMessageConfig.setTitle(applyNowObj.optString("title"));
							applyNowMessageConfig.setMessageLine1(applyNowObj.optString("message_line_1"));
							applyNowMessageConfig.setMessageLine2(applyNowObj.optString("message_line_2"));
							applyNowMessageConfig.setType(SQLUtilityHelper.APPLY_NOW);
							helper.storeApplyNowMsgConfig(applyNowMessageConfig);
						}
						if (jsonObject.has("error_message")) {
							JSONObject applyNowObj = jsonObject.getJSONObject("error_message");
							ApplyNowMessageConfig applyNowMessageConfig = new ApplyNowMessageConfig();
							applyNowMessageConfig.setTitle(applyNowObj.optString("title"));
							applyNowMessageConfig.setMessageLine1(applyNowObj.optString("message_line_1"));
							applyNowMessageConfig.setMessageLine2(applyNowObj.optString("message_line_2"));
							applyNowMessageConfig.setType(SQLUtilityHelper.ERROR_MESSAGE);
							helper.storeApplyNowMsgConfig(applyNowMessageConfig);
						}

						if (jsonObject.has("global_error_message")) {
							JSONObject applyNowObj = jsonObject.getJSONObject("global_error_message");
							ApplyNowMessageConfig applyNowMessageConfig = new ApplyNowMessageConfig();
							applyNowMessageConfig.setTitle(applyNowObj.optString("title"));
							applyNowMessageConfig.setMessageLine1(applyNowObj.optString("message_line_1"));
							applyNowMessageConfig.setMessageLine2(applyNowObj.optString("message_line_2"));
							applyNowMessageConfig.setType(SQLUtilityHelper.GLOBAL_ERROR_MESSAGE);
							helper.storeApplyNowMsgConfig(applyNowMessageConfig);
						}

					}
				}

			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}
	
	//Get Refer A Friend Config
	public static void getApplyNowReferAFriendConfig(Context context) {
		// Saves the refer-a-friend intro text and menu title from the config reply. optString
		// writes an empty string over any saved value when a key is missing.
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
		String language_key = "en";
		if (preferenceHelper.contains("language_key")) {
			language_key = preferenceHelper.getString("language_key");
		}
		String URL = "http://api.example/api/config-settings/ameri?lang=" + language_key;
		OkHttpClient client = AppController.getInstance().getMyHttpClient();
		Request myRequest = new Request.Builder().url(URL).build();
		Response myResponse ;
		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				mainJSONObj = new JSONObject(myResponseString);
				String applyNowTitle = mainJSONObj.optString("refer_now_intro_text");
				String applyNowMenuTitle = mainJSONObj.optString("refer_us_menu");
				preferenceHelper.save("refer_now_intro_text", applyNowTitle);
				preferenceHelper.save("refer_us_menu", applyNowMenuTitle);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	//Get Profile Data
	public static void getProfileData(final Context context, String userID, final OnGetProfileDataListener listener) {
        // With no connection, this fails fast with the localised no-internet message before any
        // request is made.
        if (!BasicUtils.isNetworkAvailable(context)) {
			listener.onFailedGetProfileData(context.getString(R.string.no_internet_connection));
			return;
        }

        String URL = "http://api.example/app/user/info/" + userID;
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        Request myRequest = new Request.Builder().url(URL).build();
        Response myResponse;
        String responseString;
        JSONObject jsonObject = null;
        try {
            myResponse = client.newCall(myRequest).execute();
            if (myResponse.isSuccessful()) {
                responseString = myResponse.body().string();
                jsonObject = new JSONObject(responseString);
                // The success key is not checked here. The reply must hold member_item, or the
                // JSON error path reports failure.
                JSONObject memberItem = jsonObject.getJSONObject("member_item");
                // verified is false when the key is absent.
                boolean isVerified = memberItem.optBoolean("verified");
                HashMap<String, String> usersMeta = new HashMap<>();

                if (memberItem.has("users_meta")) {
                    if (!memberItem.isNull("users_meta")) {
                        JSONObject usersMetaObj = memberItem.getJSONObject("users_meta");
                        // The raw users_meta object is kept on AppController so later keyword
                        // updates can re-post it. When users_meta is absent or JSON null, the
                        // earlier shared object stays and the listener gets an empty map.
                        AppController.getInstance().profileMetaObject = usersMetaObj;
                        usersMeta = new User().getExtraField(usersMetaObj);
                    }
                }
                listener.onSuccessGetProfileData(usersMeta, isVerified);
            } else {
                listener.onFailedGetProfileData(context.getString(R.string.something_went_wrong));
            }
        } catch (IOException | JSONException e) {
			// The exception message is passed on with a fixed prefix rather than as a localised
			// string.
			listener.onFailedGetProfileData("Getting Profile Data = " + e.getMessage());
		    e.printStackTrace();
        }
    }

    //Update User
	public static void updateUserApi(final Context context, User user, Map<String , String> metaInfo, final OnUpdateUserListener listener) {
		// Starts as the generic localised message. It is used for I/O failures and for a false
		// success reply that carries no message of its own.
		String message = context.getString(R.string.something_went_wrong);
		OkHttpClient client = ((AppController) MainActivity.getInstance().getApplication()).getMyHttpClient();
		String firebaseToken = PreferenceHelper.getInstance(context).getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri");
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		JSONObject urlParams = new JSONObject();
		// The keywords are the locally stored alerts, not a server fetch, and they are sent as the
		// full keyword list. When there are none, the keywords key is left out.
		List<String> keywords = AppController.getInstance().getDBAccess().getAlerts();
		try {
			final String nearestOfficeId = PreferenceHelper.getInstance(context).getString("selected_nearest_office");
			// Location fields are sent only when a stored contact matches the saved office id.
			final Contact selectedContact = AppController.getInstance().getDBAccess().getSelectedContact(nearestOfficeId);
			urlParams.put("first_name", user.getFirstName());
			urlParams.put("last_name", user.getLastName());
			urlParams.put("company_id", "ameri");
			urlParams.put("email", user.getEmail());
			urlParams.put("phone", user.getPhone());
 			// The API level is sent as text; level 33 goes out as "33".
 			urlParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
			urlParams.put("platform", "android");
			urlParams.put("firebase_token", firebaseToken);
			if (selectedContact != null) {
				urlParams.put("location_id", selectedContact.getId());
				urlParams.put("latitude", selectedContact.getGeoLat());
				urlParams.put("longitude", selectedContact.getGeoLong());
			}

			if (metaInfo != null && metaInfo.size() > 0) {
			    JSONObject userMeta = new JSONObject(metaInfo);
				urlParams.put("users_meta", userMeta);
                // The new metadata becomes the shared profileMetaObject before the request is
                // sent, so later keyword updates post it even if this update fails.
                AppController.getInstance().profileMetaObject = userMeta;

            }
			if (keywords.size() > 0) {
				StringBuilder keywordBuilder = new StringBuilder();
				for (String keyword : keywords) {
					keywordBuilder.append(keyword).append(",");
				}
				String finalKeywordString = keywordBuilder.toString();
				// Joined as in updateUserKeywords: alerts nurse and driver become "nurse,driver".
				String updateKeywords = finalKeywordString.substring(0, finalKeywordString.length() - 1);
				urlParams.put("keywords", updateKeywords);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody.create(JSON, String.valueOf(urlParams));
		String updateMemberUrl = "http://api.example/app/updatemember/" + user.userID;
		Request myRequest = new Request.Builder().url(updateMemberUrl).post(body).build();
		Response myResponse;

		try {
			myResponse = client.newCall(myRequest).execute();
			if (myResponse.isSuccessful()) {
				String myResponseString = myResponse.body().string();
				JSONObject mainJSONObj;
				try {
					mainJSONObj = new JSONObject(myResponseString);
					boolean isSuccess = mainJSONObj.getBoolean("success");
					if (!isSuccess) {
						if (mainJSONObj.has("message"))
							message = mainJSONObj.getString("message");
						listener.onFailedUpdateUser(message);
					} else {
						listener.onSuccessUpdateUser();
					}
				} catch (JSONException e) {
					message = e.getMessage();
					listener.onFailedUpdateUser(message);
					e.printStackTrace();
				}
			} else {
				// A non-2xx status gets a fixed English message, not the localised default.
				listener.onFailedUpdateUser("Server error.");
			}
		} catch (IOException e) {
			listener.onFailedUpdateUser(message);
			e.printStackTrace();
		}

	}

	/**
	 * Callback pair for user creation; the failure callback carries a message.
	 */
	public interface OnCreateUserApiListener {
		void onSuccessCreateUser();
		void onFailedCreateUser(String message);
	}

	/**
	 * Callbacks for getUsersMeta. The success callback receives the copied users_meta key-value
	 * map, and the failure callback carries no detail.
	 */
	public interface OnGetUserMetaListener {
		void onSuccessGetUserMeta(HashMap<String , String> metaInfo);
		void onFailedGetUserMeta();
	}

	/**
	 * Callbacks for updateUserApi. The failure callback receives the server's message, an
	 * exception message or a fixed text.
	 */
	public interface OnUpdateUserListener {
		void onSuccessUpdateUser();
		void onFailedUpdateUser(String message);
	}

	/**
	 * Callbacks for updateUserKeywords. Exactly one of them is called per handled outcome, on the
	 * thread that ran the update.
	 */
	public interface UpdateUserKeyWordListener {
		void onSuccessUpdateKeyWord();
		void onFailedUpdateKeyWord(String message);
	}

	/**
	 * Callbacks for getProfileData. The success callback receives the parsed metadata and the
	 * verified flag, and the failure callback receives a readable reason.
	 */
	public interface OnGetProfileDataListener {
		void onSuccessGetProfileData(HashMap<String , String> metaInfo, boolean isVerified);
		void onFailedGetProfileData(String message);
	}
}

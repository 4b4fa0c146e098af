/*
 * Connects the keyboard to a Google account for two jobs: listing the user's Drive documents and
 * spreadsheets, and reporting Play Games achievements and leaderboard scores. The Drive path runs
 * from startGoogleApi or getGoogleDocs to an account name (taken from preferences, from the
 * device's only Google account, or from the setup activity via setAccountName). It then goes
 * through onGoogleAccountNameSet, which builds a credential and Drive client, to a background
 * token fetch and two paged listing tasks that report to the single mRequestsListener. Games
 * methods check isSignedIn and then delegate to GoogleGamesAchievements, keeping their counters in
 * RedrawPreferences. initialize must run once before any getInstance call.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleActivity;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleGamesActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.GoogleRequestsListener;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 <p>
 <ul>It encapsulates the steps that the user goes through to give the app access to Drive:
 <li>Get an authentication token and, optionally, a user account name.</li>
 <li>Create a request to access Drive.</li></ul></p>
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The one shared instance; getInstance throws until initialize has set it.
	 */
	private static GoogleApiHelper sInstance;
	/**
	 * Always the application context, so the singleton holds no activity; every startActivity call
	 * here therefore needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;

	/**
	 * Tracks Drive account setup; of its values only SIGNED_OUT changes behavior, by making
	 * shouldAutoReconnectGoogleApi return false.
	 */
	public GoogleConnectState mConnectState;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * UNKNOWN at start, VALID after a token is fetched, ERROR after a user-recoverable auth
	 * failure; only ERROR makes isDriveConnected false once a Drive client exists.
	 */
	private GoogleTokenState mTokenState;
	/**
	 * Single receiver for Drive and translation results; setConnectedListener and getGoogleDocs
	 * replace it, so only the most recent caller is notified.
	 */
	private GoogleRequestsListener mRequestsListener;
	private String mAccountName;
	/**
	 * Replaced with a new instance on every buildGoogleApiClient call, together with mDriveClient.
	 */
	private GoogleAccountCredential m_credential;
	/**
	 * Null until an account name has been set; getGoogleDocs uses that to choose between full
	 * account setup and a token refresh.
	 */
	private Drive mDriveClient;
public static final String QUERY_DOCS = "mimeType='application/vnd.google-apps.document'";
    public static final String QUERY_SPREADSHEETS = "mimeType='application/vnd.google-apps.spreadsheet'";
    /**
     * Page size for one list request, not a cap on the total, because the listing loops follow
     * nextPageToken.
     */
    public static final int MAX_DOCS = 10;
    /**
     * Partial-response field mask; nextPageToken must stay in it or the paging loops stop after
     * the first page.
     */
    public static final String FILE_FIELDS = "nextPageToken, files(id, name, thumbnailLink, webViewLink, webContentLink)";
	/**
	 * Weakly held, so registering here does not keep a listener reachable through this singleton.
	 */
	private WeakList<GoogleAchievementsListener> mAchievementsListeners;
	private boolean mAchievementsSynced;

	private GoogleSignInInterface mGamesInterface;
	private GoogleGamesAchievements mGamesAchievements;

	static final int DEFAULT_MAX_SIGN_IN_ATTEMPTS = 3;

	/* Controls the maximum number of sign-in cancellations after which
	 * a failed connection no longer asks the user for more info.
	 */
	int mMaxAutoSignInAttempts = DEFAULT_MAX_SIGN_IN_ATTEMPTS;

	/**
	 * This property indicates whether the user is in the process of resolving a
	 * connection failure. This flag prevents multiple startResolutionForResult() invocations.
	 */
	boolean mExpectingResolution = false;

	private boolean mSignInFromSetup = false;
	// Whether the user has requested that we sign in ("connect") because he/she clicked a
	// sign-in button. This should be true until the first moment the user clicks "sign out".
	private boolean mSignInClicked = false;

	// Whether the user has cancelled the sign-in flow at any point
	// during the lifetime of this session.
	private boolean mSignInCancelled = false;

	/**
	 * Must be called once before getInstance; a second call throws IllegalStateException instead
	 * of replacing the instance and its state.
	 */
	public static void initialize(final Context context) {
		if (sInstance != null) {
			throw new IllegalStateException();
		}

		sInstance = new GoogleApiHelper(context);
	}

	public static GoogleApiHelper getInstance() {

		if (sInstance == null) {
			throw new IllegalStateException();
		}

		return sInstance;
	}

	/**
	 * States start at UNKNOWN and INITIAL; no Drive client, credential or Games helper exists
	 * until later calls build them.
	 */
	private GoogleApiHelper(final Context context) {
		mContext = context.getApplicationContext();
		mAchievementsListeners = new WeakArrayList<GoogleAchievementsListener>();
		mTokenState = GoogleTokenState.UNKNOWN;
		mConnectState = GoogleConnectState.INITIAL;
	}

	/**
	 * Looks up the account only if none is cached. When getAccountName opens the setup screen and
	 * returns null, nothing more happens here, and the flow resumes only when setAccountName
	 * supplies a name.
	 */
	public void startGoogleApi() {
		if(mAccountName==null) {
			mAccountName = getAccountName(false);
		}
		if (mAccountName != null) {
			onGoogleAccountNameSet();
		}
	}

	/**
	 * True in every state except SIGNED_OUT, including INITIAL before any setup.
	 */
	public boolean shouldAutoReconnectGoogleApi() {
		if (mConnectState == GoogleConnectState.SIGNED_OUT) {
			return false;
		}

		return true;
	}

	/**
	 * Clears the cached and stored account name and notifies the listener. The credential and
	 * Drive client built earlier are left in place.
	 */
	public void signOutGoogleApi() {
		mAccountName = null;
		RedrawPreferences.getInstance().setCurrentGoogleAccountName(mAccountName);
		mConnectState = GoogleConnectState.SIGNED_OUT;
		if (mRequestsListener != null) {
			mRequestsListener.onSignOutDocs();
		}
	}

	/**
	 * Forcing the lookup makes getAccountName open the account setup screen and return null, so no
	 * client is rebuilt here; the new account arrives through setAccountName.
	 */
	public void switchGoogleAccount() {
		mAccountName = null;
		retryGetAccountName(true);
	}

	public void setGamesInterface(final GoogleSignInInterface gamesInterface) {
		mGamesInterface = gamesInterface;
	}

	/**
	 * Any result other than SUCCESS (missing, outdated or disabled services) gives false.
	 */
	public boolean isPlayServiceAvailable() {
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		return apiAvailability.isGooglePlayServicesAvailable(mContext)
				== ConnectionResult.SUCCESS;
	}

	/**
	 * Persists that auto sign-in is off. Online, a connected client is signed out and
	 * disconnected; a SecurityException from signOut is only logged, so disconnect still runs.
	 * Offline, a connectivity receiver is enabled and a need-sign-out flag is stored so the
	 * sign-out can be completed later. The interface is then told sign-in failed, and the
	 * resolution flag is cleared so a later failure can start a resolution again.
	 */
	public void signOutGamesApi() {
		// user explicitly signed out, so turn off auto sign in
		mSignInClicked = false;
		RedrawPreferences.getInstance().updateStartAutoSignIn(false);
		if(ContextUtils.isNetworkAvailable(mContext)) {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				try {
					Games.signOut(mGoogleApiClient);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				mGoogleApiClient.disconnect();
			}
		}
		// Otherwise for some reason Google Play Services is still signed in
		// So we need to disconnect as soon as there is network connectivity.
		else {
			ContextUtils.enableConnectivityChangeReceiver(mContext);
			RedrawPreferences.getInstance().updateNeedSignOut(true);
		}

		if (mGamesInterface != null) {
			mGamesInterface.onSignInFailed();
		}

		mExpectingResolution = false;
	}

	/**
	 * Returns true only when a connect was started, meaning a client exists and is not already
	 * connected; the outcome arrives later in onConnected or onConnectionFailed.
	 */
	public boolean connectGoogleApiClient() {
		if (!isSignedIn()) {
			if (mGoogleApiClient != null) {
				mGoogleApiClient.connect();
				return true;
			}
		}

		return false;
	}

	/**
	 * Every achievement and leaderboard method checks this before touching mGoogleApiClient or
	 * mGamesAchievements.
	 */
	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Also true before the first token fetch finishes, while the state is still UNKNOWN.
	 */
	public boolean isDriveConnected() {

		if (mDriveClient == null) {
			return false;
		}

		return mTokenState != GoogleTokenState.ERROR;
	}

	/**
	 * A stored name is returned unchanged unless forceReturnNull is set. Otherwise the
	 * GET_ACCOUNTS permission is needed, and without it the setup screen opens. With the
	 * permission, exactly one Google account on the device is picked and stored; with none or
	 * several, setup opens. Example: no stored name, permission granted, two accounts, so
	 * accountName stays null, setup launches and null is returned.
	 */
	private String getAccountName(boolean forceReturnNull) {

        String accountName = RedrawPreferences.getInstance().getGoogleAccountName();

        //check if account set by user
        if (forceReturnNull || accountName==null) {
			try {
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.GET_ACCOUNTS)
						!= PackageManager.PERMISSION_GRANTED) {
					launchSetupGoogleAccountApp(forceReturnNull);
				}
				else {

					mConnectState = GoogleConnectState.GET_ACCOUNTS_GRANTED;

                    // Lists only accounts of the Google account type; other providers' accounts
                    // are ignored.
                    final Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");

                    // Auto-selection is skipped when forced, so the user always chooses on the
                    // setup screen.
                    if(accounts.length==1 && forceReturnNull==false) {
                        accountName = accounts[0].name;
                    }

					if (accountName == null || forceReturnNull) {
						launchSetupGoogleAccountApp(forceReturnNull);
					}
                    else {
                        RedrawPreferences.getInstance().setCurrentGoogleAccountName(accountName);
                    }
                }
			} catch (Exception e) {
				// Any failure during the lookup sends the user to the setup screen instead of
				// propagating.
				launchSetupGoogleAccountApp(forceReturnNull);
				return null;
			}
		}

		// A forced call returns null even when a stored name exists, so callers do not rebuild
		// anything until the user picks again.
		return forceReturnNull ? null : accountName;
	}

	/**
	 * Fills the current credential only when it has no selected account (null or empty), then
	 * caches the name, rebuilds the credential and Drive client, and persists the name. A null
	 * name still rebuilds; the background token step then finds no account and falls back to
	 * retryGetAccountName.
	 */
	public void setAccountName(String accountName) {

        if(accountName!=null && m_credential != null && (m_credential.getSelectedAccountName()==null || m_credential.getSelectedAccountName().equals(""))) {
            m_credential.setSelectedAccountName(accountName);
        }

        mAccountName = accountName;
        onGoogleAccountNameSet();
        RedrawPreferences.getInstance().setCurrentGoogleAccountName(accountName);
	}

	/**
	 * Because the context is the application context, NEW_TASK is required. CLEAR_TASK with
	 * CLEAR_TOP starts the setup screen in a fresh task, and EXCLUDE_FROM_RECENTS keeps it out of
	 * the recents list. The screen receives forceReturnNull under setup_account_extra.
	 */
	public void launchSetupGoogleAccountApp(boolean forceReturnNull) {
		final Intent intent = new Intent();
		intent.setClass(mContext, SetupGoogleActivity.class);
		intent.putExtra("setup_account_extra", true);
		intent.putExtra("setup_account_extra", forceReturnNull);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Re-resolves the account only when the cached name is missing or empty, or when forced. A
	 * resolved name rebuilds the client; the last step fills a credential that still has no
	 * selected account.
	 */
	private void retryGetAccountName(boolean forceReturnNull) {
        if(mAccountName==null || mAccountName.equals("") || forceReturnNull) {
            mAccountName = getAccountName(forceReturnNull);
        }

        if (mAccountName != null) {
            onGoogleAccountNameSet();
        }

        if(mAccountName!=null && !mAccountName.equals("") && m_credential != null && (m_credential.getSelectedAccountName()==null || m_credential.getSelectedAccountName().equals(""))) {
            m_credential.setSelectedAccountName(mAccountName);
        }
	}


	/**
	 * Each call creates a new credential and Drive client and starts another token fetch, so
	 * repeated calls repeat the listing as well.
	 */
	public void onGoogleAccountNameSet() {
		mConnectState = GoogleConnectState.ACCOUNT_NAME_SET;
		buildGoogleApiClient();
	}

	/**
	 * Builds the OAuth2 credential and the Drive client, not the Games client. It uses the
	 * read-only Drive scope, which must match the scope AuthTokenTask requests.
	 */
	private void buildGoogleApiClient() {
		m_credential = GoogleAccountCredential.usingOAuth2(
                mContext, Collections.singleton("https://www.googleapis.com/auth/drive.readonly"));
        mDriveClient = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), m_credential)
                .build();

        // Without a selected account, the background token step finds none and retries the account
        // lookup instead of fetching a token.
        if(mAccountName!=null && m_credential != null && m_credential.getSelectedAccountName()==null) {
            m_credential.setSelectedAccountName(mAccountName);
        }

        setAccessTokenAndDwdFiles();
	}

	public void setConnectedListener(final GoogleRequestsListener listener) {
		mRequestsListener = listener;
	}

	/**
	 * The first call, with no Drive client yet, runs the full account setup; later calls reuse the
	 * client and only refresh the token and list files again. Documents and spreadsheets are
	 * reported separately to the listener.
	 */
	public void getGoogleDocs(final GoogleRequestsListener listener) {
		mRequestsListener = listener;

		if (mDriveClient == null) {
			startGoogleApi();
		} else {
			setAccessTokenAndDwdFiles();
		}
	}


	/**
	 * Replaces the achievements helper on every connection. Only when the client really reports
	 * connected are auto sign-in persisted, achievements loaded and the interface told sign-in
	 * succeeded.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mGamesAchievements = new GoogleGamesAchievements(mContext);

		if(isSignedIn()) {
            RedrawPreferences.getInstance().updateStartAutoSignIn(true);

            mGamesAchievements.loadAchievements(mGoogleApiClient);

            if (mGamesInterface != null)
		        mGamesInterface.onSignInSuccessful();
		}
	}

	/**
	 * Reconnects at once, with no delay or retry limit.
	 */
	@Override
	public void onConnectionSuspended(final int i) {
		// Attempt to reconnect
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Decides whether to prompt the user or to fail quietly, then reports the matching result to
	 * the games interface.
	 */
	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult) {
		int mSignInCancellations = RedrawPreferences.getInstance().getSignInCancellations();
		// A click always prompts. Otherwise the user is prompted only if they have not cancelled
		// this session and the stored cancellation count is below the limit. Example: not clicked,
		// no cancel this session, 2 stored cancellations < 3, so prompt; with 3 stored, only
		// onSignInFailed is sent.
		final boolean needMoreInfo = mSignInClicked || (!mSignInCancelled && mSignInCancellations < mMaxAutoSignInAttempts);
		if(needMoreInfo) {
			RedrawPreferences.getInstance().updateStartAutoSignIn(false);
			// Reset so a later failure without a new click falls back to the cancellation rules.
			mSignInClicked = false;
			launchSetupGoogleForGoogleConnectFailed(connectionResult);
		}

		if (mGamesInterface != null) {
			if(needMoreInfo) {
				mGamesInterface.onSignInFailedNeedMoreInfo();
			} else {
				mGamesInterface.onSignInFailed();
			}
		}
	}

	/**
	 * Null whenever the Games client is not connected.
	 */
	public Uri getPlayerImage() {

		if (isSignedIn()) {
			Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
			return player.getIconImageUri();
		}

		return null;
	}

	/**
	 * Null whenever the Games client is not connected.
	 */
	public String getPlayerName() {

		if (isSignedIn()) {
			Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
			return player.getDisplayName();
		}

		return null;
	}

	private void launchSetupGoogleForGoogleConnectFailed(final ConnectionResult connectionResult) {
		// Only one resolution may run at a time; further failures are ignored until
		// setResolvingConnectionFailure(false) or a sign-out or cancel clears the flag.
		if (mExpectingResolution) {
			// Since we are expecting resolution, we don't need to do anything
			return;
		}

		if (mGamesInterface != null && mGamesInterface.getSignInCallingActivity() != null) {
			try {
				try {
					if (connectionResult.hasResolution()) {
						// The flag is set before starting, so a failure reported while the
						// resolution dialog is up does not open a second one.
						mExpectingResolution = true;
						// The result comes back to the calling activity under request code 9001.
						connectionResult.startResolutionForResult(mGamesInterface.getSignInCallingActivity(), 9001);
					} else {
						// Failures without a resolution are passed to the Play Services
						// availability check for that activity.
						GooglePlayServicesUtils.checkGooglePlaySevices(mGamesInterface.getSignInCallingActivity());
					}
				} catch (final IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent.  Return to the default
					// state and attempt to connect to get an updated ConnectionResult.
					connectGoogleApiClient();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no calling activity, the ConnectionResult is handed as a Parcelable extra to
			// the setup activity, which runs in its own task.
			final Intent intent = new Intent();
			intent.setClass(mContext, SetupGoogleGamesActivity.class);
			intent.putExtra("setup_google_api_connect_failed", connectionResult);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Lets the activity clear the flag when its resolution finishes, so later connection failures
	 * are handled again.
	 */
	public void setResolvingConnectionFailure(boolean resolvingFailure) {
		mExpectingResolution = resolvingFailure;
	}
	
	/**
	 * Parses a response shaped as data.translations[].translatedText into a list in array order.
	 * On HTTP failure the listener gets the localized unavailable message. A JSON error or a
	 * network failure is only logged and the listener is not called.
	 */
	private class TranslateCallback implements Callback<String> {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				try {
					JSONObject itemJSON = new JSONObject(response.body());
					itemJSON = itemJSON.getJSONObject("data");
					JSONArray translations = itemJSON.getJSONArray("translations");

					final List<String> texts = new ArrayList<String>();
					for(int i=0; i < translations.length(); i++){
						String decodedString = translations.getJSONObject(i).get("translatedText").toString();
						texts.add(decodedString);
					}

					if (mRequestsListener != null) {
						mRequestsListener.onTranslateTextComplete(texts, null);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				System.out.print(response.errorBody());
				if (mRequestsListener != null) {
					mRequestsListener.onTranslateTextComplete(mContext.getResources().getString(R.string.translating_unavailable), null);
				}
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Same response handling as TranslateCallback, but it also decodes HTML entities in each text
	 * and reports the detected source language.
	 */
	private class TranslateAutodetectCallback implements Callback<String> {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				try {
					JSONObject itemJSON = new JSONObject(response.body());
					itemJSON = itemJSON.getJSONObject("data");
					JSONArray translations = itemJSON.getJSONArray("translations");

					final List<String> texts = new ArrayList<String>();
					String nowInLanguage = null;
					for(int i=0; i < translations.length(); i++){
						String decodedString = translations.getJSONObject(i).get("translatedText").toString();

						// API 24 and up need the flag overload of Html.fromHtml; older versions
						// only have the one-argument form.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							decodedString = Html.fromHtml(decodedString, Html.FROM_HTML_MODE_COMPACT).toString();
						} else {
							decodedString = Html.fromHtml(decodedString).toString();
						}

						texts.add(decodedString);
						// Overwritten on each item, so the last item's language is reported; for
						// example items detected as "fr" then "de" report "de". An empty array
						// reports null.
						nowInLanguage = translations.getJSONObject(i).get("detectedSourceLanguage").toString();
					}

					if (mRequestsListener != null) {
						mRequestsListener.onTranslateTextComplete(texts, nowInLanguage);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				System.out.print(response.errorBody());
				if (mRequestsListener != null) {
					mRequestsListener.onTranslateTextComplete(mContext.getResources().getString(R.string.translating_unavailable), null);
				}
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Second-chance token fetch that calls GoogleAuthUtil directly with the same read-only scope
	 * prefixed by "oauth2:". A user-recoverable failure marks the token as ERROR and opens the
	 * consent screen; other errors are logged. In both cases the result is null, and then nothing
	 * is listed and the listener is not called.
	 */
	class AuthTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				return GoogleAuthUtil.getToken(mContext.getApplicationContext(),
						m_credential.getSelectedAccount(),
						"oauth2:https://www.googleapis.com/auth/drive.readonly");
			} catch (UserRecoverableAuthException e) {
				mTokenState = GoogleTokenState.ERROR;
				launchSetupGoogleForUserAuth(e.getIntent(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String accessToken) {

			// On success the token is stored and both listings start, as in
			// setAccessTokenAndDwdFiles.
			if (accessToken != null) {
				mTokenState = GoogleTokenState.VALID;

				RedrawPreferences.getInstance().setAccessToken(accessToken);

				try {
					retrieveDocFiles();
					retrieveSheetsFiles();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * In the background, makes sure the credential has an account, fetches and stores a token, and
	 * on the main thread then lists documents and spreadsheets. Every failure returns false, which
	 * reports onGoogleDocsFailed.
	 */
	private void setAccessTokenAndDwdFiles() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

                // With no cached name, the account lookup is retried and this attempt is
                // abandoned; a successful lookup rebuilds the client and starts a new attempt.
                if(m_credential != null && m_credential.getSelectedAccountName()==null) {

                    if (mAccountName == null) {
                        retryGetAccountName(false);
                        return false;
                    }

                    m_credential.setSelectedAccountName(mAccountName);

                }

				try {

                    String access_token = m_credential.getToken();
                    mTokenState = GoogleTokenState.VALID;
                    RedrawPreferences.getInstance().setAccessToken(access_token);

				} catch (UserRecoverableAuthException e) {
					mTokenState = GoogleTokenState.ERROR;
					launchSetupGoogleForUserAuth(e.getIntent(), true);
					return false;
				} catch (IllegalArgumentException e) {
					if(m_credential.getSelectedAccountName()==null) {
                        retryGetAccountName(false);
                    }
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();

					// A second fetch runs through AuthTokenTask. If it succeeds, the listener can
					// get onGoogleDocsFailed from this task and then the document list from that
					// one.
					retryToGetToken();

					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					try {
						retrieveDocFiles();
						retrieveSheetsFiles();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if(mRequestsListener!=null)
						mRequestsListener.onGoogleDocsFailed();
				}

			}
		}.execute();
	}

	/**
	 * Wraps the library's recovery intent in an extra for the setup activity. Token fetches pass
	 * true; Drive listing errors pass false and use the connection-error key.
	 */
	private void launchSetupGoogleForUserAuth(Intent intent, boolean isTokenError) {
		final Intent myIntent = new Intent();
		myIntent.setClass(mContext, SetupGoogleActivity.class);

		if (isTokenError) {
			myIntent.putExtra("setup_auth_token_error", intent);
		} else {
			myIntent.putExtra("setup_connection_error", intent);
		}

		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(myIntent);
	}

	/**
	 * Loads the Google Docs files in the background and passes them to the requests listener.
	 *
	 * @return always null; the result is delivered through the listener.
	 */
	private List<File> retrieveDocFiles() throws IOException {

		new AsyncTask<String, String, List<File>>() {
			@Override
			protected List<File> doInBackground(final String... params) {
				final List<File> result = new ArrayList<File>();

				if (mDriveClient != null) {
					Drive.Files.List request = null;


					try {
						// Any failure while building the request leaves it null, and an empty list
						// is returned.
						request = mDriveClient.files().list().setQ(QUERY_DOCS).setPageSize(MAX_DOCS).setFields(FILE_FIELDS);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (request != null) {
						// Fetches pages until the next-page token is null or empty. Example: 23
						// documents with a page size of 10 take three requests (10, 10, 3), and 23
						// files are returned.
						do {
							try {
								FileList files = request.execute();

								result.addAll(files.getFiles());

								// The same request object is reused; only its page token changes
								// between iterations.
								request.setPageToken(files.getNextPageToken());
							} catch (UserRecoverableAuthIOException e) {
								mTokenState = GoogleTokenState.ERROR;
								launchSetupGoogleForUserAuth(e.getIntent(), false);
								// Clearing the token ends the loop but keeps the files already
								// collected.
								request.setPageToken(null);
							} catch (Exception e) {
								System.out.println("An error occurred: " + e);
								request.setPageToken(null);
							}
						} while (request.getPageToken() != null &&
								request.getPageToken().length() > 0);

						return result;
					}
				}

				return result;
			}

			// Errors are not reported as failures here: the files gathered so far, possibly none,
			// go to onGoogleDocsComplete.
			@Override
			protected void onPostExecute(List<File> result) {
				if (mRequestsListener != null) {
					if (result != null) {
						mRequestsListener.onGoogleDocsComplete(result);
					} else {
						mRequestsListener.onGoogleDocsFailed();
					}
				}
			}
		}.execute();


		return null;
	}

    /**
     * Same paged listing as retrieveDocFiles, filtered to spreadsheets and reported through
     * onGoogleSheetsComplete. The two tasks run independently, so the order of the document and
     * spreadsheet callbacks is not fixed.
     */
    private List<File> retrieveSheetsFiles() throws IOException {

        new AsyncTask<String, String, List<File>>() {
            @Override
            protected List<File> doInBackground(final String... params) {
                final List<File> result = new ArrayList<File>();

                if (mDriveClient != null) {
                    Drive.Files.List request = null;

                    try {

                        request = mDriveClient.files().list().setQ(QUERY_SPREADSHEETS).setPageSize(MAX_DOCS).setFields(FILE_FIELDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (request != null) {

                        do {
                            try {

                            	FileList files = request.execute();
								result.addAll(files.getFiles());
                                request.setPageToken(files.getNextPageToken());

                            } catch (UserRecoverableAuthIOException e) {
                                mTokenState = GoogleTokenState.ERROR;

								launchSetupGoogleForUserAuth(e.getIntent(), false);
								request.setPageToken(null);
                            } catch (Exception e) {
                                System.out.println("An error occurred: " + e);
                                request.setPageToken(null);
                            }
                        } while (request.getPageToken() != null &&
                                request.getPageToken().length() > 0);

                        return result;

                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(List<File> result) {
                if (mRequestsListener != null) {
					if (result != null) {
						mRequestsListener.onGoogleSheetsComplete(result);
					} else {
						mRequestsListener.onGoogleSheetsFailed();
					}
				}
            }
        }.execute();


        return null;
    }

	/**
	 * Each call starts a new task; several calls can run at the same time.
	 */
	public void retryToGetToken() {
		new AuthTokenTask().execute();
	}

	/**
	 * When signed in, counts a typed word, then unlocks Pioneer and increments Pioneer II while
	 * the count is at most 1201 or Pioneer is still locked. For example, a count of 1202 with
	 * Pioneer unlocked skips both calls. When signed out, only a local unlocked notification is
	 * shown, creating the achievements helper first because onConnected has not run.
	 */
	public void unlockTutorialAchievement() {
		if(isSignedIn()) {
            RedrawPreferences.getInstance().addWordTyped();

            if(RedrawPreferences.getInstance().getNrWordsTyped() <= 1201 ||
                    !mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_pioneer))) {
                mGamesAchievements.unlockPioneer(mGoogleApiClient);
                mGamesAchievements.incrementPioneerII(mGoogleApiClient);
            }
        }
		else {
		    if(mGamesAchievements == null) {
                mGamesAchievements = new GoogleGamesAchievements(mContext);
            }
		    mGamesAchievements.createUnlockedNotification(mContext.getResources().getString(R.string.achievement_pioneer_name));
        }
	}

	/**
	 * Each tier is incremented only while it is still locked, which avoids server calls for
	 * completed achievements.
	 */
	public void addStickerSentAchievement() {
		if(isSignedIn()) {
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_fan_II)))
                mGamesAchievements.incrementFanII(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_fanatic_II)))
                mGamesAchievements.incrementFanaticII(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_supporter_II)))
                mGamesAchievements.incrementSupporterII(mGoogleApiClient);
        }
	}

	/**
	 * Same rule as the sticker method: only locked emoji tiers are incremented.
	 */
	public void addEmojiTypedAchievement() {
		if(isSignedIn()) {
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_fan)))
                mGamesAchievements.incrementFan(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_fanatic)))
                mGamesAchievements.incrementFanatic(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_supporter)))
                mGamesAchievements.incrementSupporter(mGoogleApiClient);
        }
	}

	/**
	 * The word is counted before the checks. Each of the four tiers is checked on its own, so a
	 * finished tier does not stop the others.
	 */
	public void addWordTypedAchievement() {
		if(isSignedIn()) {
            RedrawPreferences.getInstance().addWordTyped();

            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_pioneer)))
                mGamesAchievements.unlockPioneer(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_pioneer_II)))
                mGamesAchievements.incrementPioneerII(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_pioneer_III)))
                mGamesAchievements.incrementPioneerIII(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_pioneer_IV)))
                mGamesAchievements.incrementPioneerIV(mGoogleApiClient);
        }
	}

	/**
	 * When connected, unlocks Student; otherwise it asks startGamesApi to connect without an
	 * interface.
	 */
	public void tutorialCompleteAchievement() {
		if(!isSignedIn()) {
            startGamesApi(null, false);
        } else {
            mGamesAchievements.unlockStudent(mGoogleApiClient);
        }
	}

	/**
	 * When disconnected, show decides whether a sign-in is attempted at all; when connected, it is
	 * passed on to the claim.
	 */
	public void claimAchievement(String achievement_id, boolean show) {
		if(!isSignedIn()) {
            if(show)
                startGamesApi(null, false);
        } else {
            mGamesAchievements.claimAchievement(achievement_id, show);
		}
	}

	/**
	 * A null stored list counts as none; otherwise it returns true at the first achievement that
	 * is unlocked but not claimed.
	 */
	public boolean isAnyUnclaimedAchievement() {
        ArrayList<AchievementModel> achievements = RedrawPreferences.getInstance().getAchievementsList();

        if(achievements==null) {
            return false;
        }

        for(AchievementModel achievement : achievements) {
            if(achievement.isUnlocked() && !achievement.isClaimed()) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Thresholds add up rather than exclude each other. Example: 12000 spent and 5000 earned
	 * unlock Spender, LargeHand, Economist and Banker, but not DeepPockets or Kaching. Lower tiers
	 * are unlocked again on each call.
	 */
	public void checkMoneyAchievements(int coinsSpent, int coinsEarned) {
		if(isSignedIn()) {
            if(coinsSpent >= 1000) {
                mGamesAchievements.unlockSpender(mGoogleApiClient);
            }

            if(coinsSpent >= 10000) {
                mGamesAchievements.unlockLargeHand(mGoogleApiClient);
            }

            if(coinsSpent >= 50000) {
                mGamesAchievements.unlockDeepPockets(mGoogleApiClient);
            }

            if(coinsEarned >= 2000) {
                mGamesAchievements.unlockEconomist(mGoogleApiClient);
            }

            if(coinsEarned >= 5000) {
                mGamesAchievements.unlockBanker(mGoogleApiClient);
            }

            if(coinsEarned >= 10000) {
                mGamesAchievements.unlockKaching(mGoogleApiClient);
            }
        }
	}

	/**
	 * Zero or negative counts are ignored. Otherwise the stored total grows by the amount,
	 * Linguist is unlocked on the first translation, and each locked higher tier is incremented by
	 * the same amount.
	 */
	public void addWordTranslatedAchievement(int wordsTranslated) {
		if(isSignedIn()) {
            if(wordsTranslated <= 0) {
                return;
            }

            RedrawPreferences.getInstance().getNrWordsTranslated();

            RedrawPreferences.getInstance().addWordTranslated(wordsTranslated);

            RedrawPreferences.getInstance().getNrWordsTranslated();

            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_linguist)))
                mGamesAchievements.unlockLinguist(mGoogleApiClient);

            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_linguist_II)))
                mGamesAchievements.incrementLinguistII(mGoogleApiClient, wordsTranslated);

            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_translator)))
                mGamesAchievements.incrementTranslator(mGoogleApiClient, wordsTranslated);

            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_translator_II)))
                mGamesAchievements.incrementTranslatorII(mGoogleApiClient, wordsTranslated);
        }
	}

	public void shareAppAchievement() {
		if(isSignedIn()) {
            mGamesAchievements.unlockAnnouncer(mGoogleApiClient);
        }
	}

	public void rateAppAchievement() {
		if(isSignedIn()) {
            mGamesAchievements.unlockThankful(mGoogleApiClient);
        }
	}

	public void createThemeAchievement() {
		if(isSignedIn()) {
            mGamesAchievements.unlockCreator(mGoogleApiClient);
        }
	}

	/**
	 * Counts the purchase, then increments Chameleon while the count is at most 11 or the
	 * achievement is still locked.
	 */
	public void buyThemeAchievement() {
		if(isSignedIn()) {
            RedrawPreferences.getInstance().addThemesBought(1);

            if(RedrawPreferences.getInstance().getNrThemesBought() <= 11 ||
                    !mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_chameleon)))
                mGamesAchievements.incrementChameleon(mGoogleApiClient);
        }
	}

	/**
	 * Each call to the achievements helper is made only if the checked achievement is still
	 * locked.
	 */
	public void buyStickersAchievement() {
		if(isSignedIn()) {
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_stickum_up)))
                mGamesAchievements.unlockSticky(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_sticky_note)))
                mGamesAchievements.incrementStickumUp(mGoogleApiClient);
        }
	}

	/**
	 * Counts the swipe first; each surfer tier is incremented only while it is still locked.
	 */
	public void addWordSwipedAchievement() {
		if(isSignedIn()) {
            RedrawPreferences.getInstance().addWordSwiped();

            RedrawPreferences.getInstance().getNrWordsSwiped();

            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_surfer)))
                mGamesAchievements.incrementSurfer(mGoogleApiClient);
			if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_surfer_II)))
                mGamesAchievements.incrementSurferII(mGoogleApiClient);
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_surfer_III)))
                mGamesAchievements.incrementSurferIII(mGoogleApiClient);
        }
	}

	/**
	 * Runs only while at least one of the five visit achievements is locked. The first call only
	 * stores the first and last visit time. After that, the count grows once per new calendar day.
	 * If the stored count starts at zero, the second distinct day gives 1 (Walker), and the fourth
	 * gives 3 (Jogger).
	 */
	public void addNewVisitAchievement() {
		if(isSignedIn()) {
            if(!mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_runner)) ||
                    !mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_walker)) ||
                    !mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_jogger)) ||
                    !mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_long_runner)) ||
                    !mGamesAchievements.isAchievementUnlocked(mGoogleApiClient, mContext.getResources().getString(R.string.achievement_marathonist))) {

                long now = System.currentTimeMillis();

                long firstVisitDate = RedrawPreferences.getInstance().getFirstVisitDate();
                long lastVisitDate = RedrawPreferences.getInstance().getLastVisitDate();

                //first time opening the app
                if (firstVisitDate == 0) {
                    RedrawPreferences.getInstance().updateFirstVisitDate(now);
                    RedrawPreferences.getInstance().updateLastVisitDate(now);
                    return;
                }

                boolean isSameDay = isSameDay(now, lastVisitDate);

                //if previous visits are not on the same day as the current visit, it counts as a new one
                if (!isSameDay) {
                    RedrawPreferences.getInstance().incrementNrVisits();
                }

                int nrVisits = RedrawPreferences.getInstance().getNrVisits();

                if (nrVisits >= 1) {
                    mGamesAchievements.unlockWalker(mGoogleApiClient);
                }

                if (nrVisits >= 3) {
                    mGamesAchievements.unlockJogger(mGoogleApiClient);
                }

                if (nrVisits >= 5) {
                    mGamesAchievements.unlockRunner(mGoogleApiClient);
                }

                if (nrVisits >= 10) {
                    mGamesAchievements.unlockLongRunner(mGoogleApiClient);
                }

                if (nrVisits >= 15) {
                    mGamesAchievements.unlockMarathonist(mGoogleApiClient);
                }

                // Updated on every call, so several visits on one day count once.
                RedrawPreferences.getInstance().updateLastVisitDate(now);
            }
        }
	}

	/**
	 * DateFormat.format accepts the Long milliseconds as a Number. Both values are formatted as
	 * yyyyMMdd in the default time zone, so 23:59 and 00:01 on the next day count as different
	 * days.
	 */
	private boolean isSameDay(long firstDate, long secondDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		String first = formatter.format(firstDate);
		String second = formatter.format(secondDate);

		return first.equals(second);
	}

	public void addThemeBoughtScore() {
		if (isSignedIn()) {
			// Submits the stored total of themes bought, not the change since the last submission.
			int currentScore = RedrawPreferences.getInstance().getNrThemesBought();
			Games.Leaderboards.submitScore(mGoogleApiClient,
					mContext.getResources().getString(R.string.leaderboard_themes_bought), currentScore);
		}
	}

	public void addCoinsScore(int currentCoins, boolean isReverse) {
		if (isSignedIn()) {
			Games.Leaderboards.submitScore(mGoogleApiClient,
					mContext.getResources().getString(R.string.leaderboard_coins), currentCoins);
		}
	}

	/**
	 * Sets the session flag and raises the stored cancellation count. With the default limit of 3,
	 * after three cancels onConnectionFailed stops prompting unless the user clicks sign-in. It
	 * also clears the click and resolution flags and reports the failure.
	 */
	public void userCancelledSignIn() {
		mSignInCancelled = true;
		RedrawPreferences.getInstance().updateStartAutoSignIn(false);
		mSignInClicked = false;
		mExpectingResolution = false;
		RedrawPreferences.getInstance().incrementSignInCancellations();

		if(mGamesInterface != null) {
			mGamesInterface.onSignInFailed();
		}
	}

	/**
	 * Held weakly, so a listener that is no longer referenced elsewhere drops out without
	 * unregistering.
	 */
	public void registerAchievementsListener(GoogleAchievementsListener listener) {
		mAchievementsListeners.add(listener);
	}

	public void sendAchievementClaimedNotification(final AchievementModel achModel) {
		for(GoogleAchievementsListener listener : mAchievementsListeners) {
			listener.onAchievementClaimed(achModel);
		}
	}

	public void sendAchievementUnlockedNotification(final AchievementModel achModel) {

        // Stamped before the loop so every listener sees the same unlock time.
        achModel.setTimeStamp(System.currentTimeMillis());

		for(GoogleAchievementsListener listener : mAchievementsListeners) {
			listener.onAchievementUnlocked(achModel);
		}
	}

	public void sendAchievementSyncedNotification() {
		for(GoogleAchievementsListener listener : mAchievementsListeners) {
			listener.onAchievementsSyncedWithServer();
		}
	}


	/**
	 * Reports the flag set through setAchievementsSynced; this class never sets it by itself.
	 */
	public boolean areAchievementsSynced() {
		return mAchievementsSynced;
	}

	public boolean startGamesApi(final GoogleSignInInterface gamesInterface, boolean isClick) {
		return false;
	}

	public void setAchievementsSynced(boolean synced) {
		mAchievementsSynced = synced;
	}

	public enum GoogleConnectState {
		INITIAL,
		GET_ACCOUNTS_GRANTED,
		ACCOUNT_NAME_SET,
		APP_ALLOWED,
		SIGNED_OUT
	}

	public enum GoogleTokenState {
		UNKNOWN,
		ERROR,
		VALID
	}
}

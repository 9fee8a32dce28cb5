/*
 * Runs Twitter's PIN-based OAuth sign-in and saves the resulting account. onCreate sets up a
 * WebView and starts UrlLoadTask, which fetches the authorization URL off the UI thread and then
 * loads it into the WebView. The user signs in there, types the PIN shown and presses OK, which
 * starts AccessTokenGetTask. That task exchanges the PIN for an access token through the same
 * TwitterAuthorization instance, verifies and stores the account with addAccountDataToDB, and then
 * closes the activity with RESULT_OK. Each task shows a progress dialog while it runs and reports
 * any exception in an error dialog.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.WebViewClientLinkSet;
import net.galnoren.android.support.v4.graphics.ProfileImageLruCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwitterAuthorization;
import net.galnoren.android.twitter.TwitterInfo;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.DateUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class OAuthActivity extends Activity
{
	//====================================================================
	// Private member variables.
	//====================================================================
	/**
	 * Twitterとの認証用クラス
	 */
	private TwitterAuthorization _twitterAuthorization = null;
	//====================================================================
	// Public methods.
	//====================================================================
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);

		AndroidUtils.setContentView(this,
				R.layout.activity_oauth,
				TweechaPrimeUtils.getIcon(this),
				true,
				TweechaPreference.isGpuRenderingForced(this));

		TweechaPrimeUtils.setAppTitle(this);

		// アプリのTwitterとの認証用クラスを作成
		_twitterAuthorization = new TwitterAuthorization(
				TweechaUtils.getConsumerKey(this),
				TweechaUtils.getConsumerSecret(this));

		WebView webView = (WebView) this.findViewById(R.id.oauthWebView);
		webView.setWebViewClient(new WebViewClientLinkSet());
		// The cache is cleared and form data and passwords are not saved, so what is typed on the
		// sign-in page is not kept by the WebView.
		webView.clearCache(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		// Cookieの有効化
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Cookies are accepted for the sign-in page, and expired and session cookies from earlier
		// visits are then removed, so each start begins without an old session.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();

		// okbutton
		Button btn = (Button) this.findViewById(R.id.oauthOkButton);
		// Each press starts a new AccessTokenGetTask, and the PIN is read inside that task rather
		// than here.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ここでこのアプリに新しいアクセストークンを登録する
				new AccessTokenGetTask(v.getContext(), v).execute();
			}
		});

		// Started last because its onPostExecute loads the fetched URL into the WebView configured
		// above.
		new UrlLoadTask(this, webView).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_oauth, menu);
		return true;
	}

	/**
	 * OAuthアクセストークンよりTwitterオブジェクトを作成。
	 * @param context Context。
	 * @param accessToken OAuthアクセストークン。
	 * @param accessTokenSecret OAuthアクセストークンシークレット。
	 * @return Twitterオブジェクト。
	 */
	public static Twitter createTwitter(
			final Context context,
			final String accessToken,
			final String accessTokenSecret)
	{
		// Combines the app's consumer key and secret with a user's token pair, so any stored token
		// pair can be turned back into a Twitter client.
		return TwitterInfo.createTwitter(
				TweechaUtils.getConsumerKey(context), TweechaUtils.getConsumerSecret(context),
				new AccessToken(accessToken, accessTokenSecret));
	}
	/**
	 * 新しいアカウント情報をデータベースに登録。
	 * ユーザーのアカウント情報も取得。
	 * @param context Context。
	 * @param isNewAccount true:新しいアカウント。
	 * @param accountData アカウント情報。
	 * @param accessToken OAuthアクセストークン。
	 * @param accessTokenSecret OAuthアクセストークンシークレット。
	 * @return アカウント情報。
	 * @throws TwitterException 例外。
	 * @throws IOException 例外。
	 * @throws URISyntaxException 例外。
	 */
	public static AccountData addAccountDataToDB(
			final Context context,
			final Boolean isNewAccount, final AccountData accountData,
			final String accessToken,
			final String accessTokenSecret)
			throws TwitterException, IOException, URISyntaxException
	{
		Twitter twitter = createTwitter(context, accessToken, accessTokenSecret);
		AccountData value = accountData;

		// isRefresh stays false only when an account is passed in, a stored verification time is
		// parsed and DateUtils.compareTo against three minutes is not negative. In that case the
		// passed account is returned unchanged and Twitter is not contacted. A null account, no
		// parsed date or a negative comparison all lead to a refresh.
		boolean isRefresh = false;
		if (null != value)
		{
			// The key "verify:" plus the user ID and the date pattern must match what is written
			// after verifyCredentials below. Otherwise the stored time is never found and every
			// call refreshes.
			String lastVerifiedString = PreferenceUtils.getString(
					context,
					"verify:" + String.valueOf(value.getUserId()),
					null);
			Date lastVerifiled = DateUtils.parse("yyyy-MM-dd HH:mm:ss", lastVerifiedString);

			if (null != lastVerifiled)
			{
				if (DateUtils.compareTo(lastVerifiled, Calendar.MINUTE, 3) < 0)
				{
					isRefresh = true;
				}
				else
				{
					// まだ最終認証から一定時間経過していない場合は何もせず返す
				}
			}
			else
			{
				isRefresh = true;
			}
		}
		else
		{
			isRefresh = true;
		}

		if (isRefresh)
		{
			// A TwitterException thrown here reaches the caller before anything is written to the
			// preferences or the database.
			User user = twitter.verifyCredentials();

			// Records the time of this verification under the verified user's ID, for the skip
			// check above on later calls.
			PreferenceUtils.putString(
					context,
					"verify:" + String.valueOf(user.getId()),
					DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));

			// The profile image is fetched through the LRU cache so that the stored AccountData
			// carries its bitmap. The record is then inserted or replaces the account's existing
			// row.
			Bitmap bitmap = ProfileImageLruCache.getWithRequest(context, user.getProfileImageURL().toString());
			value = new AccountData(accessToken, accessTokenSecret, user, bitmap);
			TweechaSQLiteOpenHelper.getInstance(context).insertOrReplaceAccount(value);
		}

		return value;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	//====================================================================
	// Inner and Anonymous Classes
	//====================================================================
	/**
	 * PINコードからアクセストークンを取得する非同期タスク。
	 *
	 * 第1引数: なし
	 * 第2引数: なし
	 * 第3引数: Boolean。true:成功 false:失敗。
	 */
	private class AccessTokenGetTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;

		public AccessTokenGetTask(final Context context, final View view)
		{
			_context = context;
		}

		@Override
		protected void onPreExecute()
		{
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			try
			{
				EditText pinCode = (EditText) OAuthActivity.this.findViewById(R.id.oauthPinEditText);

				// PINコードが未入力の場合は何もせず戻す
				if ("".equals(pinCode.getText().toString()))
				{
					// An empty PIN returns false without setting an exception, so no error is
					// shown and the activity stays open for another try.
					return false;
				}

				// PINコードを使用してアクセストークンの取得を開始
				_twitterAuthorization.setOAuthAccessToken(pinCode.getText().toString());

				// アクセストークンの取得
				String accessToken = _twitterAuthorization.getAccessToken().getToken();
				String accessTokenSecret = _twitterAuthorization.getAccessToken().getTokenSecret();

				// ユーザー情報の取得
				OAuthActivity.addAccountDataToDB(_context, true, null, accessToken, accessTokenSecret);
			}
			catch (Exception e)
			{
				// Any failure from the token exchange, the verification or the database write is
				// kept for onPostExecute, and the task reports false.
				_e = e;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			DialogUtils.dismiss(_dialog);

			if (null != _e)
			{
				// 処理中に例外が発生した場合
				if (_e instanceof NullPointerException)
				{
					// A NullPointerException is replaced by one carrying the
					// error_due_to_filtering_service message, and that message is what the user
					// sees.
					_e = new NullPointerException(_context.getString(R.string.error_due_to_filtering_service));
				}

				TweechaUtils.showError(_context, _e, null);
			}

			// Only success sets RESULT_OK with an empty Intent and finishes. On failure the page
			// stays up, so the PIN can be entered again.
			if (result)
			{
				Intent intent = new Intent();
				OAuthActivity.this.setResult(Activity.RESULT_OK, intent);
				OAuthActivity.this.finish();
			}
		}
	}

	/**
	 * WEBページへロードのタスク実行クラス。
	 *
	 * 第1引数: なし
	 * 第2引数: なし
	 * 第3引数: Boolean。true:成功 false:失敗。
	 */
	private class UrlLoadTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;
		private WebView _view = null;
		private String _authorizationURL = null;

		public UrlLoadTask(final Context context, final WebView view)
		{
			_context = context;
			_view = view;
		}

		@Override
		protected void onPreExecute()
		{
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			try
			{
				// 認証URLを取得する
				_authorizationURL = _twitterAuthorization.getAuthorizationURL();
			}
			catch (Exception e)
			{
				_e = e;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			DialogUtils.dismiss(_dialog);

			if (null != _e)
			{
				// 処理中に例外が発生した場合
				DialogUtils.showError(_context, _e, null);
			}

			// On failure the error dialog is shown and the WebView is left without a page; no
			// retry is started.
			if (result)
			{
				// ここで実際に認証ページに飛ぶ
				_view.loadUrl(_authorizationURL);

				_view.requestFocus(View.FOCUS_DOWN);
			}
		}
	}
	//====================================================================
}

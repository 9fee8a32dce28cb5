/*
 * Runs the PIN-based OAuth sign-in that adds an account. onCreate prepares a WebView with a fresh
 * cache and cookie state, and UrlLoadTask then fetches the authorization URL in the background and
 * loads it into that WebView. The user reads a PIN from the page and presses OK. That starts
 * AccessTokenGetTask, which trades the PIN for an access token through the same
 * _twitterAuthorization that produced the URL; addAccountDataToDB then verifies the user, fetches
 * the profile image and stores the account. On success the activity finishes with RESULT_OK;
 * failures are shown in a dialog and the screen stays open.
 */
package net.galnoren.android.twitter;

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

import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.WebViewClientLinkSet;
import net.galnoren.android.graphics.ProfileImageLruCache;
import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class OAuthActivity extends Activity {

	// OAuth認証用の変数
	private TwitterAuthorization _twitterAuthorization = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// エラーログ取得用のセットアップ
		ErrorReporter.setup(this);

		// 画面の生成
		AndroidUtils.setContentView(this, R.layout.activity_oauth,
			R.drawable.icon_tweecha, true);

		// TwitterOAuthを生成
		_twitterAuthorization = new TwitterAuthorization(
			"YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");

		// 認証用のWebView
		WebView webView = (WebView) findViewById(R.id.oauthWebView);
		// WebViewClientを設定
		webView.setWebViewClient(new WebViewClientLinkSet());

		// Twitter@WebView用キャッシュをクリアー
		webView.clearCache(true);

		// Twitter@WebView用フォームデータとパスワード保存の有効無効設定
		// 現在は無効に設定しておく
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);

		// WebViewではCookieを利用可能に
		CookieSyncManager.createInstance(this);
		// createInstance has to come first, because CookieSyncManager.getInstance fails when no
		// instance has been created.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		// Expired and session cookies are removed so that a login session left in the WebView is
		// not reused for this sign-in.
		CookieManager.getInstance().removeSessionCookie();

		// PINコードのOKボタン
		Button btn = (Button) findViewById(R.id.oauthOkButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's context is this activity, so the task's progress dialog and its
				// result callbacks belong to this screen.
				new AccessTokenGetTask(v.getContext(), v).execute();
			}
		});

		// 非同期タスクを起動してURLを読み込む
		new UrlLoadTask(this, webView).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_oauth, menu);
		return true;
	}

	/**
	 * Builds a client from the app's consumer pair and a stored token pair; addAccountDataToDB
	 * uses it for verifyCredentials.
	 */
	public static Twitter createTwitter(String accessToken,
		String accessTokenSecret) {
		return TwitterInfo.createTwitter("YOUR_CONSUMER_KEY",
			"YOUR_CONSUMER_SECRET", new AccessToken(accessToken,
				accessTokenSecret));
	}

	/**
	 * アクセストークンを取得すると、まずユーザ情報を取得。
	 * 
	 * @param context
	 * @param isNewAccount
	 * @param accessToken
	 * @param accessTokenSecret
	 * @throws TwitterException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static AccountData addAccountDataToDB(Context context,
		Boolean isNewAccount, String accessToken, String accessTokenSecret)
		throws TwitterException, IOException, URISyntaxException {
		// ユーザ情報を取得
		User user = createTwitter(accessToken, accessTokenSecret)
			.verifyCredentials();
		// プロファイル画像を取得
		Bitmap bitmap = ProfileImageLruCache.getWithRequest(context, user
			.getProfileImageURL().toString());
		// アカウントデータを生成
		AccountData account = new AccountData(accessToken, accessTokenSecret,
			user, bitmap);
		// This is reached only after verifyCredentials and the image fetch have succeeded; if
		// either throws, the exception goes to the caller and nothing is written to the database.
		TweechaSQLiteOpenHelper.getInstance(context).insertOrReplaceAccount(
			account);
		return account;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * アクセストークンを取得するタスク
	 */
	private class AccessTokenGetTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;

		public AccessTokenGetTask(Context context, View view) {
			_context = context;
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context,
				_context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// An empty PIN returns false without setting _e, so onPostExecute shows no error
				// and the activity stays open for another try.
				EditText pin = (EditText) findViewById(R.id.oauthPinEditText);
				if ("".equals(pin.getText().toString()))
					return false;

				// PINコードを設定し、アクセストークンを取得
				_twitterAuthorization.setOAuthAccessToken(pin.getText()
					.toString());

				// アクセストークンを取得
				String accessToken = _twitterAuthorization.getAccessToken()
					.getToken();
				String accessTokenSecret = _twitterAuthorization
					.getAccessToken().getTokenSecret();

				// ユーザ情報をデータベースに保存
				addAccountDataToDB(_context, true, accessToken,
					accessTokenSecret);
			} catch (Exception e) {
				// Any failure, from the token exchange through the database write, is kept for
				// onPostExecute, which runs on the UI thread where a dialog can be shown.
				_e = e;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_dialog);

			if (_e != null) {
				TwitterUtils.showError(_context, _e, null);
			}

			if (result) {
				// 成功を伝え、OAuth画面を終了
				Intent intent = new Intent();
				// The intent carries no account data; the account was already saved by
				// addAccountDataToDB.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 指定URLを読み込むタスク
	 */
	private class UrlLoadTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;

		private WebView _view = null;
		private String _authorizationURL = null;

		public UrlLoadTask(Context context, WebView view) {
			_context = context;
			_view = view;
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context,
				_context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// URLを取得
				_authorizationURL = _twitterAuthorization.getAuthorizationURL();
			} catch (Exception e) {
				_e = e;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_dialog);

			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			}

			// On failure result is false and nothing is loaded into the WebView; only the error
			// dialog appears.
			if (result) {
				// URLをセット
				_view.loadUrl(_authorizationURL);
				_view.requestFocus(View.FOCUS_DOWN);
			}
		}
	}
}

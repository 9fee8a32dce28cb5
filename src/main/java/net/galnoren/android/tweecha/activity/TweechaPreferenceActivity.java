/*
 * Settings screen: loads the preference XML, shows summaries, and wires the app-info, link, store
 * and billing items to onPreferenceClick. setDefaultSummary sends each stored key through
 * onSharedPreferenceChanged once, with _isDefaultSet raised. This pass fills summaries and records
 * the "First" values of the tracked settings. While the screen is resumed, the same handler
 * receives real changes. Those changes update the "Last" values and can latch _isRebootEnabled. On
 * Back, dispatchKeyEvent compares First and Last and returns need_reboot, reset_notify and
 * enable_pro_settings to the caller. The billing helper exists only when isPrime is true, and
 * onActivityResult offers results to it before super.
 */
package net.galnoren.android.tweecha.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.KeyEvent;

import com.android.vending.billing.IabHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaBillingUtils;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;

/**
 * Tweechaの設定画面です。
 */
public class TweechaPreferenceActivity extends PreferenceActivity
      implements Preference.OnPreferenceClickListener,
      SharedPreferences.OnSharedPreferenceChangeListener,
      Preference.OnPreferenceChangeListener {
  // レイアウト用のキー
  public static final String KEY_APPLICATION_NAME = "application_name";
  public static final String KEY_DEVELOPER = "developer";
  public static final String KEY_E_MAIL = "e_mail";
  public static final String KEY_VERSION_NAME = "version_name";
  public static final String KEY_VERSION_CODE = "version_code";
  public static final String KEY_MUTE_DEFINITION = "mute_definitions";
  public static final String KEY_TWEECHA_PRIME_DONATION = "tweecha_prime_donation";
  public static final String KEY_TWEECHA_PRIME_PLUS_DONATION = "tweecha_prime_plus_donation";
  public static final String KEY_I_WANT_TO_DONATE_MORE = "i_want_to_donate_more";
  public static final String KEY_SELECT_THEME = "select_theme";
  public static final String KEY_DONATE_500_JPY = "donate_500_jpy";
  public static final String KEY_DONATE_1000_JPY = "donate_1000_jpy";
  public static final String KEY_DONATE_2000_JPY = "donate_2000_jpy";
  public static final String KEY_DONATE_3000_JPY = "donate_3000_jpy";
  public static final String KEY_DONATE_5000_JPY = "donate_5000_jpy";
  public static final String KEY_DONATE_10000_JPY = "donate_10000_jpy";
  public static final String KEY_DONATE_20000_JPY = "donate_20000_jpy";
  /**
   * Keys of items in the preference XML that this screen looks up with findPreference or matches
   * in onPreferenceClick.
   */
  public static final String KEY_COLOR_THEME = "color_theme";

  /**
   * reboot条件を定義します。
   */
  public static final Set<String> REBOOT_SET;
  static {
    // Preference keys whose change by the user, after the initial pass, sets _isRebootEnabled and
    // so need_reboot in the Back result.
    REBOOT_SET = new HashSet<String>();
    REBOOT_SET.add("color_theme"); // テーマ変更時
    REBOOT_SET.add("enable_accelaration"); // 加速
    REBOOT_SET.add("disable_the_mute"); // ミュート適用
    REBOOT_SET.add("disable_color_label"); // カラーラベル
    REBOOT_SET.add("hide_thumbnail_images"); // サムネ
    REBOOT_SET.add("hide_loading_animation"); // アニメーション
    REBOOT_SET.add("simple_tweet"); // シンプルツイート
    REBOOT_SET.add("hide_absolute_time"); // 日時表記
    REBOOT_SET.add("hide_client_name"); // クライアント名表記
  }

  /** 初回設定ロード(デフォルトセット)実行中かどうか */
  private boolean _isDefaultSet = false;
  /** 終了時再起動しろといわれているか否か */
  private boolean _isRebootEnabled = false;
  /** タイトル背景色設定(before) */
  private String _titleBackgroundColorFirst = "";
  /** タイトル背景色設定(after) */
  private String _titleBackgroundColorLast = "";
  /** Pro設定有効化オーダー(before, null:使用不可) */
  private Boolean _isProSettingsEnabledFirst = null;
  /** Pro設定有効化オーダー(after, null:使用不可) */
  private Boolean _isProSettingsEnabledLast = null;
  /** 通知有効化用オーダー(before, null:使用不可) */
  private Boolean _isNotifyFirst = null;
  /** 通知有効化用オーダー(after, null:使用不可) */
  private Boolean _isNotifyLast = null;
  /** 通知間隔(before, null:使用不可) */
  private String _notifyIntervalFirst = null;
  /** 通知間隔(after, null:使用不可) */
  private String _notifyIntervalLast = null;
  /** 課金ヘルパー */
  private IabHelper _iabHelper = null;

  /**
   * UIの初期化処理を行います。
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 読み込み
    addPreferencesFromResource(R.xml.activity_preference);

    // 課金設定
    if (TweechaPrimeUtils.isPrime(this)) {
      // When isPrime is false, _iabHelper stays null. The donation items are not wired then, the
      // prime-plus item shows an info dialog, and onActivityResult goes straight to super.
      _iabHelper = TweechaBillingUtils.setupBilling(this, null);
    }

    // 全設定項目にサマリをセット
    setDefaultSummary();

    // ミュート設定を表示
    String packageName = this.getPackageName();
    // Every lookup and listener below sits in this try. If the package info lookup throws, an
    // error dialog is shown and none of these items get handlers.
    try {
      PackageInfo info = this.getPackageManager().getPackageInfo(
            packageName, PackageManager.GET_META_DATA);
      Preference prefsPref = (Preference) findPreference(KEY_MUTE_DEFINITION);
      prefsPref
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference paramPreference) {
                Intent intent = new Intent(
                      TweechaPreferenceActivity.this,
                      MuteSettingsActivity.class);
                TweechaPreferenceActivity.this.startActivity(intent);
                return true;
              }
            });

      // アプリ情報の表示とクリックイベントの設定
      findPreference(KEY_APPLICATION_NAME)
            .setSummary(TweechaPrimeUtils.getAppName(this));
      findPreference(KEY_VERSION_NAME).setSummary(info.versionName);
      findPreference(KEY_VERSION_CODE).setSummary(
            Integer.toString(info.versionCode));
      findPreference(KEY_APPLICATION_NAME)
            .setOnPreferenceClickListener(this);
      findPreference(KEY_DEVELOPER).setOnPreferenceClickListener(this);
      findPreference(KEY_E_MAIL).setOnPreferenceClickListener(this);
      findPreference(KEY_TWEECHA_PRIME_DONATION)
            .setOnPreferenceClickListener(this);
      findPreference(KEY_TWEECHA_PRIME_PLUS_DONATION)
            .setOnPreferenceClickListener(this);
      findPreference(KEY_SELECT_THEME).setOnPreferenceClickListener(this);

      // The extra-donation group is enabled and its amount items wired only on prime builds, which
      // are also the only builds with a billing helper.
      if (TweechaPrimeUtils.isPrime(this)) {
        findPreference(KEY_I_WANT_TO_DONATE_MORE).setEnabled(true);
        findPreference(KEY_DONATE_500_JPY).setOnPreferenceClickListener(this);
        findPreference(KEY_DONATE_1000_JPY).setOnPreferenceClickListener(this);
        findPreference(KEY_DONATE_2000_JPY).setOnPreferenceClickListener(this);
        findPreference(KEY_DONATE_3000_JPY).setOnPreferenceClickListener(this);
        findPreference(KEY_DONATE_5000_JPY).setOnPreferenceClickListener(this);
        findPreference(KEY_DONATE_10000_JPY)
              .setOnPreferenceClickListener(this);
        findPreference(KEY_DONATE_20000_JPY)
              .setOnPreferenceClickListener(this);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      DialogUtils.showError(this, e, null);
    }

    // Pro設定有効化状態をキャプチャ
    _isProSettingsEnabledFirst = TweechaPreference.isProSettingsEnabled(this);
    _isProSettingsEnabledLast = _isProSettingsEnabledFirst;
  }

  /**
   * ボタンのディスパッチをします。
   * 同時に、reboot指定で戻されるbundleを生成します。
   */
  @Override
  public boolean dispatchKeyEvent(final KeyEvent event) {
    // Only the key-down of Back builds the result. The event still goes to super afterwards.
    switch (event.getAction()) {
      case KeyEvent.ACTION_DOWN:
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_BACK:
            Intent intent = new Intent();
            intent.putExtra("need_reboot", _isRebootEnabled);
            // Example: an interval stored as "15" and changed to "30" gives First "15" and Last
            // "30", so reset_notify is true. Toggling the notification checkbox also makes it
            // true.
            intent.putExtra("reset_notify",
                  !_isNotifyFirst.equals(_isNotifyLast)
                        || !_notifyIntervalFirst
                              .equals(_notifyIntervalLast));
            intent.putExtra("enable_pro_settings",
                  !_isProSettingsEnabledFirst
                        .equals(_isProSettingsEnabledLast));
            setResult(RESULT_OK, intent);
            this.finish();
            break;
          default:
            break;
        }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * 設定変更リスナを登録します。
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onResume() {
    // Listening only while resumed sends user edits on this screen through
    // onSharedPreferenceChanged. The ringtone item gets its own change listener so its summary can
    // show the chosen tone's title.
    super.onResume();
    // リスナ登録
    PreferenceManager.getDefaultSharedPreferences(this)
          .registerOnSharedPreferenceChangeListener(this);

    // 通知音の設定の初期化
    RingtonePreference pref = (RingtonePreference) findPreference("notification_ringtone");
    pref.setOnPreferenceChangeListener(this);
  }

  /**
   * 画面終了時のイベントです。
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onPause() {
    // Matches the registration in onResume, so no change callbacks arrive while the screen is
    // paused.
    super.onPause();
    // リスナ解除
    PreferenceManager.getDefaultSharedPreferences(this)
          .unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * クリックイベントを別々に処理します。
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Returns true for the keys handled here and false for any other key, leaving that click to
    // default preference handling.
    String key = preference.getKey();
    if (KEY_APPLICATION_NAME.equals(key)) {
      AndroidUtils.openPlayStore(this, getPackageName());
    } else if (KEY_DEVELOPER.equals(key)) {
      Uri uri = Uri.parse("http://developer.example");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    } else if (KEY_E_MAIL.equals(key)) {
      Uri uri = Uri.parse("mailto:info@developer.example");
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
      startActivity(intent);
    } else if (KEY_TWEECHA_PRIME_DONATION.equals(key)) {
      AndroidUtils.openPlayStore(this, "net.galnoren.android.tweecha.prime");
    } else if (KEY_TWEECHA_PRIME_PLUS_DONATION.equals(key)) {
      if (TweechaPrimeUtils.isPrime(this)) {
        TweechaBillingUtils.requestSubscriptionBillingForPrimePlus(_iabHelper,
              this, null);
      } else {
        DialogUtils.showInfo(this,
              getString(R.string.info_tweecha_prime_plus_donation));
      }
    } else if (KEY_DONATE_500_JPY.equals(key)
          || KEY_DONATE_1000_JPY.equals(key) || KEY_DONATE_2000_JPY.equals(key)
          || KEY_DONATE_3000_JPY.equals(key) || KEY_DONATE_5000_JPY.equals(key)
          || KEY_DONATE_10000_JPY.equals(key)
          || KEY_DONATE_20000_JPY.equals(key)) {
      // All seven amount keys share this branch; the key string itself is passed to
      // requestBilling.
      TweechaBillingUtils.requestBilling(_iabHelper, this, key, null);
    } else if (KEY_SELECT_THEME.equals(key)) {
      AndroidUtils.searchPlayStore(this, "tweecha theme");
    } else {
      return false;
    }
    return true;
  }

  /**
   * 保存済みの全キーについてサマリを設定します。
   */
  public void setDefaultSummary() {
    // Only keys that have a stored value are visited, so items never saved keep the summary from
    // the XML.
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    Map<String, ?> sharedPreferencesMap = sharedPreferences.getAll();

    // 初回ロードを表明し、全キーを列挙
    _isDefaultSet = true;
    for (final String key : sharedPreferencesMap.keySet()) {
      // サマリ表記を処理
      onSharedPreferenceChanged(sharedPreferences, key);
    }
    _isDefaultSet = false;
  }

  /**
   * Preferenceの変更時のイベントです。サマリ表記と変更前後の値の記録をします。
   *
   * 初回ロード中以外に再起動対象のキーが変化したら、reboot = trueにします。
   * reboot状態が確定した後は判定をスキップします。
   */
  @Override
  public void onSharedPreferenceChanged(final SharedPreferences prefs,
        final String prefsRoot) {
    // サマリ表記
    Preference pref = findPreference(prefsRoot);

    // A list item's summary becomes the label of its selected entry, not the stored value.
    if (pref instanceof ListPreference) {
      // ListPreferenceだった場合は選択中の表記文字列をサマリにする
      ListPreference listPref = (ListPreference) pref;
      pref.setSummary(listPref.getEntry());
    }

    // The ringtone value is re-read with the system notification sound as default and sent through
    // onPreferenceChange, so the summary uses the same title logic as a live change.
    if (pref instanceof RingtonePreference) {
      String defaultRingtone = "content://settings/system/notification_sound";
      String ringtoneUri = PreferenceUtils.getString(this, prefsRoot,
            defaultRingtone);
      onPreferenceChange(pref, ringtoneUri);
    }

    // Once set, the reboot flag stays true for the life of the screen, so further changes skip
    // this check.
    if (!_isDefaultSet && !_isRebootEnabled && REBOOT_SET.contains(prefsRoot)) {
      _isRebootEnabled = true;
    }

    // Each tracked setting keeps its first value the first time it is seen and updates its last
    // value on every call. Example: interval "15" at load gives First = Last = "15"; picking "30"
    // later changes only Last.
    if ("title_background_color".equals(prefsRoot)) {
      // before, afterをそれぞれ取得
      _titleBackgroundColorLast = ((ListPreference) pref).getValue();
      if (StringUtils.isNullOrEmpty(_titleBackgroundColorFirst)) {
        _titleBackgroundColorFirst = _titleBackgroundColorLast;
      }
    } else if ("enable_pro_settings".equals(prefsRoot)) {
      // Pro設定を有効化するか?
      _isProSettingsEnabledLast = ((CheckBoxPreference) pref).isChecked();
      if (_isProSettingsEnabledFirst == null) {
        _isProSettingsEnabledFirst = _isProSettingsEnabledLast;
      }
    } else if ("notification".equals(prefsRoot)) {
      _isNotifyLast = ((CheckBoxPreference) pref).isChecked();
      if (_isNotifyFirst == null) {
        _isNotifyFirst = _isNotifyLast;
      }
    } else if ("notification_interval".equals(prefsRoot)) {
      _notifyIntervalLast = ((ListPreference) pref).getValue();
      if (StringUtils.isNullOrEmpty(_notifyIntervalFirst)) {
        _notifyIntervalFirst = _notifyIntervalLast;
      }
    } else if ("size_name".equals(prefsRoot)) {
    }
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Registered only on the ringtone item and also called from onSharedPreferenceChanged with a
    // String URI. Returning true lets the new value be saved.
    this.updateRingtoneSummary((RingtonePreference) preference,
          Uri.parse((String) newValue));
    return true;
  }

  private void updateRingtoneSummary(final RingtonePreference pref,
        final Uri newRingtone) {
    // Find the current setting
    final Ringtone ringtone = RingtoneManager.getRingtone(this,
          newRingtone);

    // An empty URI path means the silent choice and shows the silent label. If the system cannot
    // resolve a non-empty URI, the summary is left unchanged.
    if (StringUtils.isNullOrEmpty(newRingtone.getPath())) {
      pref.setSummary(this.getString(R.string.label_silent));
    } else if (ringtone != null) {
      // Set summary to Ringtone Title
      pref.setSummary(ringtone.getTitle(this));
    }
  }

  /**
   * 課金ヘルパーが処理しなかったActivity結果をsuperに渡します。
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
    // The billing helper sees each result first; results it does not handle, or that make it
    // throw, go to super.
    if (_iabHelper != null) {
      try {
        if (!_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
        }
      } catch (Exception e) {
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}

/*
 * Launches the platform speech recognizer and turns its free-form result into text, optionally
 * rewriting spoken Japanese punctuation words. A caller starts recognition with
 * startActivityForResult and its own request code, then passes the Intent it gets back to
 * getSpeechText, which takes the first candidate and, for Japanese, applies
 * getReplacedJapaneseText.
 */
package net.galnoren.android.util;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.List;

/**
 * 音声による文字認識関連ユーティリティ.
 */
public class SpeechUtils {

    /**
     * 音声による文字認識画面を起動.
     *
     * @param a 起動元となるActivity
     * @param requestCode startActivityForResult()に渡すrequestCode
     * @param prompt プロンプト表示文言
     */
    public static void startActivityForResult(Activity a, int requestCode, String prompt) {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

        a.startActivityForResult(intent, requestCode);
    }

    /**
     * 文字列のTranslationを実施.
     *
     * 日本語のみ実装済み
     *
     * @param src
     * @return
     */
    public static String getReplacedJapaneseText(String src) {
        // Each word is replaced in its both-sides-spaced form before the one-sided forms, so '今日 店
        // 明日' becomes '今日、明日'; replacing '店 ' first would leave ' 、' and the final space pass
        // would turn it into '、、'. Matching is on plain substrings, so '百円 ' also becomes '百。'.
        String text = src;
        // 「店」→ 読点
        text = text.replace(" 店 ", "、").replace("店 ", "、").replace(" 店", "、");

        // 「まる」「円」→ 句点
        text = text.replace(" まる ", "。").replace("まる ", "。").replace(" まる", "。");
        text = text.replace(" 円 ", "。")
                .replace("円 ", "。").replace(" 円", "。");

        // 「改行」→ 改行
        text = text.replace(" 改行 ", "\n").replace("改行 ", "\n").replace(" 改行", "\n");

        // 「びっくり」「感嘆符」→ ！
        text = text.replace(" びっくり ", "！").replace("びっくり ", "！").replace(" びっくり", "！");
        text = text.replace(" 感嘆符 ", "！").replace("感嘆符 ", "！").replace(" 感嘆符", "！");

        // 残りの空白は読点
        text = text.replace(" ", "、");

        return text;
    }

    /**
     * 音声認識結果と文字のTranslation.
     *
     * @param data
     * @param isJapanese 日本語ならTrue
     * @return
     */
    public static String getSpeechText(Intent data, boolean isJapanese) {
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first candidate is used; the results list must be present and non-empty.
        String recognizedText =  results.get(0);

        if (isJapanese) {
            recognizedText = getReplacedJapaneseText(recognizedText);
        }
        return recognizedText;
    }
}

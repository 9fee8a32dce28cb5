/*
 * Starts free-form speech recognition for a result and reads back the top transcription,
 * optionally turning spoken punctuation words into Japanese marks. The caller's onActivityResult
 * must match the request code given to startVoiceRecognition before handing its data to
 * getSpeechResult.
 */
package net.galnoren.android.util;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

public class SpeechHelper
{
    public static void startVoiceRecognition(Activity activity, int code, String prompt)
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        activity.startActivityForResult(intent, code);
    }

    // Turns spoken punctuation words into Japanese punctuation marks
    public static String convertJapanesePunctuation(String text)
    {
        // For each word, the form spaced on both sides is replaced before the single-space forms,
        // so each occurrence is consumed once; only spaces still left at the end become commas.
        return text.replace(" 店 ", "、")
                .replace("店 ", "、").replace(" 店", "、")
                .replace(" まる ", "。")
                .replace("まる ", "。").replace(" まる", "。")
                .replace(" 円 ", "。")
                .replace("円 ", "。").replace(" 円", "。")
                .replace(" 改行 ", "\n")
                .replace("改行 ", "\n").replace(" 改行", "\n")
                .replace(" びっくり ", "！")
                .replace("びっくり ", "！").replace(" びっくり", "！")
                .replace(" 感嘆符 ", "！")
                .replace("感嘆符 ", "！").replace(" 感嘆符", "！")
                .replace(" ", "、"); // space -> 、
    }

    public static String getSpeechResult(Intent data, boolean convert)
    {
        // Takes the first, most likely result; data must hold a non-empty results list.
        String result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
        return convert ? convertJapanesePunctuation(result) : result;
    }
}

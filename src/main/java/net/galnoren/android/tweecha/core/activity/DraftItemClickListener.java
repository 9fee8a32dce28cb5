/*
 * Tap handler for a draft row: it hands the draft's fields back to whoever opened the draft screen
 * as RESULT_OK extras and closes that screen. Bookmark fields map onto compose values: for
 * example, getLabel becomes inReplyToScreenName, getQuery becomes text and getExtra becomes
 * photoPath.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.galnoren.android.tweecha.core.model.Bookmark;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;

class DraftItemClickListener implements AdapterView.OnItemClickListener {

  final DraftFragment fragment;

  DraftItemClickListener(DraftFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {

    Bookmark draftItem = (Bookmark) parent.getItemAtPosition(position);
    Intent intent = new Intent();
    Bundle extras = new Bundle();

    String category = draftItem.getName();
    // A draft whose name is "template" is saved again through saveDraft before it is returned.
    if ("template".equals(category)) {
      TweechaDatabase.getInstance(fragment.getActivity()).saveDraft(fragment.getActivity(), draftItem);
    }

    extras.putString("draftKey", draftItem.getKey());
    extras.putString("category", category);
    extras.putLong("inReplyToStatusId", draftItem.getId());
    extras.putString("inReplyToScreenName", draftItem.getLabel());
    extras.putString("text", draftItem.getQuery());
    extras.putString("photoPath", draftItem.getExtra());
    intent.putExtras(extras);

    // setResult must come before finish for the caller to receive the extras.
    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
    fragment.getActivity().finish();
  }
}

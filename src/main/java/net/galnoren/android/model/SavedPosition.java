/*
 * Holds a remembered timeline position for one owner and item pair, along with its display labels,
 * cached items and list cursor. When a Context is given, the constructor reads the position stored
 * in PreferenceStore under "owner:item:position" and keeps the difference from the current
 * position as positionOffset. getDisplayLabel appends that offset in brackets. The static joinKey
 * and stripPrefix helpers build and trim the same "owner:item" keys.
 */
package net.galnoren.android.model;

import android.content.Context;

import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SavedPosition implements Serializable {
  public String ownerKey = null;
  public String itemKey = null;
  public String label = null;
  public String subLabel = null;
  public ArrayList items = null;
  public int count = 0;
  /**
   * Only a negative value hides the bracketed offset. The default of -2 stays when no Context is
   * passed, so positions built by the three-argument constructor never show an offset.
   */
  public long positionOffset = -2;
  public TwitterList cursor = null;
  public long position = 0;

  public SavedPosition(Context context, String ownerKey, String itemKey, String label, int count, long position, String subLabel, TwitterList cursor, ArrayList items) {
    this.ownerKey = ownerKey;
    this.itemKey = itemKey;
    // The labels fall back in a chain. An empty label becomes itemKey, and an empty subLabel then
    // becomes the already defaulted label.
    this.label = (StringUtils.isEmpty(label)) ? itemKey : label;
    this.items = (items == null) ? new ArrayList() : items;
    this.count = count;
    this.subLabel = (StringUtils.isEmpty(subLabel)) ? this.label : subLabel;
    this.cursor = cursor;
    this.position = position;

    if(context != null) {
        // When nothing is stored, the default is this.position, so the offset comes out as 0.
        // Example: a stored value of 120 with a position of 100 gives an offset of 20.
        this.positionOffset = PreferenceStore.getLong(context, this.ownerKey + ":" + this.itemKey + ":position", this.position) - this.position;
    }
  }

  public String getOwnerKey() {
	  return this.ownerKey;
  }

  public String getItemKey() {
	  return this.itemKey;
  }

  public String getLabel() {
	  return this.label;
  }

  public ArrayList getItems() {
	  return this.items;
  }

  public int getCount() {
	  return this.count;
  }

  public SavedPosition(Context context, String ownerKey, String itemKey, String label, int count, long position) {
    this(context, ownerKey, itemKey, label, count, position, null, null, null);
  }

  public SavedPosition(String ownerKey, String itemKey, String label) {
    this(null, ownerKey, itemKey, label, 0, 0);
  }

  public static String joinKey(String ownerKey, String itemKey) {
    return ownerKey + ":" + itemKey;
  }

  public String getKey() {
    return joinKey(this.ownerKey, this.itemKey);
  }

  /**
   * Each element of lists must be a String. The cast throws ClassCastException otherwise.
   */
  public static List stripPrefix(String account, List lists) {
    List ret = new ArrayList();
    for(Iterator it = lists.iterator(); it.hasNext();) {
      // replace removes every occurrence of account + ":", not only a leading one. With account
      // "me", "me:home" becomes "home".
      ret.add(((String)it.next()).replace(account + ":", ""));
    }
    return ret;
  }

  public String getDisplayLabel(boolean pretty, boolean showOffset) {
    String displayLabel = (pretty) ?  this.subLabel : this.label;
    if(showOffset) {
      // A value of -1 is written back to the field as 0, so it shows as " [0]" on this call and on
      // later calls. Example: label "Home" with an offset of 20 shows "Home [20]".
      this.positionOffset = (-1 == this.positionOffset) ? 0 : this.positionOffset;
      if(0 <= this.positionOffset) displayLabel += " [" + Long.valueOf(this.positionOffset) + "]";
    }
    return displayLabel;
  }
}

/*
 * Records where a mention or hashtag sits in a tweet's text and inserts an "%END%" marker after
 * each one. Natural ordering sorts entities from the highest start to the lowest. markEntities
 * relies on that ordering, so each insertion happens to the right of all positions still to be
 * processed.
 */
package net.galnoren.android.model;

import net.galnoren.text.CodePointUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TextEntity implements Comparable
{
  public final EntityKind kind;
  public final int start;
  public final int end;
  public final String text;

  @Override
  public int compareTo(Object entity) {
    return compareReversePosition((TextEntity)entity);
  }

  public TextEntity(EntityKind kind, int start, int end, String text) {
    this.kind = kind;
    this.start = start;
    this.end = end;
    this.text = text;
  }

  /*
   * 出現順序にあわせて降順にソートするComparatorです。
   * リストの後端より降順にテキストの抽出および置換を行うことで、文字インデックスのずれによる影響を最小化します。
   */
  public int compareReversePosition(TextEntity o) {
    // This is a negated start difference. Starts of 8 and 3 give -5, so the entity at 8 sorts
    // first.
    return (this.start - o.start) * -1;
  }

  /*
   * マークされたエンティティの情報からテキスト文中にインデックスタグを挿入します。
   */
  public static String markEntities(String source, List entities) {
    String result = source;

    /*
     * エンティティをテキスト上の位置順に降順でソートする (idx=[N ... 0])
     */
    Collections.sort(entities);

    /*
     * インデクスマーカーをテキストに挿入する。
     */
    for(Iterator it = entities.iterator(); it.hasNext();) {
      TextEntity item = (TextEntity)it.next();
      try {
        String prev = CodePointUtils.substring(result, 0, item.end);
        String next = CodePointUtils.substring(result, item.end);
        // Example with plain ASCII text: "hi @bob #x", with @bob at 3..7 and #x at 8..10. The #x
        // entity comes first and gives "hi @bob #x%END%". @bob at 7 then gives "hi @bob%END%
        // #x%END%".
        result = prev + "%END%" + next;
      }
      catch(NegativeArraySizeException e) {
        throw new IllegalStateException ("NegativeArraySizeException. result: " + result  + "\nvalue: " + item.text + "\npos: " + item.start + ", " + item.end);
      }
    }
    return result;
  }
}

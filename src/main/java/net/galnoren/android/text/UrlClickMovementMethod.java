/*
 * Extends link handling in a TextView so a URL tap can go first to an OnUrlClickListener. A press
 * selects the span under the finger and a release clicks it. URL spans the listener does not
 * consume open through an ACTION_VIEW intent started on the stored context. Touches outside any
 * span clear the selection and fall through to LinkMovementMethod.
 */
package net.galnoren.android.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class UrlClickMovementMethod extends LinkMovementMethod {
	
	protected final Context context;
	protected final OnUrlClickListener listener;
	
	public UrlClickMovementMethod(Context context, OnUrlClickListener listener) {
		this.context  = context;
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_DOWN) {
			// get clicked position to text
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Padding is removed and scroll is added so that x and y are measured in the laid-out
			// text, which the layout needs to find the line and the character offset.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// get span of clicked position
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			// has clickable spans
			if (link.length != 0) {
				
				// Only the first span at the offset is used when several overlap.
				if (action == MotionEvent.ACTION_UP) {
					// on click
					if (!(link[0] instanceof URLSpan)) {
						// Clickable spans that are not URLs keep their own click behavior and
						// never reach the listener.
						link[0].onClick(widget);
						return true;
					}
					Uri uri = Uri.parse(((URLSpan) link[0]).getURL());

					if(link[0] instanceof URLSpan
					&& listener != null
					&& listener.onUrlClick(widget, uri)) {
						return true;
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
					
				} else if (action == MotionEvent.ACTION_DOWN) {

					// set span to selected text
					Selection.setSelection(buffer,
							buffer.getSpanStart(link[0]),
							buffer.getSpanEnd(link[0]));
				}
				return true;

			} else {
				// Reset span of selected text
				Selection.removeSelection(buffer);
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}
}

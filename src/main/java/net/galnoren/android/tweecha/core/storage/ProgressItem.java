package net.galnoren.android.tweecha.core.storage;

public class ProgressItem
{
	final TweechaDatabase parent;
	public long done = 0;
	public long total = 0;
	public final String label;

	public ProgressItem(TweechaDatabase parent, String label, long done)
	{
		this.parent = parent;
		// The match removes each tag from its '<' to the next '>'. For
		// example, "a <b> c <d> e" becomes "a  c  e".
		label = label.replaceAll("<[^>]*>", "");
		this.label = label;
		this.done = done;
	}

	public double getPercentage()
	{
		// Done 25 of total 200 gives 12.5. A total of 0 gives NaN or Infinity in double, not an
		// exception.
		return 100.0 * done / total;
	}
}

/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

public class HZDodo {
	/** Touch slop in pixels past which a gesture is a drag. */
	public static int sill = 10;
}

/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo.data;

/** The shared colours. */
public class HZDR {
	/** White: page and cell backgrounds, text on title bars. */
	public static final int CLR_B1 = 0xffffffff;
	/** End of the title-bar gradient; link and cancel text. */
	public static final int CLR_B2 = 0xff1f6fb8;
	/** Light grey bands between setting groups and section headers. */
	public static final int CLR_B3 = 0xffededed;
	/** Divider lines. */
	public static final int CLR_B4 = 0xffd6d6d6;
	/** Start of the title-bar gradient, the lighter one. */
	public static final int CLR_B6 = 0xff4a9be0;
	/** Pressed-row highlight. */
	public static final int CLR_B8 = 0xff8fb4d9;
	/** Light grey notes. */
	public static final int CLR_F1 = 0xff8c8c8c;
	/** Grey body text. */
	public static final int CLR_F2 = 0xff5e5e5e;
	/** Dark row and heading text. */
	public static final int CLR_F3 = 0xff262626;
	/** Translucent dark layer under dialogs, guides and the picker. */
	public static final int CLR_TS = 0x99000000;
}

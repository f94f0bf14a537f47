/**
 * Base times in milliseconds, indexed by game kind (DCHead.slotOrder[slot]): how long a game's
 * show phase lasts before its own rules shorten it.
 */
public final class LevelData {
	public static final int[] times = new int[]{
		3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 4000, 6000, 3000, 4000
	};
}

package ofxcore;

/** The licence check. No key is ever issued, so every check refuses. */
public class Licensing {

	/** The run-time key for the product, or null when there is none: always null. */
	public static String checkMachineKey(int product, Class<?> caller, int[] status) {
		return null;
	}
}

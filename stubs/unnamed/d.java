package unnamed;

/**
 * Stand-in for the AdMob SDK's (obfuscated) ad, which hands out its click listener through l().
 */
public class d {

	private final f listener;

	public d(f listener) {
		this.listener = listener;
	}

	public f l() {
		return listener;
	}
}

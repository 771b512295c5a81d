package unnamed;

/**
 * Stand-in for the AdMob SDK's (obfuscated) ad listener; b(path) is told an ad click's path.
 */
public interface f {

	void b(String adPath);
}

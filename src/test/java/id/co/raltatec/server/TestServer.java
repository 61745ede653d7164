package id.co.raltatec.server;

/** Starts the server stand-in once on the port that the surefire settings name, and clears it for each test. */
public final class TestServer {
	private static final SdkServerStandIn sServer = new SdkServerStandIn("c3k-android", "c3k-dev-secret");

	public static SdkServerStandIn start() {
		sServer.start(18765);
		sServer.reset();
		return sServer;
	}
}

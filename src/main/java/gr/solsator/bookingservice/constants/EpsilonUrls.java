/*
 * Holds URL templates for the external clocking services: relative paths, paths with a {prefix}
 * placeholder, and one absolute updater address with a {version} placeholder.
 */
package gr.solsator.bookingservice.constants;

public class EpsilonUrls {
	
	public static final String UPDATER_URL = "https://services3.epsilonnet.gr/es3/es/updatefile/243-00099-910/{version}/910";
	/**
	 * These paths carry no host, so they only work once joined to a base address.
	 */
	public static final String SCAN_LOGIN_URL = "/api/signin";
	public static final String SCAN_VERSION_URL = "/api/getbackendversion";
	public static final String SCAN_CARD_IN_OUT_URL = "/card/clock";
	public static final String SCAN_REFRESH_TOKEN = "/api/refreshtoken";
	
	public static final String EPSILON_CARD_IN_OUT_URL = "{prefix}services/clocking/api/cardFromTerminal";
	public static final String EPSILON_LOGIN_URL = "{prefix}/api/account/login";
	public static final String EPSILON_API_VALID_URL = "{prefix}/api/token/validate";
	public static final String EPSILON_REFRESH_TOKEN = "{prefix}/api/token/refresh";
}

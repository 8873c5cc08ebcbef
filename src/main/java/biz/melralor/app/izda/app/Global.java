/*
 * Holds app-wide values: a settable media host and a wiki base address.
 */
package biz.melralor.app.izda.app;

public class Global {
	public static String mediaHost;
	public static final String WIKI_URL = "http://wiki.app.example/?a=mobileshow&id=";
}

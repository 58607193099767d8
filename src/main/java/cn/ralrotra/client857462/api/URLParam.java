package cn.ralrotra.client857462.api;

/** Parameters sent with requests to the content server. */
public class URLParam {
	/** The logged-in user's string; empty when no one is logged in. */
	public static String LoginStr = "";
}

/*
 * Server base address and relative service paths, held in non-final static fields that can be
 * reassigned at runtime.
 */
package com.talverio.config;

public class ServerUrls {

	public static String baseUrl = "https://svr.server.example/";

	public static String registerPath = "register.asmx";

	public static String padFileUrlPath = "register.asmx/GetPadFileURL";

}

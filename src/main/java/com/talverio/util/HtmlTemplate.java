/*
 * Holds two fixed HTML fragments that wrap page content, plus a pass-through string method.
 */
package com.talverio.util;

public class HtmlTemplate {

    /**
     * Opens html, body, a form and three nested divs, and ends inside div#header.
     */
    private static String headerHtml = "<!DOCTYPE HTML>" + "<html lang=\"en-US\">" + "<head>" + "    <meta charset=\"UTF-8\" />"
            + "<meta name=\"viewport\" content=\"initial-scale=1.0,maximum-scale=1.0,user-scalable=no,width=device-width;\" />"
            + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=11\" />" + "<meta name=\"renderer\" content=\"webkit|ie-comp|ie-stand\" />"
            + "</head>" + "<body>" + "\n" + "    <form id=\"form1\" action=\"\">" + "\n" + "        <div class=\"page\">" + "\n"
            + "            <div class=\"wrapper\">" + "\n" + "                <div id=\"header\">" + "\n";
    /**
     * Closes the three divs, the form, body and html that headerHtml opened, in reverse order.
     */
    private static String footerHtml = "                </div>\n" + "            </div>\n" + "        </div>\n" + "    </form>\n" + "</body>"
            + "</html>";
     /**
      * Returns its argument unchanged, null included.
      */
     public static String identity(String value){
        return value;

    }
}

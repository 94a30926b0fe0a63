/*
 * Asks a check server whether the game is available for the device's SIM operator and product.
 * checkAvailableGame builds a query from the PayConfig user agent, the MCC, the MNC and the
 * product id, and stores the full address in the static checkUrl. It then calls check, which
 * performs a GET and leaves the status and body in the static responseCode and responseBody.
 * checkAvailableGame judges the outcome from those fields, not from check's return value, and
 * reports success only for HTTP 200 with the body "OK", ignoring case.
 */
package com.solsatra.android.GloftRWMP;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class LoadProfile {
    /**
     * These static fields are shared by every call: check reads checkUrl and overwrites the other
     * two.
     */
    public static String checkUrl = "";
    public static int responseCode = -1;
    public static String responseBody = "";

    public static boolean check() {
        SMSUtils.log("-------------here in check()---------------");

        try {
            // The results are reset first, so an early return leaves -1 and an empty body rather
            // than the previous call's results.
            responseCode = -1;
            responseBody = "";

            URL url;
            HttpURLConnection connection = null;

            try {
                url = new URL(checkUrl);

                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                return false;
            }

            connection.setRequestProperty("Connection", "Keep-Alive");
            // Connecting gives up after 3000 ms.
            connection.setConnectTimeout(3000);

            // If the method is rejected, the error is logged and the request goes on with the
            // connection's default method.
            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }

            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            try {
                connection.connect();
            } catch (IOException e) {
                SMSUtils.log("********* error in connect");
                e.printStackTrace();
                return false;
            }

            try {
                // If reading the status fails, check returns false and responseCode stays -1.
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                SMSUtils.log("********* error in getResponseCode");
                return false;
            }

            SMSUtils.log("********* HttpResponseCode: " + responseCode);

            // The body is read only for a 200. Any other status leaves responseBody empty, yet
            // check still returns true, so true means a status was received, not that it was 200.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = null;

                try {
                    is = connection.getInputStream();
                } catch (IOException e) {
                    SMSUtils.log("********* error in getInputStream");
                    connection.disconnect();
                    return false;
                }

                try {
                    responseBody = convertStreamToString(is);
                    SMSUtils.log("********* HttpResponse: " + responseBody);
                } catch (IOException e) {
                    SMSUtils.log("********* error in convertStreamToString");
                    connection.disconnect();
                    return false;
                }

                SMSUtils.log("OK Parse finish();");

                if (connection != null) {
                    connection.disconnect();
                }

                SMSUtils.log("~~~~~~~~~~~~~~~~~~~~~~~");
                SMSUtils.log("OK!!");
            } else {
                connection.disconnect();
            }

            SMSUtils.log("!!!!HttpResponse: " + responseBody);
        } catch (Exception ex) {
            SMSUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            SMSUtils.log("!!!! Exception: " + ex);
            return false;
        }

        return true;
    }

    public static boolean checkAvailableGame() {
        SMSUtils.log("********* here in checkAvailableGame() *********");

        PayConfig.mcc = getMCC();
        PayConfig.mnc = getMNC();
        // Only spaces in the user agent are encoded. For example, "a b" becomes "a%20b", and other
        // characters pass through as they are.
        PayConfig.checkQuery = "?ua=" + PayConfig.userAgent.replaceAll(" ", "%20") + "&mcc=" + PayConfig.mcc + "&mnc="
                + PayConfig.mnc + "&product=" + PayConfig.productId;
        checkUrl = PayConfig.checkServerUrl + PayConfig.checkQuery;

        SMSUtils.log("solsatraCheckAddress: " + checkUrl);

        // The return value is ignored. The outcome comes from the fields that check reset and
        // refilled.
        check();

        SMSUtils.log("********* checkAvailableGame(): HttpResponseCode: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            // Because readLine drops line breaks, a body of "ok\n" arrives as "ok" and still
            // counts as success.
            if (responseBody.equalsIgnoreCase("OK")) {
                SMSUtils.log("********* checkAvailableGame(): SUCCESS");

                return true;
            } else {
                SMSUtils.log("********* checkAvailableGame(): FAILURE: " + responseBody);
            }
        }

        return false;
    }

    public static String getMCC() {
        // The current SIM slot is queried twice, once for the log and once for the return value.
        SMSUtils.log("********* here is MCC: " + Start.model.getSimDeviceInfoFormCurrentSlot().getMcc());

        return Start.model.getSimDeviceInfoFormCurrentSlot().getMcc();
    }

    public static String getMNC() {
        SMSUtils.log("********* here is MNC: " + Start.model.getSimDeviceInfoFormCurrentSlot().getMnc());

        return Start.model.getSimDeviceInfoFormCurrentSlot().getMnc();
    }

    public static String getPhoneNum() {
        String phoneNum = "";
        TelephonyManager telephonyManager = (TelephonyManager) Start.instance.getSystemService(Context.TELEPHONY_SERVICE);
        String lineNumber = telephonyManager.getLine1Number();
        phoneNum += (lineNumber == null) ? "" : lineNumber;

        SMSUtils.log("********* here is Phone Num: " + phoneNum);

        // A null or empty line number gives eleven zeros.
        if (phoneNum.equals("")) {
            return "00000000000"; // default number when the line number is empty
        } else { // delete the "+86" prefix
            // The first three characters are removed whenever "+86" appears anywhere in the
            // number. For example, "+8612345678901" becomes "12345678901".
            if (phoneNum.contains("+86")) {
                phoneNum = phoneNum.substring(3);
            }

            SMSUtils.log("after delete +86 ______here is Phone Num: " + phoneNum);

            return phoneNum;
        }
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                // Lines are joined with no separator. The stream is closed in finally even when
                // reading throws, and a null stream gives "".
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                is.close();
            }

            return sb.toString();
        } else {
            return "";
        }
    }
}

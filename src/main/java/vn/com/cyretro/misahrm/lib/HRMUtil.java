/*
 * Helpers that check connectivity, clean phone numbers, start dial, SMS and email intents, and
 * strip accent marks from text. The dial helpers share one separator set and the two extension
 * forms that checkNumberWithExt tests.
 */
package vn.com.cyretro.misahrm.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

import vn.com.cyretro.misahrm.HRMApplication;

public class HRMUtil {
	public static boolean checkNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) HRMApplication.getHRMApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Keeps only digits, e.g. "(024) 35-66" gives "0243566"; null gives an empty string.
	 */
	public static String getDigitFromString(String originalString) {
		return originalString != null?originalString.replaceAll("\\D+", ""):"";
	}
	
	/**
	 * Numbers left with no digits are skipped, and replaceFirst removes the leading comma, so
	 * ["090 1", "x"] gives sms:0901.
	 */
	public static void sendSms(Context context, ArrayList<String> phoneNumbers) {
		String phones = "";
		for(String phone: phoneNumbers) {
			phone = HRMUtil.getDigitFromString(phone);
			if(!phone.equals("")) {
				phones += "," + phone;
			}				
		}
		phones = phones.replaceFirst(",", "");
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("sms:" + phones));
		context.startActivity(smsIntent);
	}
	
	public static void call(Context context, String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + HRMUtil.getDigitFromString(phoneNumber)));
		context.startActivity(callIntent);
	}
	
	/**
	 * Turns an extension into a ',' pause after removing separators: "0243 ext 12" becomes
	 * "0243ext12" then "0243,12". "024(3)(12)" loses ')' to give "024(3(12", splits on '(' into
	 * [024, 3, 12] and becomes "0243,12", the last group being the extension. Any other form is
	 * dialled with only separators removed.
	 */
	public static void callWithExt(Context context, String phoneNumber) {
		String s = phoneNumber.replaceAll("[ _.:\\-]",""); // remove separators
		
		// an extension is dialled after a pause, written as ","
		if(s.matches("^[\\d\\(\\)]+[a-zA-Z]+[\\d\\(\\)]+")) {
			s = s.replaceAll("[a-zA-Z]+", ",");
			s = s.replaceAll("[\\(\\)]","");
		} else if(s.matches("[\\d\\(\\)]+\\([0-9]+\\)$")) {
			String[] numbers = s.replaceAll("[\\)]", "").split("[\\(]");
			if(numbers.length > 0) {
				String s1 = "";
				
				for(int i = 0; i < numbers.length - 1; i++) {
					s1 += numbers[i];
				}
				s = s1 +","+numbers[numbers.length - 1];
			}
		}
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		
		callIntent.setData(Uri.parse("tel:" + s));
		context.startActivity(callIntent);
	}
	
	/**
	 * All addresses go into one comma-joined string as a single array element; if no app can
	 * handle the chooser the request is dropped silently.
	 */
	public static void sendEmail(Context context, ArrayList<String> emailAddresses) {
		String _addresses = "";
			
		for(String address: emailAddresses){
				_addresses += ","+address;
		}
		
		_addresses = _addresses.replaceFirst(",", "");
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{_addresses});
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT, "");
		
		try {
			context.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {

		}
	}
	
	public static boolean checkNumberWithExt(String phoneNumber) {		
		// Pattern.matches needs the whole string to match, so these are the same two forms
		// callWithExt rewrites.
		String regex = "^[\\d\\(\\)]+[a-zA-Z]+[\\d\\(\\)]+|^[\\d\\(\\)]+\\([0-9]+\\)$";					
		String realNumber = phoneNumber.replaceAll("[ _.:\\-]","");
		if(Pattern.matches(regex, realNumber)) {
			return true;
		}
		else {			
			return false;
		}		
	}
	
	public static final Pattern DIACRITICS_AND_FRIENDS
	= Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	
	/**
	 * Decomposes to NFD and removes combining marks, so "é" becomes "e"; null gives "".
	 */
	public static String stripDiacritics(String str) {
		String s = "";
	    if(str != null) {	    		    	
	    	str = Normalizer.normalize(str, Normalizer.Form.NFD);
	    	s = DIACRITICS_AND_FRIENDS.matcher(str).replaceAll("");		    	
	    }
	    return s;
	}
}

/*
 * Small static helpers for hex and binary text, string padding, a hex input filter and scrolling a
 * view to its end.
 */
package com.quavolio.evsato.sdk.doorlock.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	public static InputFilter filter = new InputFilter() {
		@Override
		public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern p = Pattern.compile("^[a-fA-F0-9]+$");
			Matcher m = p.matcher(source);

			// The typed text is accepted only if all of it is hex and the field stays at most 12
			// characters long. With 10 characters present and 3 typed, 10 - 0 + 3 = 13, so "" is
			// returned and the input is dropped.
			if(m.matches() && dest.length() - (dend - dstart) + (end - start) <= 12) {
				return null;
			}

			return "";
		}
	};

	public static String byteToString(byte[] data){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length; i++){
			sb.append(String.format("%02X", data[i]));
		}
		return sb.toString();
	}

	public static String byteArrayToBinaryString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < b.length ; ++i) {
			sb.append(byteToBinaryString(b[i]));
		}

		return sb.toString();
	}

	// byte를 2진수 형태로 변환
	public static String byteToBinaryString(byte n) {
		StringBuilder sb = new StringBuilder("00000000");
		for(int bit = 0 ; bit < 8 ; ++bit) {
			// Bit 0 lands at index 7, so the string reads most significant bit first; for example,
			// 5 gives 00000101.
			if(((n >> bit) & 1) > 0) {
				sb.setCharAt(7 - bit, '1');
			}
		}

		return sb.toString();
	}

	public static byte[] hexToByteArray(String hex) {
		// An odd-length string gets a leading zero, so ABC becomes 0ABC and yields 0x0A, 0xBC.
		if(hex.length() % 2 != 0) {
			hex = "0"+hex;
		}

		byte[] bArray = new byte[hex.length()/2];

		for(int i=0; i<bArray.length; i++) {
			bArray[i] = (byte) Integer.parseInt(hex.substring(2*i, 2*i+2),16);
		}
		return bArray;
	}

	public static String getLeftPad(String str, int size, String pad) {
		// Length counts bytes in the default charset, and each added pad counts as one; for
		// example, getLeftPad("7", 3, "0") gives "007".
		int length = str.getBytes().length;
		while(length < size) {
			str = pad + str;
			length++;
		}
		return str;
	}

	public static String getRightPad(String str, int size, String pad) {
		int length = str.getBytes().length;
		while(length < size) {
			str = str + pad;
			length++;
		}
		return str;
	}

	public static void scrollToBottom(final ScrollView scroll, final TextView inner) {
		scroll.post(new Runnable() {
			@Override
			public void run() {
				// Scroll Down using smoothScrollTo()
				scroll.smoothScrollTo(0, inner.getBottom());
			}
		});
	}

	
}

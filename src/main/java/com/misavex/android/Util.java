package com.misavex.android;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small text, number and file helpers shared by the activities, the service and the requests.
 */
public class Util
{
	/**
	 * The Wi-Fi address as WifiManager gives it, low byte first, as "a.b.c.d"; 0 gives "0.0.0.0".
	 */
	public static String ip(int ip)
	{
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Null gives "", any other text loses the white space at either end; NUL characters stay.
	 */
	public static String stringBlank(String value)
	{
		return value == null ? "" : value.replaceAll("^\\s+|\\s+$", "");
	}

	public static String date2String(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * A byte count as B, KB, MB or GB with at most two decimals, for example 1536 gives "1.5KB".
	 */
	public static String formatByte(long size)
	{
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int i = 0;
		// The unit index stops at GB, so 2 TB gives "2048GB" rather than a larger unit.
		while (value >= 1024 && i < units.length - 1)
		{
			value /= 1024;
			i++;
		}
		return new DecimalFormat("0.##").format(value) + units[i];
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and %032x restores the leading zeros the number
			// would drop, always giving 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e)
		{
			// A null text also ends here, through the NullPointerException from getBytes.
			return "";
		}
	}

	/**
	 * A file's text, trimmed; "" when it cannot be read.
	 */
	public static String read(String path)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// readLine drops the line breaks, so the lines are joined with nothing between
				// them.
				sb.append(line);
			}
			reader.close();
		} catch (Exception e)
		{
		}
		return sb.toString().trim();
	}
}

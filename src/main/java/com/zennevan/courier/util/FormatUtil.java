/*
 * Rounds doubles to 0, 2 or 3 decimal places with DecimalFormat and turns coordinate pairs into a
 * rounded distance and a display string. Each numeric helper formats to text and parses that text
 * back into a double, so trailing zeros vanish. getDiatance parses string coordinates, calls
 * getFormatDistance, and picks metres or kilometres from the result, with any negative code shown
 * as unknown.
 */
package com.zennevan.courier.util;

import android.annotation.SuppressLint;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint("UseValueOf")
public class FormatUtil {
	/**
	 * Uses the default locale and rounds to a whole number with DecimalFormat's default half-even
	 * mode, so 2.5 gives "2" and 3.5 gives "4".
	 */
	public static String bgetFormatDouble_string(double f) {
		DecimalFormat df = new DecimalFormat("#");
		String result = df.format(f);
		return result;
	}
	public static String getFormatDouble2_string(double f) {
		DecimalFormat df = new DecimalFormat("#0.00");
		String result = df.format(f);
		return result;
	}

	/**
	 * The US symbols keep '.' as the separator so parseDouble accepts the text; the round trip
	 * drops zeros, so 1.2 becomes "1.200" and then "1.2".
	 */
	public static String getFormatDouble3_string(double f) {
		DecimalFormat df = new DecimalFormat("#0.000", DecimalFormatSymbols.getInstance(Locale.US));
		String result = df.format(f);
		return new Double(Double.parseDouble(result)).toString();
	}
	public static String bgetFormatDouble(double f) {
		DecimalFormat df = new DecimalFormat("#");
		String result = df.format(f);
		return result;
	}
	public static double getFormatDouble(double f) {
		DecimalFormat df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US));
		String result = df.format(f);
		return new Double(Double.parseDouble(result));
	}
	/**
	 * Rounds to two places, e.g. 1234.5678 gives 1234.57; the pattern has no grouping separator,
	 * so the parsed text never contains commas.
	 */
	public static double getFormatDouble2(double f) {
		DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
		String result = df.format(f);
		return new Double(Double.parseDouble(result));
	}

	public static double getFormatDouble3(double f) {
		DecimalFormat df = new DecimalFormat("#0.000", DecimalFormatSymbols.getInstance(Locale.US));
		String result = df.format(f);
		return new Double(Double.parseDouble(result));
	}
	public static  double  getFormatDistance(double latitude_start,double longitude_start,double latitude_end,double longitude_end)
	{
		double distance_my =0.0;
		// Any coordinate exactly 0 counts as missing and yields -1; a rounded result above 100000
		// yields -2; otherwise the rounded distance is returned.
		if(latitude_start != 0 && longitude_start != 0 && latitude_end != 0 && longitude_end != 0)
		{
			LatLng latLng_start = new LatLng(latitude_start,longitude_start);
			LatLng latLng_end = new LatLng(latitude_end,longitude_end);
			double distance_my1 = DistanceUtil.getDistance(latLng_start,latLng_end);
			distance_my = FormatUtil.getFormatDouble(distance_my1);
			if(distance_my > 100000)
			{
				distance_my = -2;

			}
		}else
		{
			distance_my = -1;
		}
		return  distance_my;
	}

	public static String getDiatance(String latitude_start,String longitude_start,String latitude_end,String longitude_end)
	{
		String s = "";
		if(!StringUtil.isEmpty(latitude_start)&&!StringUtil.isEmpty(longitude_start)&&!StringUtil.isEmpty(latitude_end)&&!StringUtil.isEmpty(longitude_end))
		{
			// Strings that pass the emptiness check but are not numbers make parseDouble throw
			// NumberFormatException, which is not caught here.
			double distabnce = FormatUtil.getFormatDistance( Double.parseDouble(latitude_start),Double.parseDouble(longitude_start),Double.parseDouble(latitude_end),Double.parseDouble(longitude_end));
			if(distabnce < 0)
			{
				s = "未知";
			}else if(distabnce > 1000 )
			{
				// Above 1000 the value is shown in thousands: 1500 becomes 1.5 and then "1.5千米"; a
				// double is concatenated, so "1.50" never appears, and exactly 1000 stays in the 米
				// branch as "1000.0米".
				distabnce = FormatUtil.getFormatDouble2(distabnce /1000);
				s= distabnce +"千米";
			}else
			{
				distabnce = FormatUtil.getFormatDouble2(distabnce);
				s = distabnce +"米";
			}
		}else
		{
			s = "未知";
		}
		return  s;
	}


}

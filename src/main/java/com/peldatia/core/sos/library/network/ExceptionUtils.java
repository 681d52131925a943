package com.peldatia.core.sos.library.network;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

	/**
	 * 현재 장치의 이름을 제조사 + 모델명으로 반환합니다.
	 * 
	 * @return 장치 이름
	 */
	public static String getDeviceName() {
		// When the model already starts with the manufacturer, only the model is used so the name
		// is not repeated. The comparison is case-sensitive.
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		if ( model.startsWith( manufacturer ) ) {
			return capitalize( model );
		} else {
			return String.format( "%s %s", capitalize( manufacturer ), model );
		}
	}

	/**
	 * 전달된 문자열의 첫 글자를 대문자로 변환한 대체 문자열을 반환합니다.
	 * 
	 * @param s 변환 대상 문자열
	 * @return 대체 문자열
	 */
	private static String capitalize( final String s ) {
		// Null or empty input yields an empty string. Only the first character is changed.
		if ( s == null || s.length() == 0 ) {
			return "";
		}
		final char first = s.charAt( 0 );
		if ( Character.isUpperCase( first ) ) {
			return s;
		} else {
			return Character.toUpperCase( first ) + s.substring( 1 );
		}
	}

	/**
	 * 정의된 문자열 형태에 따라 현재 안드로이드의 버전을 읽기 쉬운 형태의 String 변수로 반환합니다.<br>
	 * 
	 * @return 안드로이드 버전에 대한 형태가 정의된 문자열
	 */
	public static String getAndroidVersion() {
		String version = "";
		String name = "";
		// Any other level falls to the default and prints the raw number, e.g. "Android[21:Other]".
		switch ( Build.VERSION.SDK_INT ) {
		case Build.VERSION_CODES.CUR_DEVELOPMENT:
			version = "-";
			name = "Development Build";
			break;
		case Build.VERSION_CODES.BASE:
			version = "1.0";
			name = "Base";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			version = "1.1";
			name = "Base";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			version = "1.5";
			name = "Cupcake";
			break;
		case Build.VERSION_CODES.DONUT:
			version = "1.6";
			name = "Donut";
			break;
		case Build.VERSION_CODES.ECLAIR:
			version = "2.0";
			name = "Eclair";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			version = "2.0.1";
			name = "Eclair";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			version = "2.1";
			name = "Eclair";
			break;
		case Build.VERSION_CODES.FROYO:
			version = "2.2";
			name = "Froyo";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
			version = "2.3";
			name = "Gingerbread";
			break;
		case Build.VERSION_CODES.GINGERBREAD_MR1:
			version = "2.3.3";
			name = "Gingerbread";
			break;
		case Build.VERSION_CODES.HONEYCOMB:
			version = "3.0";
			name = "Honeycomb";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR1:
			version = "3.1";
			name = "Honeycomb";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			version = "3.2";
			name = "Honeycomb";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			version = "4.0";
			name = "IceCreamSandwich";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			version = "4.0.3";
			name = "IceCreamSandwich";
			break;
		case Build.VERSION_CODES.JELLY_BEAN:
			version = "4.1";
			name = "JellyBean";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR1:
			version = "4.2";
			name = "JellyBean";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR2:
			version = "4.3";
			name = "JellyBean";
			break;
		case Build.VERSION_CODES.KITKAT:
			version = "4.4";
			name = "Kitkat";
			break;
		default:
			version = String.valueOf( Build.VERSION.SDK_INT );
			name = "Other";
		}

		return String.format( "Android[%s:%s]", version, name );
	}

	/**
	 * 재시도 횟수에 따른 대기 시간
	 *
	 * @param retryCount 재시도 횟수
	 * @return 대기 시간
	 */
	public static long computeBackoff( final int retryCount ) {
		// Squares the retry count and caps it at 10 before multiplying by 1000. Retry 1 gives
		// 1000, 3 gives 9000, and 4 or more gives 10000. Retry 0 gives 0.
		long backoffTime = ( long ) Math.pow( retryCount, 2 );
		final int backoffThreshold = 10;
		if ( backoffTime > backoffThreshold ) {
			backoffTime = backoffThreshold;
		}
		backoffTime *= 1000;
		return backoffTime;
	}

	/**
	 * 예외 클래스로부터 String 변환을 수행합니다.
	 *
	 * @param e 예외
	 * @return String 변환된 예외
	 */
	public static String stackTraceToString( final Exception e ) {
		// Full stack trace as text, including causes, for logging.
		final StringWriter string = new StringWriter();
		e.printStackTrace( new PrintWriter( string ) );
		return string.toString();
	}
}

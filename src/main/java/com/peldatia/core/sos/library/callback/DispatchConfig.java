package com.peldatia.core.sos.library.callback;

import java.util.Map;

/**
 * Implementations return the final upload address and the parameter map to use in place of the
 * originals.
 */
public interface DispatchConfig {

	/**
	 * 원본 주소를 통해 대체 주소를 구성하여 반환합니다.
	 *
	 * @param originalUrl 원본 주소
	 * @return 최종 업로드할 대체 주소
	 */
	String convertUrl( final String originalUrl);

	/**
	 * 요청 시 기본적으로 전달되는 요청 파라미터를 받아 변형된 파라미터를 반환합니다.
	 *
	 * @param originalParams 원본 파라미터
	 * @return 변형된 파라미터
	 */
	Map<String, Object> transformParams( Map<String, Object> originalParams );
}
